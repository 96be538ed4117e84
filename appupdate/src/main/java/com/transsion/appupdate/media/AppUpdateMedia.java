package com.transsion.appupdate.media;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.transsion.appupdate.Tracker;
import com.transsion.appupdate.download.DownloadHelper;
import com.transsion.appupdate.download.DownloadState;
import com.transsion.appupdate.download.task.AppDownLoadTask;
import com.transsion.appupdate.download.task.AppSilentDownLoadTask;
import com.transsion.appupdate.http.HttpTool;
import com.transsion.appupdate.manager.ConfigInfoManager;
import com.transsion.appupdate.manager.PhoneInfoManager;
import com.transsion.appupdate.reportBean.SyncAction;
import com.transsion.appupdate.service.AppSilentJobService;
import com.transsion.appupdate.utils.Constants;
import com.transsion.appupdate.utils.FileUtil;
import com.transsion.common.bean.AppDetailInfo;
import com.transsion.common.log.CS;
import com.transsion.commonlib.util.SpUtil;
import com.transsion.core.CoreUtil;
import com.transsion.http.impl.StringCallback;
import com.transsion.json.Tson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Pulls the update, recommendation and silent-install lists from the server (v1/apps), at most
 * once per configured interval, and stores them as download tasks.
 *
 * <pre>
 * request  {"phoneInfo":{PhoneInfo}, "installedApps":[{"pkgName":s,"versionCode":n}]}
 * answer   {"code":"200","data":{"upgradeAppInfos":[AppDetailInfo],
 *                                "recommendAppInfos":[AppDetailInfo],
 *                                "silentAppInfos":[AppDetailInfo]}}
 * </pre>
 * Upgrades become AppDownLoadTask apkType 1, recommendations apkType 2, silent apps
 * AppSilentDownLoadTask. Success reports a JSON array of the stored AppDownLoadTask objects.
 */
public class AppUpdateMedia extends BaseMedia {

    private static AppUpdateMedia appUpdateMedia = null;

    public static AppUpdateMedia getInstance() {
        if (null == appUpdateMedia) {
            appUpdateMedia = new AppUpdateMedia();
        }
        return appUpdateMedia;
    }

    /**
     * Requests only when more than the configured interval has passed since the last accepted
     * answer; a throttled call never reaches the callback. Every request reaches it once.
     */
    public void syncData(final IMediaCallback callback) {
        long lastTime = SpUtil.getSP().getLong("APP_UPDATE_LAST_TIME", 0L);
        long updateTime = ConfigInfoManager.getInstance().getReqAppUpdateInterval() * 1000L;
        CS.log.d("TMS_MEDIA", "AppUpdateMedia -> updateTime: " + updateTime + " / intervalTime : " + Math.abs(System.currentTimeMillis() - lastTime));

        if (Math.abs(System.currentTimeMillis() - lastTime) > updateTime) {
            String jsonData = buildRequestJson();
            CS.log.d("TMS_MEDIA", "AppUpdateMedia request: jsonData->" + jsonData);
            HttpTool.getTool().getApps(jsonData, new StringCallback() {
                @Override
                public void onFailure(int statusCode, String errorMessage, Throwable throwable) {
                    CS.log.d("TMS_MEDIA", "AppUpdateMedia onFailure:" + errorMessage);
                    if (null != callback) {
                        callback.onRequestFailed(errorMessage);
                    }
                    Tracker.track(Tracker.TID.TMS_SYNC, new SyncAction(SyncAction.appsType, SyncAction.onCallbackFailed).getBundle());
                }

                @Override
                public void onSuccess(int statusCode, String response) {
                    CS.log.d("TMS_MEDIA", "AppUpdateMedia onCallbackSuccess: s->" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (SUCCESS_CODE.equals(jsonObject.optString("code"))) {
                            parseDataByTask(jsonObject.optString("data"), callback);
                            SpUtil.getSP().putLong("APP_UPDATE_LAST_TIME", System.currentTimeMillis());
                        } else {
                            if (null != callback) {
                                callback.onRequestFailed("CODE " + jsonObject.optString("code"));
                            }
                            Tracker.track(Tracker.TID.TMS_SYNC, new SyncAction(SyncAction.appsType, SyncAction.codeFailed).getBundle());
                        }
                    } catch (Exception e) {
                        CS.log.v("TMS_MEDIA", "AppUpdateMedia Error:" + e.toString());
                        if (null != callback) {
                            callback.onRequestFailed(response);
                        }
                        Tracker.track(Tracker.TID.TMS_SYNC, new SyncAction(SyncAction.appsType, SyncAction.dataProcessingFailed).getBundle());
                    }
                }
            });
        }
    }

