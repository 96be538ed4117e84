/*
 * Runs a chain of periodic background jobs each time the service is started, and offers no
 * binding. onStartCommand stamps the start time, then updateJob runs its steps in a fixed order on
 * the calling thread. A low-storage check comes first. Then, if each step's own condition holds:
 * privacy setup, push and OS-update service starts, a daily report, the update notification, media
 * sync, a once-a-day reset and cleanup, SDK app awake bookkeeping, and the new-phone
 * recommendation work. State is shared through SpUtil preferences and DBManager tables.
 */
package com.transsion.appupdate.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.transsion.appupdate.R;
import com.transsion.appupdate.Tracker;
import com.transsion.appupdate.database.DBManager;
import com.transsion.appupdate.download.AppDownloadTaskManager;
import com.transsion.appupdate.download.DownloadState;
import com.transsion.appupdate.download.task.AppDownLoadTask;
import com.transsion.appupdate.entity.AppDownloadTaskData;
import com.transsion.appupdate.media.MediaManager;
import com.transsion.appupdate.reportBean.RecordStateData;
import com.transsion.appupdate.utils.Constants;
import com.transsion.appupdate.utils.DateUtil;
import com.transsion.appupdate.utils.FileUtil;
import com.transsion.appupdate.utils.NotifyUtils;
import com.transsion.appupdate.utils.PrivacyPolicyUtil;
import com.transsion.appupdate.utils.StorageUtils;
import com.transsion.common.bean.AppDetailInfo;
import com.transsion.common.bean.SdkAppConfig;
import com.transsion.common.log.CS;
import com.transsion.common.utils.IntentUtil;
import com.transsion.commonlib.config.CSLib;
import com.transsion.commonlib.util.SpUtil;
import com.transsion.core.CoreUtil;
import com.transsion.json.Tson;
import com.transsion.newphonerecommend.NewPhoneRecommendManager;
import com.transsion.osupdate.util.OSDownLoadStateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * AppUpdateService
 *
 */
public class AppUpdateService extends Service {

    private static final String TAG = "TMS_APP";

    /**
     * Key passed to DateUtil.isSameDay for the daily frequency reset; the daily active report
     * passes TMS instead, so the two checks use separate keys.
     */
    private static final String FREQUENCY_RESET = "FREQUENCY_RESET";

    private static final String TMS = "TMS";

