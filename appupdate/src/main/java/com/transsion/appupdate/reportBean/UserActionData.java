/*
 * Reports a press on a user action button, with the creative and app identity and their versions.
 * getBundle writes them into a new Bundle under cid, cv, app_id, app_vc and app_dv, with no
 * timestamp.
 */
package com.transsion.appupdate.reportBean;

import android.os.Bundle;

/**
 * @FileDescription  用户的操作按钮
 */
public class UserActionData implements SubBundleData {

    private int creativeId;
    /**
     * creativeVersion and appVersion are longs written with putLong, while descVersion is an int
     * written with putInt, so readers must use the matching Bundle getter for each key.
     */
    private long creativeVersion;
    private int appId;
    private long appVersion;
    private int descVersion;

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

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public long getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(long appVersion) {
        this.appVersion = appVersion;
    }

    public int getDescVersion() {
        return descVersion;
    }

    public void setDescVersion(int descVersion) {
        this.descVersion = descVersion;
    }

    @Override
    public Bundle getBundle() {
        Bundle data = new Bundle();
        data.putInt("cid", creativeId);
        data.putLong("cv", creativeVersion);
        data.putInt("app_id", appId);
        data.putLong("app_vc", appVersion);
        data.putInt("app_dv", descVersion);
        return data;
    }
}
