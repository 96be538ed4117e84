/*
 * Keeps the locally cached creatives, app details and SDK app configs in step with the server.
 * syncData throttles on a stored timestamp, builds a request from phone info, cached and deleted
 * creative indexes and stored SDK app IDs, and sends it through HttpTool. A success response
 * passes its data field and the callback to parseDataByTask. parseData, the override of the
 * BaseMedia hook, first handles a one-time registration round-trip, then filters and saves app
 * details, keeps creatives that pass the app check, removes invalidated creatives with their
 * cached images, replaces SDK configs and passes download tasks to DataSyncService. The preference
 * keys CREATIVE_LAST_TIME and CREATIVE_REGISTER_TIME tie the request side and the parse side
 * together.
 */
package com.transsion.appupdate.media;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.transsion.appupdate.Tracker;
import com.transsion.appupdate.database.DBManager;
import com.transsion.appupdate.download.DownloadState;
import com.transsion.appupdate.download.task.AppDownLoadTask;
import com.transsion.appupdate.entity.AppDownloadTaskData;
import com.transsion.appupdate.http.HttpTool;
import com.transsion.appupdate.manager.ConfigInfoManager;
import com.transsion.appupdate.manager.PhoneInfoManager;
import com.transsion.appupdate.media.bean.CreativeRequestJson;
import com.transsion.appupdate.reportBean.CIDGetAction;
import com.transsion.appupdate.reportBean.SyncAction;
import com.transsion.appupdate.service.DataSyncService;
import com.transsion.appupdate.service.ImageCacheJobService;
import com.transsion.appupdate.utils.Constants;
import com.transsion.appupdate.utils.DataSyncUtil;
import com.transsion.appupdate.utils.FileUtil;
import com.transsion.appupdate.utils.PackageUtil;
import com.transsion.common.bean.AppDetailInfo;
import com.transsion.common.bean.CreativeIndex;
import com.transsion.common.bean.CreativeInfo;
import com.transsion.common.bean.CreativeResBean;
import com.transsion.common.bean.ImgInfo;
import com.transsion.common.bean.SdkAppConfig;
import com.transsion.common.bean.SdkAppID;
import com.transsion.common.log.CS;
import com.transsion.commonlib.util.SpUtil;
import com.transsion.core.CoreUtil;
import com.transsion.http.impl.StringCallback;
import com.transsion.json.Tson;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class CreativeMedia extends BaseMedia {

    private static CreativeMedia creativeMedia = null;

    /**
     * Lazily created single instance: the first call builds it, and every later call returns that
     * same object.
     */
    public static CreativeMedia getInstance() {
        if (null == creativeMedia) {
            creativeMedia = new CreativeMedia();
        }
        return creativeMedia;
    }

    /**
     * Sends a creative sync request only when more than the configured interval has passed since
     * the last successful sync. The callback may be null. It hears of transport failures and
     * data-processing errors. An empty response body triggers neither a callback nor tracking, and
     * a non-success code is only tracked.
     */
    public void syncData(final IMediaCallback creativeCallback) {
        long lastTime = SpUtil.getSP().getLong("CREATIVE_LAST_TIME", 0L);
        // The server interval is in seconds, so it is scaled to milliseconds; for example, 3600
        // becomes 3,600,000.
        long updateTime = ConfigInfoManager.getInstance().getReqCreativeServerInterval() * 1000L;
        CS.log.d("TMS_MEDIA", "CreativeMedia -> updateTime: " + updateTime + " / intervalTime : " + Math.abs(System.currentTimeMillis() - lastTime));

        // With a 3,600,000 ms interval, a sync 600,000 ms ago is skipped and one 4,000,000 ms ago
        // goes out. A stored 0 lets the request through. Math.abs makes a timestamp far in the
        // future count as old rather than recent.
        if (Math.abs(System.currentTimeMillis() - lastTime) > updateTime) {
            CreativeRequestJson requestJson = new CreativeRequestJson();
            // Sends 0 until parseData has stored a register time from an earlier response.
            requestJson.setRegisterTime(SpUtil.getSP().getLong("CREATIVE_REGISTER_TIME", 0L));
            requestJson.setPhoneInfo(PhoneInfoManager.getInstance().getPhoneInfo());
            requestJson.setCacheCreativeIDs(DBManager.getInstance().getAllCachedCreativeIndex());
            requestJson.setDelCreativeIDs(DBManager.getInstance().getDeleteCreativeList(200));
            List<SdkAppConfig> sdkAppConfigList = DBManager.getInstance().getAllSdkAppConfig();
            // sdkAppIDs is set only when at least one SdkAppConfig is stored. An empty table
            // leaves the field unset rather than sending an empty list.
            if (null != sdkAppConfigList && sdkAppConfigList.size() > 0) {
                List<SdkAppID> sdkAppIDList = new ArrayList<>();
                for (SdkAppConfig sdkAppConfig : sdkAppConfigList) {
                    sdkAppIDList.add(sdkAppConfig.getSdkAppID());
                }
                requestJson.setSdkAppIDs(sdkAppIDList);
            }

            String jsonData = Tson.toJson(requestJson);
            CS.log.d("TMS_MEDIA", "CreativeMedia request: jsonData->" + jsonData);

            HttpTool.getTool().getCreative(jsonData, new StringCallback() {
                @Override
                public void onFailure(int statusCode, String errorMessage, Throwable throwable) {
                    // A transport failure reports errorMessage to the callback and then tracks
                    // callbackFailed.
                    CS.log.d("TMS_MEDIA", "CreativeMedia onFailure:" + errorMessage);
                    if (null != creativeCallback) {
                        creativeCallback.onRequestFailed(errorMessage);
                    }
                    Tracker.track(Tracker.TID.TMS_SYNC, new SyncAction(SyncAction.creativeType, SyncAction.onCallbackFailed).getBundle());
                }

                @Override
                public void onSuccess(int statusCode, String response) {
                    CS.log.d("TMS_MEDIA", "CreativeMedia onCallbackSuccess: s->" + response);
                    // An empty body is dropped without a callback or tracking.
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.optString("code");
                            if (SUCCESS_CODE.equals(code)) {
                                String data = jsonObject.optString("data");
                                // The timestamp is written only for code "200", so every other
                                // outcome leaves the next call free to retry. It is written before
                                // the queued parse, whose first registration resets it to 0.
                                SpUtil.getSP().putLong("CREATIVE_LAST_TIME", System.currentTimeMillis());
                                parseDataByTask(data, creativeCallback);
                            } else {
                                // Any code other than SUCCESS_CODE is only tracked; the callback
                                // is not told.
                                Tracker.track(Tracker.TID.TMS_SYNC, new SyncAction(SyncAction.creativeType, SyncAction.codeFailed).getBundle());
                            }
                        } catch (Exception e) {
                            // Malformed JSON lands here and passes the raw response, not the
                            // exception text, to onRequestFailed.
                            CS.log.v("TMS_MEDIA", "CreativeMedia Error:" + e.toString());
                            Tracker.track(Tracker.TID.TMS_SYNC, new SyncAction(SyncAction.creativeType, SyncAction.dataProcessingFailed).getBundle());
                            if (null != creativeCallback) {
                                creativeCallback.onRequestFailed(response);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Posts syncData to the main looper, so it runs after the current parseData call has returned
     * rather than nested inside it. With CREATIVE_LAST_TIME just set to 0, the interval check lets
     * the request through, and that request carries the newly stored register time.
     */
    private void reSyncUpdate(final IMediaCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                syncData(callback);
            }
        });
    }

    @Override
    void parseData(String data, IMediaCallback creativeCallback) {
        try {
            if (!TextUtils.isEmpty(data)) {
                CreativeResBean creativeRes = Tson.fromJson(data, CreativeResBean.class);
                if (creativeRes != null) {
                    CS.log.v("TMS_MEDIA", "CreativeMedia parseData success  ---------------------------");
                    // The first response that carries a positive register time, while none is
                    // stored, saves that time, resets the throttle and queues a fresh request. The
                    // rest of this response is skipped, including the callback and the image job,
                    // so the follow-up response is the one that gets applied. Later responses skip
                    // this branch because the stored value is then positive.
                    if (creativeRes.getRegisterTime() > 0 && SpUtil.getSP().getLong("CREATIVE_REGISTER_TIME", 0L) <= 0) {
                        SpUtil.getSP().putLong("CREATIVE_REGISTER_TIME", creativeRes.getRegisterTime());
                        SpUtil.getSP().putLong("CREATIVE_LAST_TIME", 0L);
                        reSyncUpdate(creativeCallback);
                        return;
                    }
                    // Collects add and delete bundles so they go out in a single trackList call at
                    // the end.
                    List<Bundle> trackCreativeList = new ArrayList<>();

                    //AppDetailInfo数据请求
                    List<AppDownLoadTask> newTaskList = new ArrayList<>();
                    List<AppDetailInfo> appDetailInfoList = creativeRes.getAppDetailInfos();
                    if (null != appDetailInfoList && appDetailInfoList.size() > 0) {
                        if (CS.DEBUG_LOG) {
                            for (AppDetailInfo appDetailInfo : appDetailInfoList) {
                                if (appDetailInfo != null) {
                                    CS.log.v("TMS_MEDIA", "AppID : " + appDetailInfo.getAppId() + "  DATA : \n" + Tson.toJson(appDetailInfo));
                                }
                            }
                        }
                        // Filters the list in place. The task and save steps below therefore only
                        // see entries that have all required fields, are not installed at that
                        // version and are newer than any stored copy. This also guarantees that
                        // getIcon() is non-null for the task constructor.
                        checkEffectiveAppDetailInfo(appDetailInfoList);
                        for (AppDetailInfo appDetailInfo : appDetailInfoList) {
                            // Each surviving app detail becomes one download task in INITIAL
                            // state. Its path is derived from the download URL, and its picture is
                            // the first image URL.
                            AppDownLoadTask appDownLoadTask = new AppDownLoadTask(
                                    appDetailInfo.getDownloadUrl(),
                                    appDetailInfo.getMd5(),
                                    appDetailInfo.getSize(),
                                    FileUtil.createApkDownloadPath(CoreUtil.getContext(), appDetailInfo.getDownloadUrl()),
                                    DownloadState.INITIAL,
                                    appDetailInfo.getPkgName(),
                                    appDetailInfo.getIcon().getUrl(),
                                    appDetailInfo.getTitle(),
                                    appDetailInfo.getAppId(),
                                    true,
                                    appDetailInfo.getVersionName(),
                                    appDetailInfo.getVersionCode(),
                                    Constants.APK_TYPE_UPDATE,
                                    appDetailInfo.getDescription(),
                                    getImgUrl(appDetailInfo)
                            );
                            newTaskList.add(appDownLoadTask);
                        }

                        // Saved before the creative loop reads getAllAppDetailInfoId, so install
                        // creatives that point at apps from this same response pass the check.
                        DBManager.getInstance().saveOrUpdateAppDetailList(appDetailInfoList, 0L);
                    }

                    //Creative数据请求
                    List<CreativeInfo> creativeInfoList = creativeRes.getCreativeInfos();
                    List<CreativeInfo> effectiveCreativeInfoList = new ArrayList<>();

                    if (null != creativeInfoList && creativeInfoList.size() > 0) {
                        List<Integer> dbAppIdList = DBManager.getInstance().getAllAppDetailInfoId();
                        for (CreativeInfo creativeInfo : creativeInfoList) {
                            // Entries without a CreativeIndex are dropped without tracking. Every
                            // other entry is tracked as an add, even one that the install check
                            // below skips.
                            if (creativeInfo != null && creativeInfo.getCreativeIndex() != null) {
                                CIDGetAction cidGetAction = new CIDGetAction(creativeInfo.getCreativeIndex().getCreativeID(), creativeInfo.getCreativeIndex().getCreativeVersion(), CIDGetAction.TYPE_ADD);
                                trackCreativeList.add(cidGetAction.getBundle());

                                if (CS.DEBUG_LOG) {
                                    CS.log.v("TMS_MEDIA", "ID : " + creativeInfo.getCreativeIndex().getCreativeID() + "version : " + creativeInfo.getCreativeIndex().getCreativeVersion()
                                            + "  TYPE : " + creativeInfo.getCreativeType() + "  TITLE : " + creativeInfo.getTitle() + "  DATA : \n" + Tson.toJson(creativeInfo));
                                }
                                // Only install-type creatives need their app in the database. For
                                // example, one with app ID 12 is kept only if 12 is among the
                                // stored IDs; other types are kept as they come.
                                if (creativeInfo.getCreativeType() == Constants.CREATIVE_TYPE_INSTALL) {
                                    if (dbAppIdList == null) {
                                        CS.log.v("TMS_MEDIA", "LOCAL save no app detail");
                                        continue;
                                    }
                                    if (!dbAppIdList.contains(creativeInfo.getAppId())) {
                                        CS.log.v("TMS_MEDIA", "INVALID creative id : " + creativeInfo.getCreativeIndex().getCreativeID());
                                        continue;
                                    }

                                }
                                effectiveCreativeInfoList.add(creativeInfo);
                            }
                        }
                        // Saved only when the response carried creatives; a missing or empty list
                        // leaves the stored creatives untouched.
                        DBManager.getInstance().saveOrUpdateCreativeList(effectiveCreativeInfoList);
                    }

                    //删除的CreativeID
                    List<CreativeIndex> delCreativeIndexList = creativeRes.getInvalidCreatives();
                    if (null != delCreativeIndexList && delCreativeIndexList.size() > 0) {
                        CS.log.v("TMS_MEDIA", "  InvalidCreativeID : \n" + Tson.toJson(delCreativeIndexList));
                        //删除失效的创意本地图片
                        List<ImgInfo> imgInfoList = DBManager.getInstance().getImgInfoByCreativeIds(delCreativeIndexList);
                        if (imgInfoList != null && imgInfoList.size() > 0) {
                            for (ImgInfo imgInfo : imgInfoList) {
                                if (imgInfo != null && !TextUtils.isEmpty(imgInfo.getCachedFilePath())) {
                                    // Only the file name is kept from the cached path, and it is
                                    // looked up under filesDir/download; for example,
                                    // .../download/abc.jpg maps to abc.jpg there. A path with no
                                    // slash (index -1) or whose last slash is at index 0 is
                                    // skipped.
                                    int index = imgInfo.getCachedFilePath().lastIndexOf("/");
                                    if (index > 0) {
                                        File folder = new File(CoreUtil.getContext().getFilesDir(), "download");
                                        String imgName = imgInfo.getCachedFilePath().substring(index + 1);
                                        File img = new File(folder, imgName);
                                        if (img.exists()) {
                                            boolean isSuccess = img.delete();
                                            if (isSuccess) {
                                                CS.log.d("TMS_MEDIA", "删除图片:" + imgName);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        DBManager.getInstance().deleteCreativeByIds(delCreativeIndexList);
                        for (CreativeIndex creativeIndex : delCreativeIndexList) {
                            // Each removed index is tracked as a delete, whether or not a stored
                            // row or image existed for it.
                            CIDGetAction cidGetAction = new CIDGetAction(creativeIndex.getCreativeID(), creativeIndex.getCreativeVersion(), CIDGetAction.TYPE_DEL);
                            trackCreativeList.add(cidGetAction.getBundle());
                        }
                    }

                    //SdkAppConfig数据请求
                    if (creativeRes.getSdkAppConfigs() != null && creativeRes.getSdkAppConfigs().size() > 0) {
                        // A missing or empty config list leaves the stored configs as they are;
                        // otherwise updateAllSdkAppConfig receives the whole server list.
                        CS.log.v("TMS_MEDIA", "  SdkAppConfig : " + Tson.toJson(creativeRes.getSdkAppConfigs()));
                        DBManager.getInstance().updateAllSdkAppConfig(creativeRes.getSdkAppConfigs());
                    }

                    // Hands the tasks over only after all database writes for this response have
                    // run.
                    saveNewTaskList(newTaskList);

                    if (null != creativeCallback) {
                        // Success carries no result object.
                        creativeCallback.onRequestSuccess(null);
                    }
                    Tracker.track(Tracker.TID.TMS_SYNC, new SyncAction(SyncAction.creativeType, SyncAction.onSuccess).getBundle());

                    if (trackCreativeList.size() > 0) {
                        Tracker.trackList(Tracker.TID.TMS_CREATIVE_GET, trackCreativeList);
                    }
                }
            } else {
                if (null != creativeCallback) {
                    // Only an empty data string reports DATA IS NULL; a null parse result reports
                    // nothing to the callback.
                    creativeCallback.onRequestFailed("DATA IS NULL");
                }
            }

            // Reached after a normal parse or after empty data, but not after the registration
            // return or an exception.
            ImageCacheJobService.startJob(CoreUtil.getContext());
        } catch (Exception e) {
            CS.log.v("TMS_MEDIA", "CreativeMedia parseData Exception ->  " + e.toString());
            if (null != creativeCallback) {
                creativeCallback.onRequestFailed(e.toString());
            }
            Tracker.track(Tracker.TID.TMS_SYNC, new SyncAction(SyncAction.creativeType, SyncAction.dataProcessingFailed).getBundle());
        }
    }

    /**
     * Removes entries from the server list in place rather than returning a new list. Stored
     * details for the same app IDs are loaded in one query and indexed by app ID in a SparseArray,
     * so each server entry is compared without a further query.
     */
    private void checkEffectiveAppDetailInfo(List<AppDetailInfo> serverAppDetailList) {
        if (serverAppDetailList == null || 0 == serverAppDetailList.size()) {
            return;
        }

        List<String> appIdList = new ArrayList<>();
        for (AppDetailInfo appDetailInfo : serverAppDetailList) {
            if (appDetailInfo != null) {
                // Null entries are skipped here and removed in the loop below.
                appIdList.add(String.valueOf(appDetailInfo.getAppId()));
            }
        }

        List<AppDetailInfo> dbAppDetailList = DBManager.getInstance().getAppDetailListByAppIdList(appIdList);

        SparseArray<AppDetailInfo> dbAppDetailArray = new SparseArray<>();
        if (dbAppDetailList != null) {
            for (AppDetailInfo appDetailInfo : dbAppDetailList) {
                dbAppDetailArray.put(appDetailInfo.getAppId(), appDetailInfo);
            }
        }


        Iterator<AppDetailInfo> iterator = serverAppDetailList.iterator();
        while (iterator.hasNext()) {
            AppDetailInfo appDetailInfo = iterator.next();
            if (appDetailInfo == null) {
                iterator.remove();
                continue;
            }

            // Drops an entry that lacks any required field: a positive app ID, package, URL, MD5,
            // title, icon, at least one screenshot and at least one image.
            if (appDetailInfo.getAppId() <= 0
                    || TextUtils.isEmpty(appDetailInfo.getPkgName()) || TextUtils.isEmpty(appDetailInfo.getDownloadUrl())
                    || TextUtils.isEmpty(appDetailInfo.getMd5()) || TextUtils.isEmpty(appDetailInfo.getTitle())
                    || appDetailInfo.getIcon() == null || appDetailInfo.getApkScreenshotImgList() == null
                    || appDetailInfo.getApkScreenshotImgList().size() == 0
                    || appDetailInfo.getImages() == null || appDetailInfo.getImages().size() == 0) {
                CS.log.v("TMS_MEDIA", "INVALID app detail id : " + appDetailInfo.getAppId());
                iterator.remove();
                continue;
            }

            // Drops an app when PackageUtil.checkApkExist reports its package at that version
            // code.
            if (PackageUtil.checkApkExist(CoreUtil.getContext(), appDetailInfo.getPkgName(), appDetailInfo.getVersionCode())) {
                CS.log.v("TMS_MEDIA", "INVALID app detail id : " + appDetailInfo.getAppId() + ", pkg exists");
                iterator.remove();
                continue;
            }

            AppDetailInfo dbAppDetailInfo = dbAppDetailArray.get(appDetailInfo.getAppId());
            // An app with no stored copy is kept.
            if (dbAppDetailInfo == null) {
                continue;
            }

            // Against a stored copy, a lower version code is dropped, and an equal one survives
            // only with a higher description version. With stored version 5 and description
            // version 2, server 5/2 and 4/any are dropped, while 5/3 and 6/any are kept.
            if (appDetailInfo.getVersionCode() < dbAppDetailInfo.getVersionCode()) {
                CS.log.v("TMS_MEDIA", "INVALID app detail id : " + appDetailInfo.getAppId() + ", database exists high version");
                iterator.remove();
                continue;
            } else if (appDetailInfo.getVersionCode() == dbAppDetailInfo.getVersionCode()) {
                if (appDetailInfo.getDescVersion() <= dbAppDetailInfo.getDescVersion()) {
                    CS.log.v("TMS_MEDIA", "INVALID app detail id : " + appDetailInfo.getAppId() + ", database exists same version");
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Hands new download tasks to DataSyncService, merged with any list saved from an earlier
     * failed start. New tasks come first, and stored ones are appended after them.
     */
    private void saveNewTaskList(List<AppDownLoadTask> newTaskList) {
        if (newTaskList == null || newTaskList.isEmpty()) {
            return;
        }

        List<AppDownLoadTask> appList = new ArrayList<>(newTaskList);

        String newTaskListJson = DataSyncUtil.getNewTaskListJson("TMS_APP_NEW_TASK_LIST");
        if (!TextUtils.isEmpty(newTaskListJson)) {
            try {
                AppDownloadTaskData appTaskData = Tson.fromJson(newTaskListJson, AppDownloadTaskData.class);
                if (appTaskData != null && appTaskData.getTaskList() != null && !appTaskData.getTaskList().isEmpty()) {
                    appList.addAll(appTaskData.getTaskList());
                }
            } catch (Exception e) {
                CS.log.e("TMS_MEDIA", e.getMessage());
            } finally {
                // The stored list is cleared in finally, so stored JSON that fails to parse is
                // discarded rather than blocking later merges.
                DataSyncUtil.clearNewTaskList("TMS_APP_NEW_TASK_LIST");
            }
        }

        AppDownloadTaskData data = new AppDownloadTaskData();
        data.setTaskList(appList);

        String jsonData = Tson.toJson(data);

        Context context = CoreUtil.getContext();
        Intent intent = new Intent(context, DataSyncService.class);
        // The media key marks the intent as coming from creative sync, and the merged task list
        // travels as JSON.
        intent.putExtra(Constants.DATA_SYNC_KEY_MEDIA, Constants.DATA_SYNC_VALUE_MEDIA_CREATIVE);
        intent.putExtra(Constants.DATA_SYNC_KEY_TASK_LIST, jsonData);

        try {
            context.startService(intent);
        } catch (Exception e) {
            // keep the merged list, the stored one was already cleared above
            DataSyncUtil.saveNewTaskList(appList, "TMS_APP_NEW_TASK_LIST");
        }
    }

    /**
     * Returns the first image URL, or null when there are no images. After
     * checkEffectiveAppDetailInfo, every task built has a non-empty image list.
     */
    private String getImgUrl(AppDetailInfo appDetailInfo) {
        if (appDetailInfo != null && appDetailInfo.getImages() != null && appDetailInfo.getImages().size() > 0) {
            return appDetailInfo.getImages().get(0).getUrl();
        }
        return null;
    }
}