    /**
     * Preference key holding the epoch milliseconds of the latest onStartCommand call.
     */
    private static final String APP_UPDATE_SERVICE_LAST_START_TIME = "app_update_service_last_start_time";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The timestamp is written before any check, so it is recorded even when the storage check
        // stops the job early.
        recordLastStartTime();
        updateJob();
        // The whole job has already finished here; the restart behaviour comes from the default
        // Service return value.
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service only works through startService calls.
        return null;
    }

    /**
     * 记录应用调度启动服务时间
     */
    private void recordLastStartTime() {
        SpUtil.getSP().putLong(APP_UPDATE_SERVICE_LAST_START_TIME, System.currentTimeMillis());
    }

    /**
     * 应用调度工作处理
     */
    private void updateJob() {

        CS.log.v(TAG, "-----------------------------  UpdateService: START !!!  ---------------------------");
        CS.log.v(TAG, "--------  UpdateService: storage Check!!!");
        // This gate runs first, so below 5% free space nothing else runs, including media sync and
        // the daily reset.
        if (StorageUtils.isLessThanUsagePercent(Constants.LEAST_REMAIN_MEMORY_PERCENT)) {
            // 剩余空间少于5% ，则直接停止。
            CS.log.d(TAG, "UpdateService: storage Check STOP !!!");
            return;
        }

        // GDPR
        if (CSLib.GDPR_OPEN) {
            // Runs before the push service and the daily report, so the privacy state is settled
            // before anything is reported.
            checkPrivacyPolicy();
        }
        // 启动Push服务
        startPushService(CoreUtil.getContext());

        // 每日活跃上报
        reportDailyActive();

        // 应用更新下载任务检测
        checkAppUpdateDownloadTask(CoreUtil.getContext());
        // The OS update service is considered only when this build flag is on; the service start
        // also needs OSDownLoadStateUtil to report true.
        if (CSLib.OS_UPDATE) {
            // 系统升级更新
            startOSDownLoadService(CoreUtil.getContext());
        }
        CS.log.v(TAG, "--------  UpdateService: syncMedia !!!");
        // 媒体同步
        MediaManager.getInstance().syncMedia();

        CS.log.v(TAG, "--------   UpdateService: FREQUENCY_RESET !!!");
        // 跨天时重置Frequency
        if (!DateUtil.isSameDay(FREQUENCY_RESET)) {
            CS.log.v(TAG, "is not same day, reset Frequency & AppDetail!!!");
            // The creative frequency reset and the invalid AppDetailInfo cleanup both run only on
            // the first job of a new day for the FREQUENCY_RESET key.
            DBManager.getInstance().resetCreativeUsedFrequency();
            // 清除AppDetailInfo表中的无效数据
            clearInvalidAppDetailInfo();
        }
        CS.log.v(TAG, "--------    UpdateService: Tracker !!!");
        CS.log.v(TAG, "--------  UpdateService: Awake !!!");
        // SDK App唤醒
        awakeSDKApps();
        CS.log.v(TAG, "-------- UpdateService: NewPhoneRecommend job !!!");
        // Runs last, after the SDK awake bookkeeping has been saved.
        NewPhoneRecommendManager.backgroundWork();
        CS.log.v(TAG, "-----------------------------  UpdateService: END !!!  ---------------------------");
    }

    /**
     * Turns each invalid AppDetailInfo into an AppDownLoadTask, hands the list to DataSyncService
     * as JSON, then clears the invalid rows. Null entries are skipped.
     */
    private void clearInvalidAppDetailInfo() {
        List<AppDetailInfo> invalidAppDetailList = DBManager.getInstance().getInvalidAppDetailList();
        if (invalidAppDetailList != null && !invalidAppDetailList.isEmpty()) {
            List<AppDownLoadTask> invalidTaskList = new ArrayList<>();
            for (AppDetailInfo info : invalidAppDetailList) {
                if (info != null) {
                    // Each task gets a path built from its download URL, state INITIAL, type
                    // APK_TYPE_RECOMMEND and the first image URL from getImgUrl, which may be
                    // null.
                    AppDownLoadTask task = new AppDownLoadTask(info.getDownloadUrl(),
                            info.getMd5(),
                            info.getSize(),
                            FileUtil.createApkDownloadPath(CoreUtil.getContext(), info.getDownloadUrl()),
                            DownloadState.INITIAL,
                            info.getPkgName(),
                            info.getIcon().getUrl(),
                            info.getTitle(),
                            info.getAppId(),
                            true,
                            info.getVersionName(),
                            info.getVersionCode(),
                            Constants.APK_TYPE_RECOMMEND,
                            info.getDescription(),
                            getImgUrl(info));
                    invalidTaskList.add(task);
                }
            }
            if (!invalidTaskList.isEmpty()) {
                AppDownloadTaskData data = new AppDownloadTaskData();
                data.setTaskList(invalidTaskList);
                // The wrapper object, not the bare list, is serialized, so the JSON holds the list
                // inside AppDownloadTaskData.
                String jsonData = Tson.toJson(data);
                Context context = CoreUtil.getContext();
                Intent intent = new Intent(context, DataSyncService.class);
                // DataSyncService reads the action from DATA_SYNC_KEY_MEDIA and the serialized
                // tasks from DATA_SYNC_KEY_TASK_LIST.
                intent.putExtra(Constants.DATA_SYNC_KEY_MEDIA, Constants.DATA_SYNC_VALUE_JOB_SERVICE_DELETE);
                intent.putExtra(Constants.DATA_SYNC_KEY_TASK_LIST, jsonData);
                try {
                    // A failed service start is only logged; the rows below are still cleared.
                    context.startService(intent);
                } catch (Exception e) {
                    CS.log.e(TAG, e.getMessage());
                }
            }
        }
        // Always runs, even when the list was null or empty or DataSyncService did not start.
        DBManager.getInstance().clearInvalidAppDetail();
    }

    /**
     * GDPR mode check
     */
    private void checkPrivacyPolicy() {
        // When nothing is stored, a new RecordStateData stands in, and it is saved only if its
        // init time is not positive.
        RecordStateData recordStateData = FileUtil.readRecordStateData(CoreUtil.getContext());
        if (recordStateData == null) {
            recordStateData = new RecordStateData();
        }
        // The init time is written only once; later runs see a positive value and keep the first
        // timestamp.
        if (recordStateData.getInitTime() <= 0) {
            recordStateData.setInitTime(System.currentTimeMillis());
            FileUtil.saveRecordStateData(CoreUtil.getContext(), recordStateData);
        }
        // 根据隐私政策重置上报状态
        PrivacyPolicyUtil.resetReportStateByPrivacyPolicy();

    }

    /**
     *  系统升级更新服务启动
     * @param context
     */
    public static void startOSDownLoadService(Context context) {
        try {
            // Any exception, including one from the state lookup, is swallowed by the catch, and
            // no service is started.
            boolean state = OSDownLoadStateUtil.getState(context);
            CS.log.v("TMS_OS_UPDATE", "开启" + state + "");
            if (state) {
                Intent intent = new Intent();
                // The component is resolved by class name inside this app's own package.
                intent.setComponent(new ComponentName(context.getPackageName(), "com.transsion.osupdate.service.OSDownLoadService"));
                IntentUtil.startService(context, intent);
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * 启动 PushService
     * @param ctx
     */
    private void startPushService(Context ctx) {
        try {
            Intent intent = new Intent();
            // The push service receives the caller source plus the current log and debug-server
            // flags on every start.
            intent.putExtra("source", Constants.SOURCE_APPUPDATE_SERVICE);
            intent.putExtra("IS_LOG_OPEN", CS.DEBUG_LOG);
            intent.putExtra("IS_DEBUG_SERVER", CSLib.SERVE_DEBUG);
            intent.setComponent(new ComponentName(ctx.getPackageName(), "com.android.hundsup.PushService"));
            IntentUtil.startService(ctx, intent);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * SDK App唤醒
     */
    private void awakeSDKApps() {
        // Selection only stamps AwakeLastTime and persists it; no other action on the selected
        // configs happens in this method.
        List<SdkAppConfig> sdkAppConfigList = DBManager.getInstance().getAllSdkAppConfig();
        List<SdkAppConfig> awakeSdkAppConfigList = new ArrayList<>();
        if (null != sdkAppConfigList && sdkAppConfigList.size() > 0) {
            for (SdkAppConfig config : sdkAppConfigList) {
                // 判断是否开启开关
                if (0 != config.getAwakeInterval()) {
                    long curTime = System.currentTimeMillis();
                    CS.log.v(TAG, "AwakeLastTime : " + config.getAwakeLastTime());
                    CS.log.v(TAG, "AwakeUpdateTime : " + Math.abs(System.currentTimeMillis() - config.getAwakeLastTime()));
                    CS.log.v(TAG, "AwakeIntervalTime : " + config.getAwakeInterval() * 60 * 60 * 1000);

                    // 检测当前时间是否在下发区间内 以及 当前时间距离上次拉去时间是否已经大于设定间隔
                    if ((curTime >= config.getAwakeStartDateRange()) && (curTime <= config.getaWakeEndDateRange()) && Math.abs(System.currentTimeMillis() - config.getAwakeLastTime()) > config.getAwakeInterval() * 60 * 60 * 1000) {
                        // 更新awake 上次执行时间
                        config.setAwakeLastTime(System.currentTimeMillis());

                        // 添加到待唤醒list
                        awakeSdkAppConfigList.add(config);
                    }
                }
            }
            if (awakeSdkAppConfigList.size() > 0) {
                // Only the configs that were due are written back; nothing is saved when none
                // were.
                DBManager.getInstance().saveOrUpdateSdkAppConfigList(awakeSdkAppConfigList);
            }
        }
    }

    /**
     * Notifies at most when LAST_ENTER_APP_UPDATE_TIME is more than 24 hours (86,400,000 ms) old.
     * The default of 0 means the check goes ahead.
     */
    private void checkAppUpdateDownloadTask(Context context) {
        if (context == null) {
            return;
        }
        long lastEnterAppUpdateTime = SpUtil.getSP().getLong("LAST_ENTER_APP_UPDATE_TIME", 0L);
        long intervalTime = 24 * 60 * 60 * 1000L;
        long currentTime = System.currentTimeMillis();
        // Example: a last entry 30 hours ago gives 108,000,000 ms, more than 86,400,000, so
        // counting goes ahead; at 20 hours (72,000,000 ms) the method returns.
        if (currentTime - lastEnterAppUpdateTime <= intervalTime) {
            return;
        }
        int appAmount = 0;
        List<AppDownLoadTask> taskList = AppDownloadTaskManager.getInstance(context).getAllDownloadTask(AppDownLoadTask.obtain());
        if (taskList != null) {
            for (AppDownLoadTask task : taskList) {
                if (task == null) {
                    continue;
                }
                // Type 1 tasks count in any state. Type 2 tasks count only while downloading,
                // paused or waiting.
                switch (task.apkType) {
                    case Constants.APK_TYPE_UPDATE:
                        appAmount++;
                        break;
                    case Constants.APK_TYPE_RECOMMEND:
                        if (task.downloadState == DownloadState.DOWNLOADING
                                || task.downloadState == DownloadState.PAUSE
                                || task.downloadState == DownloadState.WAITING) {
                            appAmount++;
                        }
                        break;
                }
            }
        }
        // Example: one update task, one recommend task in PAUSE and one finished recommend task
        // give appAmount 2, so the notification shows 2.
        if (appAmount > 0) {
            sendNotification(context, appAmount);
        }
    }

    /**
     * Repeats the context and count checks so a direct call with zero or null sends nothing.
     */
    private void sendNotification(Context context, int appAmount) {
        if (context != null && appAmount > 0) {
            CS.log.d(TAG, "send app update notification");
            // The title string is formatted with the count; the content text is fixed.
            String title = context.getString(R.string.notification_app_update_title, appAmount);
            String text = context.getString(R.string.notification_app_update_content);
            // Every call uses the same notification id constant.
            NotifyUtils.sendNormalNotification(context, title, text, Constants.APP_UPDATE_NOTIFICATION_ID);
        }
    }

    private void reportDailyActive() {
        // 每日活跃上报
        if (!DateUtil.isSameDay(TMS)) {
            // Tracked on the first run of a new day for the TMS key; null is passed as the extra
            // data.
            Tracker.track(Tracker.TID.TMS_ACTIVE, null);
        }
    }

    /**
     * Returns the first image's URL, or null when there are no images.
     */
    private String getImgUrl(AppDetailInfo info) {
        if (info != null && info.getImages() != null && info.getImages().size() > 0) {
            // Only the first image is used; any later ones are ignored.
            return info.getImages().get(0).getUrl();
        }

        return null;
    }

}
