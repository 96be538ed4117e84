/*
 * Records the show state of the traffic prompt dialog for an app, media package and creative on a
 * given page. getBundle copies the fields into a new Bundle under app_id, media, cid, page and
 * show. The keys match the click bean except that the state goes under show, and no timestamp is
 * added.
 */
package com.transsion.appupdate.reportBean;

import android.os.Bundle;

/**
 * @FileDescription 流量提示弹框需要上报的数据
 */
public class TrafficDialogShowData implements SubBundleData {

    public static final int PAGE_APP_LIST = 0;
    public static final int PAGE_DETAIL = 1;

    public static final int SHOW_STATE_SHOW = 0;
    public static final int SHOW_STATE_WIFI = 1;
    public static final int SHOW_STATE_MEDIA_CONFIG = 2;
    public static final int SHOW_STATE_AGREE = 3;

    private int appId;
    private String mediaPkgName;
    private int creativeId;
    private int page;//0:app列表；1:详情页
    /**
     * Holds one of the SHOW_STATE_ codes. It defaults to 0, which is SHOW_STATE_SHOW, when the
     * setter is never called, and any other int is passed through unchecked.
     */
    private int showState;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getMediaPkgName() {
        return mediaPkgName;
    }

    public void setMediaPkgName(String mediaPkgName) {
        this.mediaPkgName = mediaPkgName;
    }

    public int getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(int creativeId) {
        this.creativeId = creativeId;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getShowState() {
        return showState;
    }

    public void setShowState(int showState) {
        this.showState = showState;
    }

    @Override
    public Bundle getBundle() {
        Bundle data = new Bundle();
        data.putInt("app_id", appId);
        data.putString("media", mediaPkgName);
        data.putInt("cid", creativeId);
        data.putInt("page", page);
        data.putInt("show", showState);
        return data;
    }
}
