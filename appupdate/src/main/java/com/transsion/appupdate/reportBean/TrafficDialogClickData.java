/*
 * Records one click on the traffic prompt dialog: which app, media package and creative, on which
 * page, and which button state. Setters fill the fields, and getBundle copies them into a new
 * Bundle under app_id, media, cid, page and click, with no timestamp.
 */
package com.transsion.appupdate.reportBean;

import android.os.Bundle;

/**
 * @FileDescription 流量提示弹框需要上报的数据
 */
public class TrafficDialogClickData implements SubBundleData {

    public static final int PAGE_APP_LIST = 0;
    public static final int PAGE_DETAIL = 1;

    public static final int CLICK_STATE_AGREE = 0;
    public static final int CLICK_STATE_AGREE_ONCE = 1;
    public static final int CLICK_STATE_CANCEL = 2;

    private int appId;
    private String mediaPkgName;
    private int creativeId;
    /**
     * Unset int fields stay 0, so a bean whose page and clickState were never set reports
     * PAGE_APP_LIST and CLICK_STATE_AGREE.
     */
    private int page;
    private int clickState;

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

    public int getClickState() {
        return clickState;
    }

    public void setClickState(int clickState) {
        this.clickState = clickState;
    }

    @Override
    public Bundle getBundle() {
        Bundle data = new Bundle();
        data.putInt("app_id", appId);
        data.putString("media", mediaPkgName);
        data.putInt("cid", creativeId);
        data.putInt("page", page);
        data.putInt("click", clickState);
        return data;
    }
}
