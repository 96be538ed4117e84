/*
 * Holds an app task record filled through plain setters and converts it to a tracking Bundle.
 */
package com.transsion.appupdate.reportBean;

import android.os.Bundle;

/**
 * App任务数据
 */

public class AppTaskData implements SubBundleData {
    //APP ID
    private int appId;
    //APP版本号
    private long appVersion;
    //APP包名
    private String appPkg;
    //APP类型
    private int appType;
    //状态
    private String state;
    //次数
    private int times;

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

    public String getAppPkg() {
        return appPkg;
    }

    public void setAppPkg(String appPkg) {
        this.appPkg = appPkg;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public String getState() {
        return state;
    }

    /**
     * Unlike the download events, state is free text rather than an int code, and nothing here
     * restricts its values.
     */
    public void setState(String state) {
        this.state = state;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    /**
     * Writes all six fields on each call, with unset values as 0 or null; the version uses the
     * app_vc key as a long.
     */
    @Override
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("app_id", appId);
        bundle.putLong("app_vc", appVersion);
        bundle.putInt("app_type", appType);
        bundle.putString("app_pkg", appPkg);
        bundle.putString("state", state);
        bundle.putInt("times", times);
        return bundle;
    }
}
