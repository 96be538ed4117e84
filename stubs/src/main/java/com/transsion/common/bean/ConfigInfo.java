// Stand-in for the maker's core library bean: the server's "config" answer (intervals in seconds, days for the privacy policy).
package com.transsion.common.bean;

import com.transsion.json.annotations.TserializedName;

public class ConfigInfo {
    @TserializedName("reqServerInterval")
    private int reqConfigInterval;
    @TserializedName("reqCreativeServerInterval")
    private int reqCreativeInterval;
    private int reqAppUpdateInterval;
    private int reqOsLabInterval;
    @TserializedName("isTMSOpen")
    private int tmsOpened;
    private long impressionInterval;
    private int imageDownloadRetryTimes;
    private int apkDownloadRetryTimes;
    private int checkStep;
    private String network;
    private long trackerReportInterval;
    private long dataCenterReportInterval;
    private int privacyPolicyInvalid;
    private int privacyPolicyInterval;

    public int getReqConfigInterval() {
        return reqConfigInterval;
    }

    public int getReqCreativeInterval() {
        return reqCreativeInterval;
    }

    public int getReqAppUpdateInterval() {
        return reqAppUpdateInterval;
    }

    public int getReqOsLabInterval() {
        return reqOsLabInterval;
    }

    public int getTmsOpened() {
        return tmsOpened;
    }

    public long getImpressionInterval() {
        return impressionInterval;
    }

    public int getImageDownloadRetryTimes() {
        return imageDownloadRetryTimes;
    }

    public int getApkDownloadRetryTimes() {
        return apkDownloadRetryTimes;
    }

    public int getCheckStep() {
        return checkStep;
    }

    public String getNetwork() {
        return network;
    }

    public long getTrackerReportInterval() {
        return trackerReportInterval;
    }

    public long getDataCenterReportInterval() {
        return dataCenterReportInterval;
    }

    public int getPrivacyPolicyInvalid() {
        return privacyPolicyInvalid;
    }

    public int getPrivacyPolicyInterval() {
        return privacyPolicyInterval;
    }
}
