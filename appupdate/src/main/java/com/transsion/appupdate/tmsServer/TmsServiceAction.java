/*
 * Serves requests from client apps that embed the SDK: it picks cached creatives for a placement,
 * records impressions and clicks, and stores app-usage reports. Every public entry point wraps its
 * work in a Runnable and hands it to handleRunnable, which sends it to a pool when called on the
 * main thread and otherwise runs it inline. A caller is identified by its package name plus
 * signing hash, looked up in the SdkAppConfig table; getCreativeList checks this inline and
 * registers unknown callers, while onShow and onClick go through checkEnable. Frequency counters
 * and last-show times written by onShow and onClick are the same values that getCreativeList
 * filters on, and every outcome is reported through Tracker as an action bundle.
 */
package com.transsion.appupdate.tmsServer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.tms.common.ITmsCreativesCallback;
import com.transsion.appupdate.Tracker;
import com.transsion.appupdate.database.DBManager;
import com.transsion.appupdate.download.AppDownloadTaskManager;
import com.transsion.appupdate.download.DownloadState;
import com.transsion.appupdate.download.task.AppDownLoadTask;
import com.transsion.appupdate.entity.AppItem;
import com.transsion.appupdate.http.HttpTool;
import com.transsion.appupdate.manager.ConfigInfoManager;
import com.transsion.appupdate.reportBean.TmsActionData;
import com.transsion.appupdate.reportBean.TmsCreativeActionData;
import com.transsion.appupdate.reportBean.TmsGetCreativeActionData;
import com.transsion.appupdate.ui.detail.AppUpdateDetailActivity;
import com.transsion.appupdate.ui.main.AppUpdateActivity;
import com.transsion.appupdate.ui.main.SelfWebViewActivity;
import com.transsion.appupdate.utils.ContantUtil;
import com.transsion.appupdate.utils.Constants;
import com.transsion.appupdate.utils.DateUtil;
import com.transsion.appupdate.utils.FileProviderUtil;
import com.transsion.appupdate.utils.FileUtil;
import com.transsion.appupdate.utils.PackageUtil;
import com.transsion.appupdate.utils.UpdateConstants;
import com.transsion.common.bean.AppDetailInfo;
import com.transsion.common.bean.CreativeInfo;
import com.transsion.common.bean.CreativeListAidl;
import com.transsion.common.bean.ImgInfo;
import com.transsion.common.bean.SdkAppConfig;
import com.transsion.common.bean.SdkAppID;
import com.transsion.common.log.CS;
import com.transsion.commonlib.callback.TmsToolsActionCallback;
import com.transsion.commonlib.model.UsageAppCollection;
import com.transsion.core.CoreUtil;
import com.transsion.core.pool.TranssionPoolManager;
import com.transsion.json.Tson;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static entry points and helpers with no fields, so all shared state lives in the
 * database managers, the configuration manager and the recent-usage record file.
 */
