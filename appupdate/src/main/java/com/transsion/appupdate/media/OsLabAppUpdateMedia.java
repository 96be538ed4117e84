package com.transsion.appupdate.media;

import android.content.Context;
import android.text.TextUtils;

import com.transsion.appupdate.database.DBManager;
import com.transsion.appupdate.download.DownloadHelper;
import com.transsion.appupdate.download.DownloadState;
import com.transsion.appupdate.download.task.OsLabAppDownLoadTask;
import com.transsion.appupdate.download.task.OsLabAppSilentDownLoadTask;
import com.transsion.appupdate.http.HttpTool;
import com.transsion.appupdate.manager.ConfigInfoManager;
import com.transsion.appupdate.oslabui.TrackerOsLab;
import com.transsion.appupdate.oslabui.reportBean.OsLabTrackBean;
import com.transsion.appupdate.service.OsLabAppSilentJobService;
import com.transsion.appupdate.utils.Constants;
import com.transsion.appupdate.utils.FileUtil;
import com.transsion.appupdate.utils.PackageUtil;
import com.transsion.common.bean.AppDetailInfo;
import com.transsion.common.log.CS;
import com.transsion.commonlib.util.SpUtil;
import com.transsion.core.CoreUtil;
import com.transsion.http.impl.StringCallback;
import com.transsion.json.Tson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Pulls the OS Lab feature apps from the server (v1/labs), at most once per configured interval,
 * and stores their details and download tasks. Request and answer have the shapes AppUpdateMedia
 * documents. Success reports a JSON array of the stored OsLabAppDownLoadTask objects.
 */
public class OsLabAppUpdateMedia extends BaseMedia {

    private static OsLabAppUpdateMedia osLabAppUpdateMedia = null;

    public static OsLabAppUpdateMedia getInstance() {
        if (null == osLabAppUpdateMedia) {
            osLabAppUpdateMedia = new OsLabAppUpdateMedia();
        }
        return osLabAppUpdateMedia;
    }

    /**
     * Requests only when more than the configured interval has passed since the last accepted
     * answer; a throttled call never reaches the callback. Every request reaches it once.
     */
    public void syncData(final IMediaCallback callback) {
        long lastTime = SpUtil.getSP().getLong("OS_LAB_APP_UPDATE_LAST_TIME", 0L);
        long updateTime = ConfigInfoManager.getInstance().getReqOsLabInterval() * 1000L;
        CS.log.d("TMS_MEDIA", "OsLabAppUpdateMedia -> updateTime: " + updateTime + " / intervalTime : " + Math.abs(System.currentTimeMillis() - lastTime));

        if (Math.abs(System.currentTimeMillis() - lastTime) > updateTime) {
            String jsonData = AppUpdateMedia.buildRequestJson();
            CS.log.d("TMS_MEDIA", "OsLabAppUpdateMedia request: jsonData->" + jsonData);
            HttpTool.getTool().getOSLabApps(jsonData, new StringCallback() {
                @Override
                public void onFailure(int statusCode, String errorMessage, Throwable throwable) {
                    CS.log.d("TMS_MEDIA", "OsLabAppUpdateMedia onFailure:" + errorMessage);
                    if (null != callback) {
                        callback.onRequestFailed(errorMessage);
                    }
                    trackSync(OsLabTrackBean.onCallbackFailed, errorMessage);
                }

                @Override
                public void onSuccess(int statusCode, String response) {
                    CS.log.d("TMS_MEDIA", "OsLabAppUpdateMedia onCallbackSuccess: s->" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (SUCCESS_CODE.equals(jsonObject.optString("code"))) {
                            parseDataByTask(jsonObject.optString("data"), callback);
                            SpUtil.getSP().putLong("OS_LAB_APP_UPDATE_LAST_TIME", System.currentTimeMillis());
                        } else {
                            if (null != callback) {
                                callback.onRequestFailed("CODE " + jsonObject.optString("code"));
                            }
                            trackSync(OsLabTrackBean.codeFailed, jsonObject.optString("code"));
                        }
                    } catch (Exception e) {
                        CS.log.v("TMS_MEDIA", "OsLabAppUpdateMedia Error:" + e.toString());
                        if (null != callback) {
                            callback.onRequestFailed(response);
                        }
                        trackSync(OsLabTrackBean.dataProcessingFailed, e.toString());
                    }
                }
            });
        }
    }

