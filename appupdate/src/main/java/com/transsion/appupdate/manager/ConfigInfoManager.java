/*
 * Loads a ConfigInfo snapshot parsed with Tson from the JSON stored under APP_CONFIG_INFO in
 * SpUtil's preferences. It serves the snapshot's intervals, retry counts and flags. The snapshot
 * is a static field: the private constructor loads it on the first getInstance call, and
 * afterwards it changes only when updateConfigInfo runs. Code that stores new JSON under that key
 * must call updateConfigInfo before the getters reflect it. While the snapshot is null, numeric
 * getters return 0, isTmsOpen returns false and getNetwork returns null.
 */
package com.transsion.appupdate.manager;

import android.text.TextUtils;

import com.transsion.common.bean.ConfigInfo;
import com.transsion.commonlib.util.SpUtil;
import com.transsion.json.Tson;

public class ConfigInfoManager {

    private static ConfigInfoManager configInfoManager = null;
    /**
     * The snapshot is static, so every caller reads the same one.
     */
    private static ConfigInfo configInfo = null;

    /**
     * The instance is created lazily with no locking.
     */
    public static ConfigInfoManager getInstance() {
        if (null == configInfoManager) {
            configInfoManager = new ConfigInfoManager();
        }
        return configInfoManager;
    }

    private ConfigInfoManager() {
        if (null == configInfo) {
            updateConfigInfo();
        }
    }

    public void updateConfigInfo() {
        try {
            String json = SpUtil.getSP().getString("APP_CONFIG_INFO", null);
            // A missing or empty string leaves any earlier snapshot in place rather than clearing
            // it.
            if (!TextUtils.isEmpty(json)) {
                configInfo = Tson.fromJson(json, ConfigInfo.class);
            }
        } catch (Exception e) {
            // A parse failure discards any earlier snapshot, so the getters fall back to their
            // defaults until valid JSON is loaded.
            configInfo = null;
        }
    }

    public int getReqServerInterval() {
        int reqServerInterval = 0;
        if (null != configInfo) {
            reqServerInterval = configInfo.getReqConfigInterval();
        }
        return reqServerInterval;
    }

    public int getReqCreativeServerInterval() {
        int reqServerInterval = 0;
        if (null != configInfo) {
            reqServerInterval = configInfo.getReqCreativeInterval();
        }
        return reqServerInterval;
    }

    public int getReqAppUpdateInterval() {
        int reqServerInterval = 0;
        if (null != configInfo) {
            reqServerInterval = configInfo.getReqAppUpdateInterval();
        }
        return reqServerInterval;
    }

    public int getReqOsLabInterval() {
        int reqServerInterval = 0;
        if (null != configInfo) {
            reqServerInterval = configInfo.getReqOsLabInterval();
        }
        return reqServerInterval;
    }

    public boolean isTmsOpen() {
        boolean isTmsOpen = false;
        if (null != configInfo) {
            // The flag counts as on only when the value is exactly 1. For example, 0 and 2 both
            // give false.
            isTmsOpen = 1 == configInfo.getTmsOpened();
        }
        return isTmsOpen;
    }

    public long getImpressionInterval() {
        long interval = 0;
        if (null != configInfo) {
            interval = configInfo.getImpressionInterval();
        }
        return interval;
    }

    public int getImageDownloadRetryTimes() {
        int imageDownloadRetryTimes = 0;
        if (null != configInfo) {
            imageDownloadRetryTimes = configInfo.getImageDownloadRetryTimes();
        }
        return imageDownloadRetryTimes;
    }

    public int getApkDownloadRetryTimes() {
        int apkDownloadRetryTimes = 0;
        if (null != configInfo) {
            apkDownloadRetryTimes = configInfo.getApkDownloadRetryTimes();
        }
        return apkDownloadRetryTimes;
    }

    public int getCheckStep() {
        int checkStep = 0;
        if (null != configInfo) {
            checkStep = configInfo.getCheckStep();
        }
        return checkStep;
    }

    public String getNetwork() {
        // Unlike the numeric getters, this returns null rather than a zero default when nothing is
        // loaded.
        String network = null;
        if (null != configInfo) {
            network = configInfo.getNetwork();
        }
        return network;
    }

    /**
     * 获取Tracker上报周期
     */
    public long getTrackerReportInterval() {
        long interval = 0;
        if (null != configInfo) {
            interval = configInfo.getTrackerReportInterval();
        }
        return interval;
    }

    /**
     * 获取数据中心上报周期
     */
    public long getDataCenterReportInterval() {
        long interval = 0;
        if (null != configInfo) {
            interval = configInfo.getDataCenterReportInterval();
        }
        return interval;
    }

}
