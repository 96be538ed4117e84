/*
 * Describes one app install result from an OS update and converts it to a tracking Bundle. The
 * constants match those of AppDownloadEvent without its two restart statuses, and the bundle has
 * no media, cid or fail_reason keys.
 */
package com.transsion.appupdate.reportBean;

import android.os.Bundle;

public class OSUpdateAppDownloadEvent implements SubBundleData {

    public static final int APP_TYPE_UNKNOWN = -1;
    public static final int APP_TYPE_SILENT = 1;
    public static final int APP_TYPE_UPGRADE = 2;
    public static final int APP_TYPE_RECOMMEND = 3;
    public static final int APP_TYPE_UNINSTALL = 4;

    /**
     * UpdateBroadcastReceiver sets only STATUS_INSTALLED or STATUS_FAILED_INSTALL_FAILED, along
     * with package and version, so appId, appType and times stay 0 there.
     */
    public static final int STATUS_START = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAILED = -3;
    public static final int STATUS_FAILED_INSTALL_FAILED = -4;//安装失败
    public static final int STATUS_INSTALL_START = 3;
    public static final int STATUS_INSTALLED = 2;

    //APP ID
    private int appId;
    //APP版本号
    private long appVersion;
    //APP包名
    private String appPkg;
    //APP类型
    private int appType;
    //状态
    private int status;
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

    /**
     * Takes a long, while the receiver passes an int version code read from the APK; the int
     * widens without loss.
     */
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    /**
     * An APK that could not be parsed yields a null app_pkg and an app_vc of 0 here.
     */
    @Override
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("app_id", appId);
        bundle.putLong("app_vc", appVersion);
        bundle.putString("app_pkg", appPkg);
        bundle.putInt("app_type", appType);
        bundle.putInt("status", status);
        bundle.putInt("times", times);
        return bundle;
    }

}