    /**
     * The tasks are stored before success is reported, because the in-process caller reads them
     * back from the database at once.
     */
    @Override
    void parseData(String data, IMediaCallback callback) {
        if (TextUtils.isEmpty(data)) {
            if (null != callback) {
                callback.onRequestFailed("DATA IS NULL");
            }
            return;
        }
        try {
            JSONObject dataObject = new JSONObject(data);
            Context context = CoreUtil.getContext();
            List<AppDownLoadTask> taskList = new ArrayList<>();
            for (AppDetailInfo info : parseAppDetailList(dataObject.optJSONArray("upgradeAppInfos"))) {
                taskList.add(createTask(context, info, Constants.APK_TYPE_UPDATE));
            }
            for (AppDetailInfo info : parseAppDetailList(dataObject.optJSONArray("recommendAppInfos"))) {
                taskList.add(createTask(context, info, Constants.APK_TYPE_RECOMMEND));
            }
            for (AppDownLoadTask task : taskList) {
                DownloadHelper.getInstance().addAppDownload(task);
            }

            List<AppDetailInfo> silentList = parseAppDetailList(dataObject.optJSONArray("silentAppInfos"));
            for (AppDetailInfo info : silentList) {
                AppSilentDownLoadTask silentTask = new AppSilentDownLoadTask(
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
                DownloadHelper.getInstance().addSilentDownLoad(silentTask);
            }
            if (silentList.size() > 0) {
                AppSilentJobService.startJob(context);
            }

            CS.log.d("TMS_MEDIA", "AppUpdateMedia parseData tasks: " + taskList.size() + ", silent: " + silentList.size());
            if (null != callback) {
                callback.onRequestSuccess(Tson.toJson(taskList));
            }
            Tracker.track(Tracker.TID.TMS_SYNC, new SyncAction(SyncAction.appsType, SyncAction.onSuccess).getBundle());
        } catch (Exception e) {
            CS.log.v("TMS_MEDIA", "AppUpdateMedia parseData Exception ->  " + e.toString());
            if (null != callback) {
                callback.onRequestFailed(e.toString());
            }
            Tracker.track(Tracker.TID.TMS_SYNC, new SyncAction(SyncAction.appsType, SyncAction.dataProcessingFailed).getBundle());
        }
    }

    private AppDownLoadTask createTask(Context context, AppDetailInfo info, int apkType) {
        return new AppDownLoadTask(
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
                getImgUrl(info));
    }

    /**
     * The request both app-list media send: the phone and every installed package with its
     * version, from which the server works out what is new.
     */
    static String buildRequestJson() {
        JSONObject request = new JSONObject();
        try {
            request.put("phoneInfo", new JSONObject(Tson.toJson(PhoneInfoManager.getInstance().getPhoneInfo())));
            JSONArray installedApps = new JSONArray();
            for (PackageInfo packageInfo : CoreUtil.getContext().getPackageManager().getInstalledPackages(0)) {
                JSONObject app = new JSONObject();
                app.put("pkgName", packageInfo.packageName);
                app.put("versionCode", packageInfo.versionCode);
                installedApps.put(app);
            }
            request.put("installedApps", installedApps);
        } catch (Exception e) {
            CS.log.e("TMS_MEDIA", "buildRequestJson: " + e);
        }
        return request.toString();
    }

    /**
     * The server's app details, less those that cannot become a download (no app id, package,
     * URL, md5 or title).
     */
    static List<AppDetailInfo> parseAppDetailList(JSONArray array) {
        List<AppDetailInfo> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            AppDetailInfo info = Tson.fromJson(array.optString(i), AppDetailInfo.class);
            if (info == null || info.getAppId() <= 0 || TextUtils.isEmpty(info.getPkgName())
                    || TextUtils.isEmpty(info.getDownloadUrl()) || TextUtils.isEmpty(info.getMd5())
                    || TextUtils.isEmpty(info.getTitle())) {
                CS.log.v("TMS_MEDIA", "INVALID app detail : " + array.optString(i));
                continue;
            }
            list.add(info);
        }
        return list;
    }

    /**
     * Returns the URL of the first image, or null when there are none.
     */
    static String getImgUrl(AppDetailInfo appDetailInfo) {
        if (appDetailInfo.getImages() != null && appDetailInfo.getImages().size() > 0) {
            return appDetailInfo.getImages().get(0).getUrl();
        }
        return null;
    }
}
