/*
 * Reports a user starting or pausing a download task for an app. Setters fill the app id, version,
 * media package, creative id and status, and getBundle writes them into a new Bundle under app_id,
 * app_vc, media, cid and status.
 */
package com.transsion.appupdate.reportBean;

import android.os.Bundle;

/**
 * @FileDescription 用户有下载任务的操作
 */
public class UserActionDLTaskData implements SubBundleData {

    public static final int DOWNLOAD_STATUS_START = 1;
    public static final int DOWNLOAD_STATUS_PAUSE = 2;

    private int appId;
    /**
     * This is a long, so it is written with putLong and must be read back from the Bundle as a
     * long under app_vc.
     */
    private long appVersion;
    private String mediaPkgName;
    private int creativeId;
    /**
     * Defaults to 0 when unset, which is neither DOWNLOAD_STATUS_START nor DOWNLOAD_STATUS_PAUSE.
     */
    private int downloadStatus;//1：开始下载（新任务的开始或者暂停任务的继续）；2：暂停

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

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    @Override
    public Bundle getBundle() {
        Bundle data = new Bundle();
        data.putInt("app_id", appId);
        data.putLong("app_vc", appVersion);
        data.putString("media", mediaPkgName);
        data.putInt("cid", creativeId);
        data.putInt("status", downloadStatus);
        return data;
    }
}