public class TmsServiceAction {
    /**
     * 广告业务获取creative接口
     *
     * @param context        应用APP的上下文。
     * @param packageName    当前使用SDK的APP包名。
     * @param placementID    开发者PID。
     * @param creativeType   creative类型，1为app creative，2为ads creative。
     * @param count          返回数量上限。
     * @param tmsServiceCall 回调。
     */
    public static void getCreativeList(Context context, String packageName, String placementID, int creativeType, int count,
            ITmsCreativesCallback tmsServiceCall) {
        // An empty package name returns at once without touching the callback, so the caller gets
        // neither onSuccess nor onFail.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // Everything inside runs on the thread chosen by handleRunnable, so the callback is
        // invoked from that thread, never posted back to the main thread.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Any exception thrown by the checks, the filtering, the permission grants or the
                // serialization ends in the catch at the bottom and is reported through onFail
                // with the exception text.
                try {
                    // 1. check caller
                    String sha1 = PackageUtil.getSignWrap(context, packageName);
                    // The signing hash is read using the raw packageName argument, while the
                    // lookup name is the value PackageUtil.getPackageName derives from it;
                    // together they form the key of the caller's config.
                    String pkgName = PackageUtil.getPackageName(packageName);
                    CS.log.v("TMS_SERVER", "Server -> strKey :" + pkgName + sha1);
                    CS.log.v("TMS_SERVER", "Server -> placementID :" + placementID + ";creativeType:" + creativeType);
                    SdkAppConfig sdkAppConfig = DBManager.getInstance().getSdkAppConfigByPkgName(pkgName, sha1);
                    // First contact from an unknown caller: a config carrying only the name and
                    // hash is saved for later enrichment, and this request fails with a
                    // not-enabled event.
                    if (null == sdkAppConfig) {
                        CS.log.v("TMS_SERVER", "Server ->  onBind : No record, get more info next network connect!!!");
                        List<SdkAppConfig> sdkAppConfigList = new ArrayList<>(1);
                        SdkAppID sdkAppId = new SdkAppID(pkgName, sha1);
                        sdkAppConfig = new SdkAppConfig(sdkAppId);
                        sdkAppConfigList.add(sdkAppConfig);
                        DBManager.getInstance().saveOrUpdateSdkAppConfigList(sdkAppConfigList);
                        tmsServiceCall.onFail("sdkAppConfig NOT EXIST!!!");
                        CS.log.d("TMS_SERVER", " sdkAppConfig NOT EXIST!!!");
                        // report bi
                        TmsActionData actionData = new TmsActionData();
                        actionData.setAction(TmsActionData.ACTION_CHECK_NOT_ENABLE);
                        actionData.setSdkAppPkgName(pkgName);
                        Tracker.track(Tracker.TID.TMS_SDK_ACTION, actionData.getBundle());
                        return;
                    }
                    // Three cases share one failure: an empty PID list, a placement id whose
                    // length is not exactly 10 characters, or a PID list string that does not
                    // contain the id. The containment check is a plain substring test on the
                    // stored string.
                    if (TextUtils.isEmpty(sdkAppConfig.getPidList()) || 10 != placementID.length() || !sdkAppConfig.getPidList().contains(placementID)) {
                        tmsServiceCall.onFail("PID NOT EXIST!!!");
                        CS.log.d("TMS_SERVER", " PID NOT EXIST!!!");
                        // report bi
                        TmsActionData actionData = new TmsActionData();
                        actionData.setAction(TmsActionData.ACTION_CHECK_NOT_ENABLE);
                        actionData.setSdkAppPkgName(pkgName);
                        Tracker.track(Tracker.TID.TMS_SDK_ACTION, actionData.getBundle());
                        return;
                    }
                    // 2. compare pid
                    List<CreativeInfo> originResList = DBManager.getInstance().getAllCachedCreativeInfo(creativeType);
                    List<CreativeInfo> creativeInfoList = new ArrayList<>();
                    if (originResList != null) {
                        for (CreativeInfo cinfo : originResList) {
                            // check FrequencyLimit
                            int limit = cinfo.getFrequencyLimitCount();
                            // A limit of 0 means unlimited; otherwise a creative stays eligible
                            // only while its used count is below the limit, e.g. limit 3 admits
                            // used counts 0, 1 and 2 and rejects 3.
                            if (0 == limit || cinfo.getFrequencyUsedTime() < limit) {
                                // check whitelist & blacklist
                                String blacklist = cinfo.getBlacklist();
                                // A non-empty blacklist takes precedence and the whitelist is then
                                // never consulted; any substring match of the placement id drops
                                // the creative.
                                if (!TextUtils.isEmpty(blacklist)) {
                                    if (blacklist.contains(placementID)) {
                                        CS.log.v("TMS_SERVER", cinfo.getCreativeIndex().getCreativeID() + "-- blacklist :" + placementID + "/" + blacklist);
                                        continue;
                                    }
                                } else {
                                    String whitelist = cinfo.getWhitelist();
                                    // Without a blacklist the whitelist must be non-empty and
                                    // either equal "all" in any letter case or contain the
                                    // placement id; an empty whitelist rejects the creative.
                                    if (TextUtils.isEmpty(whitelist) || (!whitelist.equalsIgnoreCase("all") && !whitelist.contains(placementID))) {
                                        CS.log.v("TMS_SERVER", cinfo.getCreativeIndex().getCreativeID() + "-- whitelist :" + placementID + "/" + whitelist);
                                        continue;
                                    }
                                }
                                // check valid time
                                long now = System.currentTimeMillis();
                                // Both bounds are exclusive, so a creative is rejected at exactly
                                // its start or end millisecond as well as outside the window.
                                if (now > cinfo.getValidStartTime() && now < cinfo.getValidEndTime()) {
                                    // check gray time
                                    if (!cinfo.getGrayStartTime().equals(cinfo.getGrayEndTime())) {
                                        if (DateUtil.isInTimeRange(cinfo.getGrayStartTime(), cinfo.getGrayEndTime())) {
                                            CS.log.v("TMS_SERVER", cinfo.getCreativeIndex().getCreativeID() + "-- GrayTime :" + now + "/" + cinfo.getGrayStartTime() + "/" + cinfo.getGrayEndTime());
                                            continue;
                                        }
                                    }
                                    // check show interval
                                    long interval = ConfigInfoManager.getInstance().getImpressionInterval() * 1000L;
                                    long lastShowTime = cinfo.getLastShowTime();
                                    if (Math.abs(System.currentTimeMillis() - lastShowTime) < interval) {
                                        CS.log.v("TMS_SERVER", cinfo.getCreativeIndex().getCreativeID() + "-- LastShowTime :" + lastShowTime + ", < impression interval: " + interval);
                                        continue;
                                    }
                                    // check app is existed
                                    if (Constants.CREATIVE_TYPE_INSTALL == cinfo.getCreativeType()) {
                                        if (cinfo.getAppId() <= 0 || TextUtils.isEmpty(cinfo.getPkgName())) {
                                            CS.log.v("TMS_SERVER", cinfo.getCreativeIndex().getCreativeID() + "-- no find app detail info:" + cinfo.getAppId());
                                            continue;
                                        }
                                        boolean isAppExist = PackageUtil.checkApkExist(context, cinfo.getPkgName(), cinfo.getVersionCode());
                                        if (isAppExist) {
                                            CS.log.v("TMS_SERVER", cinfo.getCreativeIndex().getCreativeID() + "-- app is existed, " + cinfo.getPkgName() + "/" + cinfo.getVersionCode());
                                            continue;
                                        }
                                    }
                                    CS.log.v("TMS_SERVER", cinfo.getCreativeIndex().getCreativeID() + "-- Add List");
                                    creativeInfoList.add(cinfo);
                                    // The size check runs after the add, so collection stops once
                                    // count creatives are kept; with count 0 or below, the first
                                    // accepted creative is still returned before the loop breaks.
                                    if (creativeInfoList.size() >= count) break;
                                } else {
                                    CS.log.v("TMS_SERVER", cinfo.getCreativeIndex().getCreativeID() + "-- ValidTime :" + now + "/" + cinfo.getValidStartTime() + "/" + cinfo.getValidEndTime());
                                }
                            } else {
                                CS.log.v("TMS_SERVER", cinfo.getCreativeIndex().getCreativeID() + "-- FrequencyLimit :" + limit + "/" + cinfo.getFrequencyUsedTime());
                            }
                        }
                    }
                    // grant the caller read access to the cached images
                    if (creativeInfoList.size() > 0) {
                        for (CreativeInfo creative : creativeInfoList) {
                            ImgInfo icon = creative.getIcon();
                            ImgInfo logo = creative.getLogo();
                            ImgInfo anonymousIcon = creative.getAnonymousIcon();
                            if (icon != null) {
                                FileProviderUtil.grantUriPermission(CoreUtil.getContext(), Uri.parse(icon.getCachedFilePath()), pkgName);
                            }
                            if (logo != null) {
                                FileProviderUtil.grantUriPermission(CoreUtil.getContext(), Uri.parse(logo.getCachedFilePath()), pkgName);
                            }
                            if (anonymousIcon != null) {
                                FileProviderUtil.grantUriPermission(CoreUtil.getContext(), Uri.parse(anonymousIcon.getCachedFilePath()), pkgName);
                            }
                            List<ImgInfo> imgs = creative.getImages();
                            List<ImgInfo> screenShot = creative.getScreenShot();
                            if (imgs != null) {
                                for (ImgInfo img : imgs) {
                                    FileProviderUtil.grantUriPermission(CoreUtil.getContext(), Uri.parse(img.getCachedFilePath()), pkgName);
                                }
                            }
                            if (screenShot != null) {
                                for (ImgInfo sc : screenShot) {
                                    FileProviderUtil.grantUriPermission(CoreUtil.getContext(), Uri.parse(sc.getCachedFilePath()), pkgName);
                                }
                            }
                            // report bi
                            TmsGetCreativeActionData actionData = new TmsGetCreativeActionData();
                            actionData.setAction(TmsActionData.ACTION_CREATIVE_GET);
                            actionData.setSdkAppPkgName(pkgName);
                            actionData.setCreativeId(creative.getCreativeIndex().getCreativeID());
                            actionData.setPlacementId(placementID);
                            actionData.setCount(count);
                            Tracker.track(Tracker.TID.TMS_SDK_ACTION, actionData.getBundle());
                        }
                    }
                    for (CreativeInfo cinfo : creativeInfoList) {
                        CS.log.d("TMS_SERVER", "响应： " + cinfo.getCreativeIndex().getCreativeID() + " : " + Tson.toJson(cinfo));
                    }
                    // The list is wrapped and serialized to a single JSON string, which is what
                    // the client receives through onSuccess.
                    CreativeListAidl creativeListAidl = new CreativeListAidl(creativeInfoList);
                    String json = Tson.toJson(creativeListAidl);
                    tmsServiceCall.onSuccess(json);
                } catch (Exception e) {
                    // The failure callback may itself throw; that second exception is swallowed so
                    // nothing escapes the Runnable.
                    try {
                        tmsServiceCall.onFail("Exception :" + e.toString());
                    } catch (Exception e1) {

                    }

                }
            }
        };
        // Whether this runs now or on the pool depends only on the calling thread, see
        // handleRunnable.
        handleRunnable(r);
    }

    /**
     * 展示事件。
     *
     * @param context    应用APP的上下文
     * @param creativeId 广告ID
     * @param pkgName    当前使用SDK的APP包名
     */
    public static void onShow(Context context, int creativeId, String pkgName) {
        // The caller must pass checkEnable before any counter changes; a rejected caller only
        // produces the not-enabled event from checkEnable.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // 检测渠道
                if (!checkEnable(context, pkgName)) return;
                // 增加使用次数
                DBManager.getInstance().increaseCreativeUsedFrequency(creativeId, Constants.CREATIVE_FREQUENCY_TYPE_IMP);
                // Stamping the show time here is what makes getCreativeList skip this creative for
                // the next impression interval, just as the impression count above feeds its
                // frequency limit.
                DBManager.getInstance().updateCreativeLastShowTimeById(creativeId);
                CreativeInfo creative = DBManager.getInstance().getCreativeInfoById(creativeId);
                if (creative != null) {
                    if (!TextUtils.isEmpty(creative.getImpressionTracker())) {
                        // The impression tracker field holds a JSON array of URL strings, and each
                        // one is sent through HttpTool in order.
                        List<String> impressionTrackerArr = Tson.fromJson(creative.getImpressionTracker(), List.class);
                        for (String impressionTracker : impressionTrackerArr) {
                            CS.log.v("TMS_SERVER", "onShow tracker -> " + impressionTracker);
                            HttpTool.getTool().tracker(impressionTracker);
                        }
                    }
                    // The show event is tracked only when the creative is found; an unknown id
                    // leaves no event here.
                    TmsCreativeActionData actionData = new TmsCreativeActionData();
                    actionData.setAction(TmsActionData.ACTION_CREATIVE_SHOW);
                    actionData.setSdkAppPkgName(pkgName);
                    actionData.setCreativeId(creative.getCreativeIndex().getCreativeID());
                    Tracker.track(Tracker.TID.TMS_SDK_ACTION, actionData.getBundle());
                }
            }
        };
        handleRunnable(r);
    }

    /**
     * 点击事件。
     *
     * @param context    应用APP的上下文
     * @param creativeId 广告ID
     * @param pkgName    当前使用SDK的APP包名
     */
    public static void onClick(Context context, int creativeId, String pkgName) {
        CS.log.d("TMS_SERVER", "Server-> 点击onClick， creativeId:" + creativeId + ", pkgName:" + pkgName);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // 检测渠道
                if (!checkEnable(context, pkgName)) return;
                // A found creative branches by type: install creatives open the download detail or
                // the installed app, show creatives open their link; an unknown id opens the main
                // update screen instead.
                CreativeInfo creative = DBManager.getInstance().getCreativeInfoById(creativeId);
                if (creative != null) {
                    if (Constants.CREATIVE_TYPE_INSTALL == creative.getCreativeType()) { // app
                        // App details are looked up by the creative's app id as a string; when
                        // none is stored nothing is opened, but the click counter, trackers and
                        // event below still run.
                        AppDetailInfo appDetailInfo = DBManager.getInstance().getAppDetailInfobyAppId(String.valueOf(creative.getAppId()));
                        if (null != appDetailInfo) {
                            // This uses the stored detail's package and version code, not the
                            // creative's own fields that getCreativeList checked.
                            boolean isAppExist = PackageUtil.checkApkExist(context, appDetailInfo.getPkgName(), appDetailInfo.getVersionCode());
                            if (!isAppExist) {
                                toDownloadDetail(context, appDetailInfo);
                            } else {
                                launchAppDetail(context, appDetailInfo);
                            }
                        }

                    } else if (Constants.CREATIVE_TYPE_SHOW == creative.getCreativeType()) { // 广告
                        // ContantUtil.createIntent builds the intent from the deep link, the
                        // click-through URL and the creative's browser mode, with
                        // SelfWebViewActivity as the in-app web target; a null intent means
                        // nothing is launched.
                        Intent intent = ContantUtil.createIntent(context, creative.getDeepLink(), creative.getClickThroughUrl(), creative.getOpenBrowser(), SelfWebViewActivity.class);
                        if (intent != null) {
                            try {
                                // The extras cid and cv carry the creative id and version to
                                // whatever screen the intent opens.
                                intent.putExtra("cid", creative.getCreativeIndex().getCreativeID());
                                intent.putExtra("cv", creative.getCreativeIndex().getCreativeVersion());
                                context.startActivity(intent);
                            } catch (Exception e) {
                                CS.log.e("TMS_SERVER", e.toString());
                                try {
                                    // On any launch failure the intent is rebuilt with the mode
                                    // forced to "webView" and tried once more; a second failure is
                                    // only logged.
                                    intent = ContantUtil.createIntent(context, creative.getDeepLink(), creative.getClickThroughUrl(), "webView", SelfWebViewActivity.class);
                                    intent.putExtra("cid", creative.getCreativeIndex().getCreativeID());
                                    intent.putExtra("cv", creative.getCreativeIndex().getCreativeVersion());
                                    context.startActivity(intent);
                                } catch (Exception e1) {
                                    CS.log.e("TMS_SERVER", e1.toString());
                                }
                            }

                        }
                    }
                    // 增加点击次数
                    DBManager.getInstance().increaseCreativeUsedFrequency(creativeId, Constants.CREATIVE_FREQUENCY_TYPE_CLICK);
                    // The click counter above and these trackers run whatever happened to the
                    // launch, including a failed start or a missing app detail; the click tracker
                    // field is a JSON array of URL strings.
                    if (!TextUtils.isEmpty(creative.getClickTracker())) {
                        List<String> clickTrackerArr = Tson.fromJson(creative.getClickTracker(), List.class);
                        for (String clickTracker : clickTrackerArr) {
                            CS.log.v("TMS_SERVER", "onClick tracker -> " + clickTracker);
                            HttpTool.getTool().tracker(clickTracker);
                        }
                    }
                    // A click event with the creative id is tracked for every found creative,
                    // after its trackers have been sent.
                    TmsCreativeActionData actionData = new TmsCreativeActionData();
                    actionData.setAction(TmsActionData.ACTION_CREATIVE_CLICK);
                    actionData.setSdkAppPkgName(pkgName);
                    actionData.setCreativeId(creative.getCreativeIndex().getCreativeID());
                    Tracker.track(Tracker.TID.TMS_SDK_ACTION, actionData.getBundle());
                } else {
                    // For an unknown creative id the main update screen opens; the new-task flag
                    // is needed because the context passed in may not be an activity.
                    try {
                        Intent intent = new Intent(context, AppUpdateActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        CS.log.e("TMS_SERVER", e.getLocalizedMessage());
                    }
                }
            }
        };
        handleRunnable(r);
    }

    /**
     * 上报最近的app usage info
     *
     * @param context            应用APP的上下文
     * @param pkgList            app usage串
     * @param data               未使用
     * @param apiCallback        回调
     */
    public static void reportData(Context context, String pkgList, String data, TmsToolsActionCallback apiCallback) {
        CS.log.d("RemindMessage", "------------------reportData--------------");
        // An empty pkgList does nothing at all, and the callback is never invoked in that case.
        if (!TextUtils.isEmpty(pkgList)) {
            CS.log.d("RemindMessage", "Server recent app usage info -> " + pkgList);
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // The previous record is read first, so each report appends to everything
                    // stored before; entries are concatenated with no merging of duplicates in
                    // this code.
                    String preStr = FileUtil.readRecordData("recent_app_usage_file", context);
                    UsageAppCollection rstUsageAppCollection = new UsageAppCollection();
                    if (!TextUtils.isEmpty(preStr)) {
                        CS.log.d("RemindMessage", "pre str not null");
                        UsageAppCollection preUsageAppCollection = Tson.fromJson(preStr, UsageAppCollection.class);
                        rstUsageAppCollection.data.addAll(preUsageAppCollection.data);
                    }
                    // The incoming string is parsed as the same JSON collection shape and trimmed
                    // by filterPackageInfo before its entries go after the previous ones.
                    UsageAppCollection currUsageAppCollection = Tson.fromJson(pkgList, UsageAppCollection.class);
                    currUsageAppCollection.filterPackageInfo();
                    rstUsageAppCollection.data.addAll(currUsageAppCollection.data);
                    String rstJson = Tson.toJson(rstUsageAppCollection);
                    CS.log.d("RemindMessage", "final rst json --> " + rstJson);
                    // The merged collection overwrites the record file, and only after that write
                    // does a non-null callback get onSuccess(true); a null callback is allowed.
                    FileUtil.saveRecordData("recent_app_usage_file", rstJson, context);
                    if (null != apiCallback) {
                        apiCallback.onSuccess(true);
                    }
                }
            };
            handleRunnable(r);
        }
    }

    /**
     * Uses the same name and hash key as getCreativeList but only requires a stored config with a
     * non-empty PID list; it checks no placement and never registers unknown callers.
     */
    private static boolean checkEnable(Context context, String packageName) {
        if (null != packageName) {
            String sha1 = PackageUtil.getSignWrap(context, packageName);
            packageName = PackageUtil.getPackageName(packageName);
            SdkAppConfig sdkAppConfig = DBManager.getInstance().getSdkAppConfigByPkgName(packageName, sha1);
            if (null != sdkAppConfig && !TextUtils.isEmpty(sdkAppConfig.getPidList())) {
                CS.log.v("TMS_SERVER", "Server ->  checkEnable : Enable !!!");
                return true;
            }
            // The not-enabled event is tracked only for a non-null package; a null package returns
            // false with just the log line.
            TmsActionData tmsActionData = new TmsActionData();
            tmsActionData.setAction(TmsActionData.ACTION_CHECK_NOT_ENABLE);
            tmsActionData.setSdkAppPkgName(packageName);
            Tracker.track(Tracker.TID.TMS_SDK_ACTION, tmsActionData.getBundle());
        }
        CS.log.v("TMS_SERVER", "Server ->  checkEnable : NOT Enable !!!");
        return false;
    }

    /**
     * A null Runnable is ignored. On the main looper the task goes to the shared pool so database
     * and network work never runs on the UI thread; on any other thread, including ones without a
     * looper, it runs synchronously and the caller waits for it.
     */
    private static void handleRunnable(Runnable r) {
        if (r == null) return;
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            TranssionPoolManager.getInstance().addTask(r);
        } else {
            r.run();
        }
    }

    /**
     * Converts stored app details into an AppItem in the initial download state and opens the
     * detail screen with it, marked as coming from this service.
     */
    private static void toDownloadDetail(Context context, AppDetailInfo appDetailInfo) {
        AppItem appItem = new AppItem();
        appItem.pkgName = appDetailInfo.getPkgName();
        appItem.appName = appDetailInfo.getTitle(); // 软件名称
        appItem.appIconUrl = appDetailInfo.getIcon().getUrl(); // 软件图标
        appItem.appVersionName = appDetailInfo.getVersionName();
        appItem.appVersionCode = appDetailInfo.getVersionCode();
        appItem.apkUrl = appDetailInfo.getDownloadUrl(); // 下载软件包地址
        // The local APK path is derived from the download URL by FileUtil.createApkDownloadPath.
        appItem.apkPath = FileUtil.createApkDownloadPath(context, appDetailInfo.getDownloadUrl()); // 本地地址
        appItem.apkSize = String.valueOf(appDetailInfo.getSize());
        // The size is kept twice: as text in apkSize and cast to int in allSize.
        appItem.allSize = (int) appDetailInfo.getSize();
        appItem.state = DownloadState.INITIAL.name();
        appItem.md5 = appDetailInfo.getMd5();
        // The type comes from the two-argument checkApkExist, which is given the package name
        // alone with no version code.
        appItem.type = PackageUtil.checkApkExist(context, appDetailInfo.getPkgName()) ? Constants.APK_TYPE_UPDATE : Constants.APK_TYPE_RECOMMEND;
        appItem.appId = appDetailInfo.getAppId();
        appItem.description = appDetailInfo.getDescription();

        appItem.imgUrl = getImgUrl(appDetailInfo);
        // Items opened from this path are always flagged for silent install.
        appItem.isSilentInstall = true;
        // 这只app的下载进度
        AppDownLoadTask downLoadTask = AppDownloadTaskManager.getInstance(context).queryByAppId(new AppDownLoadTask(), appItem.appId);
        if (null != downLoadTask) {
            appItem.downloadSize = (int) downLoadTask.finishedSize;
        }
        // The new-task flag lets this start from a non-activity context; the bundle carries the
        // item and the from-service flag under the UpdateConstants keys.
        Intent intent = new Intent(context, AppUpdateDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putParcelable(UpdateConstants.BUNDLE_KEY_ITEM_INFO, appItem);
        bundle.putBoolean(UpdateConstants.BUNDLE_KEY_FROM_TMS_SERVICE, true);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Returns the URL of the first image, or null when the details are null or hold no images.
     */
    private static String getImgUrl(AppDetailInfo appDetailInfo) {
        if (appDetailInfo != null && appDetailInfo.getImages() != null && appDetailInfo.getImages().size() > 0) {
            return appDetailInfo.getImages().get(0).getUrl();
        }
        return null;
    }

    /**
     * Starts the installed app by package name through PackageUtil.startApp; no detail screen is
     * shown.
     */
    private static void launchAppDetail(Context context, AppDetailInfo appDetailInfo) {
        PackageUtil.startApp(context, appDetailInfo.getPkgName());
    }
}
