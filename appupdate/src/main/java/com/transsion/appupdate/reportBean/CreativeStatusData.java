/*
 * Holds a creative's ID, version and status, set at construction and changeable through setters;
 * CreativeSyncReportData keeps lists of these.
 */
package com.transsion.appupdate.reportBean;

/**
 * 创意状态回传数据
 */

public class CreativeStatusData {
    private int creativeId;

    public int getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(int creativeId) {
        this.creativeId = creativeId;
    }

    public long getCreativeVersion() {
        return creativeVersion;
    }

    public void setCreativeVersion(long creativeVersion) {
        this.creativeVersion = creativeVersion;
    }

    private long creativeVersion;

    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * No default constructor is declared, so every instance must supply all three values up front.
     */
    public CreativeStatusData(int creativeId, long creativeVersion, int status) {
        this.creativeId = creativeId;
        this.creativeVersion = creativeVersion;
        this.status = status;
    }
}
