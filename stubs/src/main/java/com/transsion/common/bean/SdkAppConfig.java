// Stand-in for the maker's core library bean: what an SDK client app may do (placements, permissions, awake window).
package com.transsion.common.bean;

public class SdkAppConfig {
    private SdkAppID sdkAppID;
    private int type;
    private String permissionList;
    private String pidList;
    private int status;
    private long awakeStartDateRange;
    private long aWakeEndDateRange;
    private int awakeInterval;
    private long awakeLastTime;
    private int fastDownload;
    private int trafficRemind;

    public SdkAppConfig() {
    }

    public SdkAppConfig(SdkAppID sdkAppID) {
        this.sdkAppID = sdkAppID;
    }

    public SdkAppID getSdkAppID() {
        return sdkAppID;
    }

    public void setSdkAppID(SdkAppID sdkAppID) {
        this.sdkAppID = sdkAppID;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPermissionList() {
        return permissionList;
    }

    public void setPermissionList(String permissionList) {
        this.permissionList = permissionList;
    }

    public String getPidList() {
        return pidList;
    }

    public void setPidList(String pidList) {
        this.pidList = pidList;
    }

    public int getStatus() {
        return status;
    }

    public long getAwakeStartDateRange() {
        return awakeStartDateRange;
    }

    public void setAwakeStartDateRange(long awakeStartDateRange) {
        this.awakeStartDateRange = awakeStartDateRange;
    }

    public long getaWakeEndDateRange() {
        return aWakeEndDateRange;
    }

    public void setaWakeEndDateRange(long aWakeEndDateRange) {
        this.aWakeEndDateRange = aWakeEndDateRange;
    }

    public int getAwakeInterval() {
        return awakeInterval;
    }

    public void setAwakeInterval(int awakeInterval) {
        this.awakeInterval = awakeInterval;
    }

    public long getAwakeLastTime() {
        return awakeLastTime;
    }

    public void setAwakeLastTime(long awakeLastTime) {
        this.awakeLastTime = awakeLastTime;
    }

    public int getFastDownload() {
        return fastDownload;
    }

    public void setFastDownload(int fastDownload) {
        this.fastDownload = fastDownload;
    }

    public int getTrafficRemind() {
        return trafficRemind;
    }

    public void setTrafficRemind(int trafficRemind) {
        this.trafficRemind = trafficRemind;
    }
}
