/*
 * Exposes an AIDL binder through which client apps fetch cached ad creatives, report impressions
 * and clicks, and hand over recent app-usage data. Each binder method first checks on the binder
 * thread that the named package belongs to the caller. It then wraps the work in a Runnable for
 * handleRunnable, which runs it inline off the main thread and queues it to a pool on the main
 * thread. Creative requests are filtered from the local database by frequency, placement lists,
 * validity and gray windows, impression interval and install state. The result goes back as JSON
 * through a callback, after the caller is granted URI access to the cached images. Show and click
 * calls update database counters, hit tracker URLs and report to Tracker; clicks also open a
 * download page, the installed app, a deep link or a web view.
 */
package com.transsion.appupdate.tmsServer;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.android.tms.common.ITmsAidl;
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
import com.transsion.commonlib.model.PackageInfo;
import com.transsion.commonlib.model.UsageAppCollection;
import com.transsion.appupdate.utils.LimitCountUtil;
import com.transsion.core.CoreUtil;
import com.transsion.core.pool.TranssionPoolManager;
import com.transsion.json.Tson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TmsService extends Service {

    private static final String TAG = "TMS_SERVER";

    /**
     * Keeps database and network work off the main thread: on the main looper the task goes to the
     * shared pool and runs later, while on any other thread, such as a binder thread, it runs
     * inline, so the binder call returns only after the work is done. A null task is ignored.
     */
    private void handleRunnable(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            TranssionPoolManager.getInstance().addTask(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Only logs; the start mode returned is whatever the Service default gives.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CS.log.d(TAG, "Server-> 开始 onStartCommand ");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        CS.log.d(TAG, "Server->  onBind ...  ");
        // The client puts its package under "package_name"; when the extra is absent, sdkPkgName
        // is null and no bind event is reported.
        final String sdkPkgName = intent.getStringExtra("package_name");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The report is sent only while LimitCountUtil allows it under the key "TMS_BIND",
                // which caps how often bind events are tracked.
                if (null != sdkPkgName && !LimitCountUtil.isLimit(getApplicationContext(), "TMS_BIND", 20, 1440)) {
                    TmsActionData tmsActionData = new TmsActionData();
                    tmsActionData.setAction(TmsActionData.ACTION_BIND);
                    tmsActionData.setSdkAppPkgName(sdkPkgName);
                    Tracker.track(Tracker.TID.TMS_SDK_ACTION, tmsActionData.getBundle());
                }
            }
        };
        // onBind runs on the main thread, so handleRunnable moves this report to the pool instead
        // of running it inline.
        handleRunnable(runnable);
        // Every binding client gets the same stub instance, so all per-client checks rely on the
        // package arguments and the calling uid, not on which binding is used.
        return tmsInterface;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        CS.log.d(TAG, "Server-> 解绑定 onUnbind ");
        final String sdkPkgName = intent.getStringExtra("package_name");
        // Unlike onBind, this limit check and report run directly on the main thread, and a
        // missing package name is reported as null rather than skipped.
        if (!LimitCountUtil.isLimit(getApplicationContext(), "TMS_UNBIND", 20, 1440)) {
            TmsActionData tmsActionData = new TmsActionData();
            tmsActionData.setAction(TmsActionData.ACTION_UNBIND);
            tmsActionData.setSdkAppPkgName(sdkPkgName);
            Tracker.track(Tracker.TID.TMS_SDK_ACTION, tmsActionData.getBundle());
        }
        // The Service default returns false, so the system will not call onRebind for later
        // bindings.
        return super.onUnbind(intent);
    }

    /**
     * Binder implementation returned from onBind; its public methods run on binder threads and are
     * invoked by client processes, while the private helpers are called only from its own methods.
     */
    private ITmsAidl.Stub tmsInterface = new ITmsAidl.Stub() {
        /**
         * True when pkgName (plain or "<package>|<alias>") is a package of the binder's caller, so a
         * client acts only under its own name. Read on the binder thread, before any task is queued.
         */
        private boolean isCallerPackage(String pkgName) {
            String[] callerPackages = getPackageManager().getPackagesForUid(Binder.getCallingUid());
            return callerPackages != null && Arrays.asList(callerPackages).contains(PackageUtil.getPackageName(pkgName));
        }

        // Re-checks on the worker thread that the client is registered: the package, with any
        // "|alias" part stripped, plus its signature read by getSignWrap must map to a stored
        // config with a non-empty pid list. Failures are reported as ACTION_CHECK_NOT_ENABLE,
        // except that a null package returns false without a report.
        private boolean checkEnable(String pkgName) {
            pkgName = PackageUtil.getPackageName(pkgName);
            if (null != pkgName) {
                String sha1 = PackageUtil.getSignWrap(getApplicationContext(), pkgName);
                SdkAppConfig  sdkAppConfig = DBManager.getInstance().getSdkAppConfigByPkgName(pkgName,sha1);
                if (null != sdkAppConfig && !TextUtils.isEmpty(sdkAppConfig.getPidList())) {
                    CS.log.v(TAG, "Server ->  checkEnable : Enable !!!");
                    return true;
                } else {
                    TmsActionData tmsActionData = new TmsActionData();
                    tmsActionData.setAction(TmsActionData.ACTION_CHECK_NOT_ENABLE);
                    tmsActionData.setSdkAppPkgName(pkgName);
                    Tracker.track(Tracker.TID.TMS_SDK_ACTION, tmsActionData.getBundle());
                }
            }
            CS.log.v(TAG, "Server ->  checkEnable : NOT Enable !!!");
            return false;
        }

        @Override
        public boolean isEnable(String pkgName) {
            // Always answers true whatever the package. The real gating happens in checkEnable for
            // show and click calls and in the config and placement checks of getCreativeList.
            return true;
        }

        @Override
        public void getCreativeList(final String packageName, final String placementID, final int creativeType, final int count, final ITmsCreativesCallback callback) {
            // Drops any "|alias" suffix so lookups, URI grants and reports all use the bare
            // package name.
            final String pkgName = PackageUtil.getPackageName(packageName);
            CS.log.d(TAG, "Server->开始获取创意，placementID:" + placementID + ", creativeType:" + creativeType + ", count:" + count);
            // Must be computed here rather than inside the Runnable: Binder.getCallingUid only
            // names the client while the incoming call is in progress, and a pooled task would see
            // this process's own uid.
            final boolean fromCaller = isCallerPackage(pkgName);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // A foreign package is refused through the callback rather than by
                        // throwing, so the client always gets an answer.
                        if (!fromCaller) {
                            callback.onFail("NOT CALLER PACKAGE!!!");
                            return;
                        }
                        if (!TextUtils.isEmpty(pkgName)) {
                            String sha1 = PackageUtil.getSignWrap(getApplicationContext(), pkgName);
                            CS.log.v(TAG, "Server -> strKey :" + pkgName + sha1);
                            // Configs are keyed by package and signature, so the same package
                            // signed with another key finds no record.
                            SdkAppConfig sdkAppConfig = DBManager.getInstance().getSdkAppConfigByPkgName(pkgName, sha1);
                            /* 1. 根据包名+ cer签名值 查询是否是经过接入流程的SDK */
                            if (null == sdkAppConfig) {
                                CS.log.v(TAG, "Server ->  onBind : No record, get more info next network connect!!!");
                                // An unknown client is stored as a bare config carrying only its
                                // package and signature, so the record exists for later updates;
                                // this request still fails.
                                List<SdkAppConfig> sdkAppConfigList = new ArrayList<>(1);
                                SdkAppID sdkAppID = new SdkAppID(pkgName, sha1);
                                sdkAppConfig = new SdkAppConfig(sdkAppID);
                                sdkAppConfigList.add(sdkAppConfig);
                                DBManager.getInstance().saveOrUpdateSdkAppConfigList(sdkAppConfigList);
                                callback.onFail("sdkAppConfig NOT EXIST!!!");
                                CS.log.d(TAG, " sdkAppConfig NOT EXIST!!!");

                                TmsActionData tmsActionData = new TmsActionData();
                                tmsActionData.setAction(TmsActionData.ACTION_CHECK_NOT_ENABLE);
                                tmsActionData.setSdkAppPkgName(pkgName);
                                Tracker.track(Tracker.TID.TMS_SDK_ACTION, tmsActionData.getBundle());
                                return;
                            }
                            /* 2. 检查广告接入id */
                            if (TextUtils.isEmpty(sdkAppConfig.getPidList()) || 10 != placementID.length() || !sdkAppConfig.getPidList().contains(placementID)) {
                                // Reached when the pid list is empty, placementID is not exactly
                                // 10 characters, or placementID is not a substring of the stored
                                // pid list; for example "0123456789" passes against
                                // "0123456789,9876543210". A null placementID throws here and ends
                                // in the catch block's onFail.
                                callback.onFail("PID NOT EXIST!!!");
                                CS.log.d(TAG, " PID NOT EXIST!!!");

                                TmsActionData tmsActionData = new TmsActionData();
                                tmsActionData.setAction(TmsActionData.ACTION_CHECK_NOT_ENABLE);
                                tmsActionData.setSdkAppPkgName(pkgName);
                                Tracker.track(Tracker.TID.TMS_SDK_ACTION, tmsActionData.getBundle());
                                return;
                            }
                            /* 3. 筛选创意 */
                            List<CreativeInfo> creativeInfoList = DBManager.getInstance().getAllCachedCreativeInfo(creativeType);
                            // Creatives are scanned in the order the database returns them, and
                            // the first ones that pass every filter are kept until count is
                            // reached. Because the size test comes after the add, a count of 0 or
                            // less still returns the first passing creative.
                            List<CreativeInfo> filteredCreativeInfoList = new ArrayList<>();
                            if (creativeInfoList != null) {
                                for (CreativeInfo cfInfo : creativeInfoList) {
                                    int limit = cfInfo.getFrequencyLimitCount();
                                    /* 筛选频次 */
                                    if (0 != limit) {
                                        if (cfInfo.getFrequencyUsedTime() >= limit) {
                                            CS.log.v(TAG, cfInfo.getCreativeIndex().getCreativeID() + "-- FrequencyLimit :" + limit + "/" + cfInfo.getFrequencyUsedTime());
                                            continue;
                                        }
                                    }
                                    /* 筛选白黑名单 */
                                    String blackList = cfInfo.getBlacklist();
                                    // A non-empty blacklist takes precedence and the whitelist is
                                    // then ignored: the creative is dropped only if the blacklist
                                    // contains the placement. Without a blacklist, the whitelist
                                    // must be "all" in any case or contain the placement, and an
                                    // empty whitelist drops the creative.
                                    if (TextUtils.isEmpty(blackList)) {
                                        String whiteList = cfInfo.getWhitelist();
                                        if (TextUtils.isEmpty(whiteList) || (!whiteList.equalsIgnoreCase("all") && !whiteList.contains(placementID))) {
                                            CS.log.v(TAG, cfInfo.getCreativeIndex().getCreativeID() + "-- placementID :" + placementID + "/whitelist:" + whiteList);
                                            continue;
                                        }
                                    } else {
                                        if (blackList.contains(placementID)) {
                                            CS.log.v(TAG, cfInfo.getCreativeIndex().getCreativeID() + "-- placementID :" + placementID + "/blacklist:" + blackList);
                                            continue;
                                        }
                                    }
                                    /* 筛选有效时间 */
                                    long currentTime = System.currentTimeMillis();
                                    // Both window ends are exclusive millisecond timestamps, so a
                                    // creative whose start equals its end is never served.
                                    if (currentTime > cfInfo.getValidStartTime() && currentTime < cfInfo.getValidEndTime()) {
                                        /* 筛选灰度时间 */
                                        if (!cfInfo.getGrayStartTime().equals(cfInfo.getGrayEndTime()) && DateUtil.isInTimeRange(cfInfo.getGrayStartTime(), cfInfo.getGrayEndTime())) {
                                            // A creative is withheld while the current time falls
                                            // inside its gray window; identical start and end
                                            // strings mean there is no gray window, and the range
                                            // check is skipped.
                                            CS.log.v(TAG, cfInfo.getCreativeIndex().getCreativeID() + "-- GrayTime :" + currentTime + "/" + cfInfo.getGrayStartTime() + "/" + cfInfo.getGrayEndTime());
                                            continue;
                                        }
                                        // The configured impression interval is in seconds and
                                        // becomes milliseconds here; with 60 it is 60000, so a
                                        // creative shown 30 seconds ago is skipped. Math.abs also
                                        // treats a last-show time in the future as recent, and an
                                        // interval of 0 never skips anything.
                                        long updateTime = ConfigInfoManager.getInstance().getImpressionInterval() * 1000L;
                                        /* 筛选 展示时间间隔 */
                                        long lastShowTime = cfInfo.getLastShowTime();
                                        if (Math.abs(System.currentTimeMillis() - lastShowTime) < updateTime) {
                                            CS.log.v(TAG, cfInfo.getCreativeIndex().getCreativeID() + "-- LastShowTime :" + lastShowTime + ", < impression interval: " + updateTime);
                                            continue;
                                        }
                                        // Install creatives need an app id and package to be
                                        // usable, and are dropped when PackageUtil.checkApkExist
                                        // reports that app at that version code as already
                                        // present.
                                        if (Constants.CREATIVE_TYPE_INSTALL == cfInfo.getCreativeType()) {
                                            if (cfInfo.getAppId() <= 0 || TextUtils.isEmpty(cfInfo.getPkgName())) {
                                                CS.log.v(TAG, cfInfo.getCreativeIndex().getCreativeID() + "-- no find app detail info:" + cfInfo.getAppId());
                                                continue;
                                            }
                                            boolean isExist = PackageUtil.checkApkExist(getApplicationContext(), cfInfo.getPkgName(), cfInfo.getVersionCode());
                                            if (isExist) {
                                                CS.log.v(TAG, cfInfo.getCreativeIndex().getCreativeID() + "-- app is existed, " + cfInfo.getPkgName() + "/" + cfInfo.getVersionCode());
                                                continue;
                                            }
                                        }
                                        CS.log.v(TAG, cfInfo.getCreativeIndex().getCreativeID() + "-- Add List");
                                        filteredCreativeInfoList.add(cfInfo);
                                        if (filteredCreativeInfoList.size() >= count) {
                                            break;
                                        }
                                    } else {
                                        // Creatives outside their validity window are only logged
                                        // and never added.
                                        CS.log.v(TAG, cfInfo.getCreativeIndex().getCreativeID() + "-- ValidTime :" + currentTime + "/" + cfInfo.getValidStartTime() + "/" + cfInfo.getValidEndTime());
                                    }
                                }
                            }
                            /* 4. 上报创意 获取*/
                            if (filteredCreativeInfoList.size() > 0) {
                                // For each returned creative, the requesting package is granted
                                // access to the URI of every cached icon, logo, anonymous icon,
                                // image and screenshot, so it can load files owned by this app.
                                // The cached path string is parsed directly as the URI.
                                for (CreativeInfo info : filteredCreativeInfoList) {
                                    ImgInfo icon = info.getIcon();
                                    ImgInfo logo = info.getLogo();
                                    ImgInfo anonymousIcon = info.getAnonymousIcon();
                                    if (icon != null) {
                                        FileProviderUtil.grantUriPermission(CoreUtil.getContext(), Uri.parse(icon.getCachedFilePath()), pkgName);
                                    }
                                    if (logo != null) {
                                        FileProviderUtil.grantUriPermission(CoreUtil.getContext(), Uri.parse(logo.getCachedFilePath()), pkgName);
                                    }
                                    if (anonymousIcon != null) {
                                        FileProviderUtil.grantUriPermission(CoreUtil.getContext(), Uri.parse(anonymousIcon.getCachedFilePath()), pkgName);
                                    }
                                    List<ImgInfo> images = info.getImages();
                                    List<ImgInfo> screenshots = info.getScreenShot();
                                    if (images != null) {
                                        for (ImgInfo imgInfo : images) {
                                            FileProviderUtil.grantUriPermission(CoreUtil.getContext(), Uri.parse(imgInfo.getCachedFilePath()), pkgName);
                                        }
                                    }
                                    if (screenshots != null) {
                                        for (ImgInfo imgInfo : screenshots) {
                                            FileProviderUtil.grantUriPermission(CoreUtil.getContext(), Uri.parse(imgInfo.getCachedFilePath()), pkgName);
                                        }
                                    }

                                    /* 上传创意获取 */
                                    TmsGetCreativeActionData getCreativeActionData = new TmsGetCreativeActionData();
                                    getCreativeActionData.setAction(TmsActionData.ACTION_CREATIVE_GET);
                                    getCreativeActionData.setSdkAppPkgName(pkgName);
                                    getCreativeActionData.setCreativeId(info.getCreativeIndex().getCreativeID());
                                    getCreativeActionData.setPlacementId(placementID);
                                    // The reported count is the number the client asked for, not
                                    // how many creatives were returned, and one get event is sent
                                    // per returned creative.
                                    getCreativeActionData.setCount(count);

                                    Tracker.track(Tracker.TID.TMS_SDK_ACTION, getCreativeActionData.getBundle());
                                }
                            }
                            for (CreativeInfo info : filteredCreativeInfoList) {
                                CS.log.d(TAG, "响应： " + info.getCreativeIndex().getCreativeID() + " : " + Tson.toJson(info));
                            }
                            // An empty filtered list is still delivered through onSuccess as the
                            // JSON of an empty list, so onFail means rejection or error, never "no
                            // creatives".
                            CreativeListAidl creativeListAidl = new CreativeListAidl(filteredCreativeInfoList);
                            String creativeListJson = Tson.toJson(creativeListAidl);
                            callback.onSuccess(creativeListJson);

                        }

                    } catch (Exception e) {
                        // Any exception from lookups, filtering or onSuccess ends here as onFail.
                        // The nested try swallows a second failure, since calling a client that
                        // has died can throw as well.
                        try {
                            callback.onFail("Exception :" + e.toString());
                        } catch (Exception ignored) {
                        }
                    }
                }
            };

            // On a binder thread this runs inline, so the callback fires before getCreativeList
            // returns to the client.
            handleRunnable(runnable);

        }

        @Override
        public void onShow(final int creativeID, final String pkgName) {
            CS.log.d(TAG, "Server-> 显示onShow， creativeId:" + creativeID + ", pkgName:" + pkgName);
            // Calls naming a package that is not the caller's are dropped silently; there is no
            // callback to report the failure.
            if (!isCallerPackage(pkgName)) {
                return;
            }
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Only registered clients, those whose config has a pid list, can move the
                    // counters.
                    if (!checkEnable(pkgName)) {
                        return;
                    }
                    // 展示次数自增加
                    DBManager.getInstance().increaseCreativeUsedFrequency(creativeID, Constants.CREATIVE_FREQUENCY_TYPE_IMP);
                    // Recording the show time is what later makes getCreativeList withhold this
                    // creative until the impression interval has passed. Both updates use the raw
                    // id before the creative is looked up.
                    DBManager.getInstance().updateCreativeLastShowTimeById(creativeID);

                    CreativeInfo creativeInfo = DBManager.getInstance().getCreativeInfoById(creativeID);
                    if (creativeInfo != null) {
                        // 访问展示 impression tracker url
                        if (!TextUtils.isEmpty(creativeInfo.getImpressionTracker())) {
                            // The impression tracker is stored as a JSON array of URL strings, and
                            // each URL is requested through HttpTool.
                            List<String> impressionTrackerList = Tson.fromJson(creativeInfo.getImpressionTracker(), List.class);
                            for (String url : impressionTrackerList) {
                                CS.log.v(TAG, "onShow tracker -> " + url);
                                HttpTool.getTool().tracker(url);
                            }
                        }
                        /* sdk show 上报 */
                        TmsCreativeActionData creativeActionData = new TmsCreativeActionData();
                        // The report uses the id stored in the creative record, which matches
                        // creativeID because that is the key it was looked up by.
                        creativeActionData.setAction(TmsActionData.ACTION_CREATIVE_SHOW);
                        creativeActionData.setSdkAppPkgName(pkgName);
                        creativeActionData.setCreativeId(creativeInfo.getCreativeIndex().getCreativeID());
                        Tracker.track(Tracker.TID.TMS_SDK_ACTION, creativeActionData.getBundle());
                    }
                }
            };
            handleRunnable(runnable);

        }

        @Override
        public void onClick(final int creativeID, final String pkgName) {
            CS.log.d(TAG, "Server-> 点击onClick， creativeId:" + creativeID + ", pkgName:" + pkgName);
            if (!isCallerPackage(pkgName)) {
                return;
            }
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (!checkEnable(pkgName)) {
                        return;
                    }
                    CreativeInfo creativeInfo = DBManager.getInstance().getCreativeInfoById(creativeID);
                    if (creativeInfo != null) {
                        // For install creatives, an app that checkApkExist does not report at the
                        // listed version code opens the download detail page; otherwise the
                        // installed app is launched. If no detail record exists for the app id,
                        // nothing is opened, but the click is still counted and reported below.
                        if (Constants.CREATIVE_TYPE_INSTALL == creativeInfo.getCreativeType()) {
                            AppDetailInfo appDetailInfo = DBManager.getInstance().getAppDetailInfobyAppId(String.valueOf(creativeInfo.getAppId()));
                            if (appDetailInfo != null) {
                                if (!PackageUtil.checkApkExist(getApplicationContext(), appDetailInfo.getPkgName(), appDetailInfo.getVersionCode())) {
                                    // The stripped caller package is passed as the media package
                                    // so a resulting download can be attributed to the client that
                                    // showed the creative.
                                    toDownloadDetail(appDetailInfo, creativeID, PackageUtil.getPackageName(pkgName));
                                } else {
                                    launchAppDetail(appDetailInfo);
                                }
                            }
                        } else if (Constants.CREATIVE_TYPE_SHOW == creativeInfo.getCreativeType()) {

                            // Show creatives open a deep link, the click-through URL in a browser
                            // or SelfWebViewActivity, depending on the creative's open-browser
                            // setting. If starting that fails, the intent is rebuilt with
                            // "webView" mode so the in-app web view is tried instead.
                            Intent intent = ContantUtil.createIntent(getApplicationContext(), creativeInfo.getDeepLink(), creativeInfo.getClickThroughUrl(), creativeInfo.getOpenBrowser(), SelfWebViewActivity.class);
                            if (intent != null) {
                                try {
                                    // 传递cid和cv
                                    intent.putExtra("cid", creativeInfo.getCreativeIndex().getCreativeID());
                                    // The creative id and version go along as "cid" and "cv" so
                                    // the opened page can identify what was clicked.
                                    intent.putExtra("cv", creativeInfo.getCreativeIndex().getCreativeVersion());
                                    startActivity(intent);
                                } catch (Exception e) {
                                    CS.log.e(TAG, e.toString());
                                    try {
                                        intent = ContantUtil.createIntent(getApplicationContext(), creativeInfo.getDeepLink(), creativeInfo.getClickThroughUrl(), "webView", SelfWebViewActivity.class);
                                        intent.putExtra("cid", creativeInfo.getCreativeIndex().getCreativeID());
                                        intent.putExtra("cv", creativeInfo.getCreativeIndex().getCreativeVersion());
                                        startActivity(intent);
                                    } catch (Exception e1) {
                                        CS.log.e(TAG, e1.toString());
                                    }
                                }
                            }
                        }
                        // 更新点击次数
                        DBManager.getInstance().increaseCreativeUsedFrequency(creativeID, Constants.CREATIVE_FREQUENCY_TYPE_CLICK);

                        // 访问点击 click tracker url
                        if (!TextUtils.isEmpty(creativeInfo.getClickTracker())) {
                            // Click trackers use the same JSON-array-of-URLs format as impression
                            // trackers.
                            List<String> clickTrackerList = Tson.fromJson(creativeInfo.getClickTracker(), List.class);
                            for (String url : clickTrackerList) {
                                CS.log.v(TAG, "onClick tracker -> " + url);
                                HttpTool.getTool().tracker(url);
                            }
                        }

						/* sdk click上报 */
                        TmsCreativeActionData creativeActionData = new TmsCreativeActionData();
                        // The click is reported after navigation, counter update and trackers, so
                        // a failed launch is still counted as a click.
                        creativeActionData.setAction(TmsActionData.ACTION_CREATIVE_CLICK);
                        creativeActionData.setSdkAppPkgName(pkgName);
                        creativeActionData.setCreativeId(creativeInfo.getCreativeIndex().getCreativeID());
                        Tracker.track(Tracker.TID.TMS_SDK_ACTION, creativeActionData.getBundle());
                    } else {
                        try {
// 打开自身
                            Intent intent = new Intent(TmsService.this, AppUpdateActivity.class);
                            // NEW_TASK is needed because the activity is started from a Service
                            // context rather than an Activity; an unknown creative id leads to
                            // this app's own main screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e) {
                            CS.log.e(TAG, e.getLocalizedMessage());
                        }
                    }
                }
            };
            handleRunnable(runnable);

        }

        @Override
        public void reportData(final String pkgList, String data) {
            CS.log.d(TAG, "------------------reportData--------------");
            // An empty usage list is ignored; the data argument is not read.
            if (!TextUtils.isEmpty(pkgList)) {
                CS.log.d(TAG, "Server recent app usage info -> " + pkgList);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // The saved usage record is merged with the new report: earlier entries
                        // come first and the newly parsed, filtered entries are appended after
                        // them, then the whole set is written back.
                        String preRecentAppUsageStr = FileUtil.readRecordData("recent_app_usage_file", getApplicationContext());
                        UsageAppCollection rstUsageAppCollection = new UsageAppCollection();

                        if (!TextUtils.isEmpty(preRecentAppUsageStr)) {
                            CS.log.d(TAG, "pre str not null");
                            UsageAppCollection preUsageAppCollection = Tson.fromJson(preRecentAppUsageStr, UsageAppCollection.class);
                            rstUsageAppCollection.data.addAll(preUsageAppCollection.data);
                        }

                        UsageAppCollection currUsageAppCollection = Tson.fromJson(pkgList, UsageAppCollection.class);
                        // Only the incoming entries are passed through filterPackageInfo; entries
                        // from the saved file are carried over as they are.
                        currUsageAppCollection.filterPackageInfo();
                        rstUsageAppCollection.data.addAll(currUsageAppCollection.data);

                        // The merged list runs from oldest to newest, so when the fixed package
                        // appears several times, the last write, taken from the newest entry, is
                        // the value left in SCOOPER_LAST_OPEN_TIME.
                        for (PackageInfo info : rstUsageAppCollection.data) {
                            if (info.packageName.equals(Constants.SCOOPER_PKG_NAME)) {
                                FileUtil.saveRecordData(Constants.SCOOPER_LAST_OPEN_TIME, info.currentTime + "", getApplicationContext());
                            }
                        }

                        String rstStr = Tson.toJson(rstUsageAppCollection);
                        CS.log.d(TAG, "final rst json --> " + rstStr);
                        // The file is overwritten with the full merged JSON, so each later report
                        // reads back everything saved so far.
                        FileUtil.saveRecordData("recent_app_usage_file", rstStr, getApplicationContext());
                    }
                };
                handleRunnable(runnable);
            }
        }

        // Turns the stored app detail into the AppItem that the detail screen uses to start or
        // resume a download, tagged with the creative and the client package for attribution.
        private void toDownloadDetail(AppDetailInfo info, int creativeID, String mediaPkgName) {
            AppItem item = new AppItem();
            item.pkgName = info.getPkgName();
            item.appName = info.getTitle();
            item.appIconUrl = info.getIcon().getUrl();
            item.appVersionName = info.getVersionName();
            item.appVersionCode = info.getVersionCode();
            item.apkUrl = info.getDownloadUrl();
            // The local APK path is derived from the download URL, so the same URL maps to the
            // same file across clicks.
            item.apkPath = FileUtil.createApkDownloadPath(getApplicationContext(), info.getDownloadUrl());
            item.apkSize = String.valueOf(info.getSize());
            // The size is cast to int for allSize while apkSize keeps the full value as text.
            item.allSize = (int) info.getSize();
            item.state = DownloadState.INITIAL.name();
            item.md5 = info.getMd5();
            // Uses the two-argument checkApkExist: any installed version marks the item as an
            // update, and otherwise it is a recommendation.
            item.type = PackageUtil.checkApkExist(getApplicationContext(), info.getPkgName()) ? Constants.APK_TYPE_UPDATE : Constants.APK_TYPE_RECOMMEND;
            item.appId = info.getAppId();
            // 更新详情
            item.description = info.getDescription();
            // 导流位1图片
            item.imgUrl = getImgUrl(info);

            item.isSilentInstall = true;
            item.creativeID = creativeID;
            item.mediaPkgName = mediaPkgName;
            //下载进度时历史的缓存取出来
            AppDownLoadTask downLoadTask = AppDownloadTaskManager.getInstance(getApplicationContext()).queryByAppId(new AppDownLoadTask(), item.appId);
            if (null != downLoadTask) {
                item.downloadSize = (int) downLoadTask.finishedSize;
            }

            Intent intent = new Intent(getApplicationContext(), AppUpdateDetailActivity.class);
            // NEW_TASK is required because this runs from the service, not from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putParcelable(UpdateConstants.BUNDLE_KEY_ITEM_INFO, item);
            // Tells the detail activity that it was opened from a creative click, not from this
            // app's own lists.
            bundle.putBoolean(UpdateConstants.BUNDLE_KEY_FROM_TMS_SERVICE,true);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        private String getImgUrl(AppDetailInfo info) {
            // Uses the first image's URL as the item image, or null when there is no detail or the
            // image list is null or empty.
            return info != null && info.getImages() != null && info.getImages().size() > 0 ? info.getImages().get(0).getUrl() : null;
        }

        private void launchAppDetail(AppDetailInfo info) {
            // Despite the name, this starts the installed app itself through PackageUtil.startApp,
            // not a detail page.
            PackageUtil.startApp(TmsService.this, info.getPkgName());
        }

    };
}
