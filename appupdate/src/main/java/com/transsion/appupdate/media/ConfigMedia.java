/*
 * Fetches the device's update config from the server at most once per server interval and stores
 * it locally. syncData compares the time saved under CONFIG_LAST_TIME with the interval from
 * ConfigInfoManager and posts the phone info JSON through HttpTool. On a "200" code it hands the
 * response's config string to parseDataByTask, so parseData runs as a pool task. parseData saves
 * the raw JSON and report intervals in SpUtil and refreshes ConfigInfoManager. It then notifies
 * the callback, updates the stored privacy-policy invalid interval and tracks each outcome as a
 * TMS_SYNC event.
 */
package com.transsion.appupdate.media;

import android.text.TextUtils;

import com.transsion.appupdate.Tracker;
import com.transsion.appupdate.http.HttpTool;
import com.transsion.appupdate.manager.ConfigInfoManager;
import com.transsion.appupdate.manager.PhoneInfoManager;
import com.transsion.appupdate.reportBean.RecordStateData;
import com.transsion.appupdate.reportBean.SyncAction;
import com.transsion.appupdate.utils.Constants;
import com.transsion.appupdate.utils.FileUtil;
import com.transsion.common.bean.ConfigInfo;
import com.transsion.common.log.CS;
import com.transsion.commonlib.util.SpUtil;
import com.transsion.core.CoreUtil;
import com.transsion.http.impl.StringCallback;
import com.transsion.json.Tson;

import org.json.JSONObject;

public class ConfigMedia extends BaseMedia {
    private static ConfigMedia configMedia = null;

    public static ConfigMedia getInstance() {
        if(null == configMedia) {
            configMedia = new ConfigMedia();
        }
        return configMedia;
    }

    public void syncData(final IMediaCallback callback) {
        // When no sync has been recorded the default is 0, so the first call passes the interval
        // check for any realistic interval.
        long lastTime = SpUtil.getSP().getLong("CONFIG_LAST_TIME", 0);
        // The server interval is in seconds: 3600 becomes 3,600,000 ms.
        long updateTime = ConfigInfoManager.getInstance().getReqServerInterval() * 1000L;

        CS.log.d("TMS_MEDIA", "开始同步 config,ConfigMedia -> updateTime: " + updateTime
                + " / intervalTime : "
                + Math.abs(System.currentTimeMillis()- lastTime));

        // Request again only once the server interval has elapsed since the last sync
        if(Math.abs(System.currentTimeMillis() - lastTime) > updateTime) {
            // The elapsed time uses Math.abs, so a clock set back before lastTime still counts the
            // distance. For example, lastTime 10,000 and now 4,000 give 6,000, which passes a
            // 5,000 ms interval. When the check fails, the callback is never called.
            String json = PhoneInfoManager.getInstance().getPhoneInfoJson();
            CS.log.d("TMS_MEDIA", "ConfigMedia request: Json ->" + json);
            HttpTool.getTool().getConfig(json, new StringCallback() {
                @Override
                public void onSuccess(int statusCode, String response) {
                    CS.log.d("TMS_MEDIA", "ConfigMedia onCallbackSuccess: s->" + response);
                    try {
                        // An empty response is neither tracked nor reported, and the sync time is
                        // not saved.
                        if(!TextUtils.isEmpty(response)) {
                            JSONObject object = new JSONObject(response);
                            String code = object.optString("code");
                            if(SUCCESS_CODE.equals(code)) {
                                String data = object.optString("config");
                                ConfigMedia.this.parseDataByTask(data, callback);
                                // The sync time is saved without waiting for the queued parse, so
                                // a parse that fails still waits a full interval before the next
                                // request.
                                SpUtil.getSP().putLong("CONFIG_LAST_TIME", System.currentTimeMillis());
                            } else {
                                // A non-"200" code is only tracked; the callback is not told.
                                Tracker.track(Tracker.TID.TMS_SYNC, (new SyncAction(SyncAction.configType, SyncAction.codeFailed)).getBundle());
                            }
                        }
                    } catch (Exception e) {
                        CS.log.v("TMS_MEDIA", "ConfigMedia Error:" + e.toString());
                        if (null != callback) {
                            callback.onRequestFailed(e.toString());
                        }
                        Tracker.track(Tracker.TID.TMS_SYNC, (new SyncAction(SyncAction.configType, SyncAction.dataProcessingFailed)).getBundle());
                    }
                }

                @Override
                public void onFailure(int statusCode, String errorMessage, Throwable throwable) {
                    CS.log.v("TMS_MEDIA", "ConfigMedia Error:" + errorMessage);
                    if(null != callback) {
                        callback.onRequestFailed(errorMessage);
                    }
                    Tracker.track(Tracker.TID.TMS_SYNC, (new SyncAction(SyncAction.configType, SyncAction.onCallbackFailed)).getBundle());
                }
            });
        }
    }

    @Override
    void parseData(String jsonData, IMediaCallback callback) {
        // An empty config string returns without a callback or a tracking event. The same happens
        // when Tson yields null.
        if(!TextUtils.isEmpty(jsonData)) {
            try {
                ConfigInfo configInfo = Tson.fromJson(jsonData, ConfigInfo.class);
                if(null != configInfo) {
                    SpUtil.getSP().putString("APP_CONFIG_INFO", jsonData);
                    // Intervals arrive in seconds and are stored in milliseconds: 60 is stored as
                    // 60,000.
                    SpUtil.getSP().putLong(Constants.TMS_APP_DATA_CENTER_REPORT_INTERVAL_TIME, configInfo.getDataCenterReportInterval()*1000);
                    SpUtil.getSP().putLong(Constants.TMS_TRACKER_REPORT_INTERVAL_TIME, configInfo.getTrackerReportInterval()*1000);

                    // The raw JSON and both intervals are written before
                    // ConfigInfoManager.updateConfigInfo runs.
                    ConfigInfoManager.getInstance().updateConfigInfo();

                    if(null != callback) {
                        callback.onRequestSuccess(null);
                    }
                    // The record state is written after the callback has been told of success.
                    saveRecordState(configInfo);
                    Tracker.track(Tracker.TID.TMS_SYNC, (new SyncAction(SyncAction.configType, SyncAction.onSuccess)).getBundle());
                }
            } catch (Exception e) {
                CS.log.v("TMS_APP", "解析Config Error:" + e.toString());
                if (null != callback) {
                    callback.onRequestFailed(e.toString());
                }
                Tracker.track(Tracker.TID.TMS_SYNC, (new SyncAction(SyncAction.configType, SyncAction.dataProcessingFailed)).getBundle());
            }
        }
    }

    /**
     * Reads the stored record state, or starts a new one when none is read. It sets only the
     * invalid interval from the config's privacyPolicyInvalid value and writes the object back, so
     * other stored fields are kept.
     */
    private void saveRecordState(ConfigInfo configInfo) {
        RecordStateData data = FileUtil.readRecordStateData(CoreUtil.getContext());
        if (data != null) {
            data.setInvalidInterval(configInfo.getPrivacyPolicyInvalid());
        } else {
            data = new RecordStateData();
            data.setInvalidInterval(configInfo.getPrivacyPolicyInvalid());
        }

        FileUtil.saveRecordStateData(CoreUtil.getContext(), data);
    }
}
