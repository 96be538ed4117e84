/*
 * Holds one app download or install event and flattens it into a Bundle for tracking. Callers fill
 * it through the setters and then call getBundle. The constants give the values expected in
 * appType and status, and mediaPkgName starts from what PackageUtil returns when the object is
 * built.
 */
package com.transsion.appupdate.reportBean;

import android.os.Bundle;

import com.transsion.appupdate.utils.PackageUtil;

public class AppDownloadEvent implements SubBundleData {
    /**
     * Values for appType, with -1 as unknown. An unset field reads 0, which matches none of these.
     */
    public static final int APP_TYPE_UNKNOWN = -1;
    public static final int APP_TYPE_SILENT = 1;
    public static final int APP_TYPE_UPGRADE = 2;
    public static final int APP_TYPE_RECOMMEND = 3;
    public static final int APP_TYPE_UNINSTALL = 4;

    /**
     * Status codes are not in lifecycle order: install start is 3 while installed is 2, and
     * failures are negative.
     */
    public static final int STATUS_START = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAILED = -3;
    public static final int STATUS_FAILED_INSTALL_FAILED = -4;//安装失败
    public static final int STATUS_INSTALL_START = 3;
    public static final int STATUS_INSTALLED = 2;
    public static final int STATUS_START_AFTER_PAUSE = 5;//下载暂停后重新下载
    public static final int STATUS_START_AFTER_FAILED = 6;//下载失败后重新下载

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
    //投放媒体包名
    private String mediaPkgName = PackageUtil.getSelfPackageName(null);
    //投放CID
    private int creativeId;
    //下载失败原因
    private int failReason;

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

    public String getMediaPkgName() {
        return mediaPkgName;
    }

    /**
     * Overrides the media package captured at construction; passing null puts null under the media
     * key.
     */
    public void setMediaPkgName(String mediaPkgName) {
        this.mediaPkgName = mediaPkgName;
    }

    public int getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(int creativeId) {
        this.creativeId = creativeId;
    }

    public int getFailReason() {
        return failReason;
    }

    public void setFailReason(int failReason) {
        this.failReason = failReason;
    }

    /**
     * Writes all nine fields on every call, with unset ones as 0 or null. The app version goes
     * under app_vc as a long, and the creative ID under cid.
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
        bundle.putString("media", mediaPkgName);
        bundle.putInt("cid", creativeId);
        bundle.putInt("fail_reason", failReason);
        return bundle;
    }
}
