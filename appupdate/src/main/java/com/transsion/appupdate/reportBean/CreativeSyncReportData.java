/*
 * Holds two lists of creative statuses, serverData and resultData, plus an integer status, with
 * plain accessors.
 */
package com.transsion.appupdate.reportBean;

import com.transsion.json.annotations.TserializedName;

import java.util.List;

/**
 * 拉取创意回传数据
 */

public class CreativeSyncReportData {
    /**
     * Both lists carry TserializedName from the imported annotations package, while the status
     * field at the bottom does not. The getters return the stored lists themselves, so callers
     * share them.
     */
    @TserializedName
    private List<CreativeStatusData> serverData;
    //服务器返回的真正数据
    @TserializedName
    private List<CreativeStatusData> resultData;

    public List<CreativeStatusData> getServerData() {
        return serverData;
    }

    public void setServerData(List<CreativeStatusData> serverData) {
        this.serverData = serverData;
    }

    public List<CreativeStatusData> getResultData() {
        return resultData;
    }

    public void setResultData(List<CreativeStatusData> resultData) {
        this.resultData = resultData;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    private int status;
}