    /**
     * Details and tasks are stored before success is reported, because the in-process caller
     * reads them back from the database at once.
     */
    @Override
    void parseData(String data, IMediaCallback callback) {
        if (TextUtils.isEmpty(data)) {
            if (null != callback) {
                callback.onRequestFailed("DATA IS NULL");
            }
            trackSync(OsLabTrackBean.dataIsNull, "DATA IS NULL");
            return;
        }
        try {
            JSONObject dataObject = new JSONObject(data);
            Context context = CoreUtil.getContext();
            List<AppDetailInfo> upgradeList = AppUpdateMedia.parseAppDetailList(dataObject.optJSONArray("upgradeAppInfos"));
            List<AppDetailInfo> recommendList = AppUpdateMedia.parseAppDetailList(dataObject.optJSONArray("recommendAppInfos"));
            List<AppDetailInfo> silentList = AppUpdateMedia.parseAppDetailList(dataObject.optJSONArray("silentAppInfos"));

            List<AppDetailInfo> detailList = new ArrayList<>(upgradeList);
            detailList.addAll(recommendList);
            detailList.addAll(silentList);
            DBManager.getInstance().saveOrUpdateOsLabAppDetailList(detailList, 0L);

            List<OsLabAppDownLoadTask> taskList = new ArrayList<>();
            for (AppDetailInfo info : upgradeList) {
                taskList.add(createTask(context, info, Constants.APK_TYPE_UPDATE));
            }
            for (AppDetailInfo info : recommendList) {
                taskList.add(createTask(context, info, Constants.APK_TYPE_RECOMMEND));
            }
            for (OsLabAppDownLoadTask task : taskList) {
                DownloadHelper.getInstance().addOsLabAppDownload(task);
            }

            for (AppDetailInfo info : silentList) {
                OsLabAppSilentDownLoadTask silentTask = new OsLabAppSilentDownLoadTask(
                        info.getDownloadUrl(),
                        info.getMd5(),
                        info.getSize(),
                        FileUtil.createApkDownloadPath(context, info.getDownloadUrl()),
                        DownloadState.INITIAL,
                        info.getPkgName(),
                        true,
                        info.getAppId(),
                        info.getVersionName(),
                        info.getVersionCode(),
                        ConfigInfoManager.getInstance().getApkDownloadRetryTimes());
                DownloadHelper.getInstance().addOSLabSilentDownLoad(silentTask);
            }
            if (silentList.size() > 0) {
                OsLabAppSilentJobService.startJob(context);
            }

            CS.log.d("TMS_MEDIA", "OsLabAppUpdateMedia parseData tasks: " + taskList.size() + ", silent: " + silentList.size());
            if (null != callback) {
                callback.onRequestSuccess(Tson.toJson(taskList));
            }
            TrackerOsLab.trackCommon(TrackerOsLab.TID.TMS_OSLAB_SYNC, new OsLabTrackBean(
                    PackageUtil.getVersionCode(context), -1, OsLabTrackBean.onSuccess,
                    joinAppIds(upgradeList), joinAppIds(recommendList), joinAppIds(silentList)));
        } catch (Exception e) {
            CS.log.v("TMS_MEDIA", "OsLabAppUpdateMedia parseData Exception ->  " + e.toString());
            if (null != callback) {
                callback.onRequestFailed(e.toString());
            }
            trackSync(OsLabTrackBean.dataProcessingFailed, e.toString());
        }
    }

    private OsLabAppDownLoadTask createTask(Context context, AppDetailInfo info, int apkType) {
        return new OsLabAppDownLoadTask(
                info.getDownloadUrl(),
                info.getMd5(),
                info.getSize(),
                FileUtil.createApkDownloadPath(context, info.getDownloadUrl()),
                DownloadState.INITIAL,
                info.getPkgName(),
                info.getIcon() != null ? info.getIcon().getUrl() : null,
                info.getTitle(),
                info.getAppId(),
                true,
                info.getVersionName(),
                info.getVersionCode(),
                apkType,
                info.getDescription() != null ? info.getDescription() : "",
                AppUpdateMedia.getImgUrl(info));
    }

    private void trackSync(int result, String reason) {
        TrackerOsLab.trackCommon(TrackerOsLab.TID.TMS_OSLAB_SYNC,
                new OsLabTrackBean(PackageUtil.getVersionCode(CoreUtil.getContext()), result, reason));
    }

    private String joinAppIds(List<AppDetailInfo> list) {
        StringBuilder sb = new StringBuilder();
        for (AppDetailInfo info : list) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(info.getAppId());
        }
        return sb.toString();
    }
}
