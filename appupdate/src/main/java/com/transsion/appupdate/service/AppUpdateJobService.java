/*
 * Runs the module's periodic background work as a JobScheduler job that reschedules itself after
 * each run. startJob starts AppUpdateService and schedules the first job; each onStartJob runs
 * updateJob synchronously, then schedules the next one with a minimum latency of INTERVAL and a
 * deadline of twice that. updateJob stops early if the stored service start time is under a minute
 * old or storage is low. Otherwise it runs, in a fixed order: privacy checks, the push service
 * start, daily active reporting, the pending-update notification, the OS download start, media
 * sync, once-a-day cleanup, awake bookkeeping and new-phone recommendation work.
 */
package com.transsion.appupdate.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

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
import com.transsion.common.bean.ImgInfo;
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

public class AppUpdateJobService extends JobService {
    /**
     * Both schedule calls use this ID, so each new schedule replaces any pending job with that ID
     * rather than adding another.
     */
    public static final int ENFORCE_JOB_ID = 555;
    /**
     * Period in ms: 3,600,000 (one hour) normally, 60,000 in test mode. startJob recomputes it
     * from the flag at call time; a process that only runs onStartJob uses the value computed at
     * class load.
     */
    private static long INTERVAL = CSLib.TEST_MODE ? 1 * 60 * 1000 : 60 * 60 * 1000L;

    public static void startJob(Context context) {
        INTERVAL = CSLib.TEST_MODE ? 1 * 60 * 1000 : 60 * 60 * 1000L;
        startService(context);
        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (js != null) {
            CS.log.d("TMS_APP", " ---> call startJob  AppUpdateJobService ...");
            // The first job has only a deadline of INTERVAL * 2 (7,200,000 ms normally) and no
            // minimum latency, so it can run as soon as any network is available; unlike the
            // follow-up jobs it is not persisted.
            js.schedule(new JobInfo.Builder(ENFORCE_JOB_ID, new ComponentName(context, AppUpdateJobService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setOverrideDeadline(INTERVAL * 2)
                    .build());
        }
    }

    private static void startService(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, AppUpdateService.class);
            IntentUtil.startService(context, intent);
        }
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        CS.log.d("TMS_APP", "===== onStartJob  AppUpdateJobService DEFAULT_INTERVAL->" + INTERVAL + " / " + CSLib.TEST_MODE);
        updateJob();

        JobScheduler js = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (js != null) {
            // Scheduling after the work is what makes the job periodic: the next run comes no
            // sooner than INTERVAL and no later than INTERVAL * 2 after this one, for example
            // between 1 h and 2 h normally, and setPersisted keeps it across a reboot.
            js.schedule(new JobInfo.Builder(ENFORCE_JOB_ID, new ComponentName(this, AppUpdateJobService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setOverrideDeadline(INTERVAL * 2)  // Make job run within twice the interval
                    .setPersisted(true)
                    .setMinimumLatency(INTERVAL)
                    .build());
        }
        // false tells the scheduler that all work finished inside this call, so no jobFinished
        // call follows; updateJob therefore runs on the main thread.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // false means an interrupted job is not retried; the next run comes from the schedule
        // already made in onStartJob.
        return false;
    }

    private void updateJob() {
        long serviceLastStartTime = SpUtil.getSP().getLong("app_update_service_last_start_time", 0L);
        long currentTime = System.currentTimeMillis();
        // A missing stored time reads as 0, which never triggers this skip.
        if (currentTime - serviceLastStartTime < 60 * 1000L) {  //service 和 job 执行的间隔小于一分钟 就跳过
            CS.log.d("TMS_APP", "UpdateJob terminate: AppUpdateService execute at 1 min before");
            return;
        }

        CS.log.v("TMS_APP", "-----------------------------  UpdateJob: START !!!  ---------------------------");
        CS.log.v("TMS_APP", "--------  UpdateJob: storage Check!!!");
        // Low free storage ends the run before any later step, but the job keeps recurring because
        // onStartJob reschedules regardless.
        if (StorageUtils.isLessThanUsagePercent(Constants.LEAST_REMAIN_MEMORY_PERCENT)) {
            CS.log.d("TMS_APP", "UpdateJob: storage Check STOP !!!");
            return;
        }
        //检查隐私政策相关
        if (CSLib.GDPR_OPEN)
            checkPrivacyPolicy();
        // The steps below run one after another on this thread; the push and OS download starts
        // swallow their own exceptions, so a failure there does not stop later steps.
        startPushService(CoreUtil.getContext());
        reportDailyActive();
        checkAppUpdateDownloadTask(CoreUtil.getContext());
        if (CSLib.OS_UPDATE) {
            startOSDownLoadService(CoreUtil.getContext());
        }
        CS.log.v("TMS_APP", "--------  UpdateJob: syncMedia !!!");
        MediaManager.getInstance().syncMedia();
        CS.log.v("TMS_APP", "--------   UpdateJob: FREQUENCY_RESET !!!");
        // Frequency reset and detail cleanup are gated by DateUtil.isSameDay with their own key,
        // separate from the key used for the daily active report.
        if (!DateUtil.isSameDay("FREQUENCY_RESET")) {
            CS.log.v("TMS_APP", "is not same day, reset Frequency & AppDetail!!!");
            DBManager.getInstance().resetCreativeUsedFrequency();
            clearInvalidAppDetailInfo();
        }
        CS.log.v("TMS_APP", "--------    UpdateJob: Tracker !!!");
        CS.log.v("TMS_APP", "--------  UpdateJob: Awake !!!");
        awakeSDKApps();
        CS.log.v("TMS_APP", "-------- UpdateJob: NewPhoneRecommend job !!!");
        NewPhoneRecommendManager.backgroundWork();
        CS.log.v("TMS_APP", "-----------------------------  UpdateJob: END !!!  ---------------------------");
    }

    /**
     * Builds one download task per invalid app detail record and sends the list to DataSyncService
     * with the job-service delete value, then removes the invalid records from the database.
     */
    private void clearInvalidAppDetailInfo() {
        List<AppDetailInfo> appDetailList = DBManager.getInstance().getInvalidAppDetailList();
        if (appDetailList != null && !appDetailList.isEmpty()) {
            List<AppDownLoadTask> taskList = new ArrayList<>();
            for (AppDetailInfo appInfo : appDetailList) {
                if (appInfo != null) {
                    // The path is derived from the download URL, the state is INITIAL and the type
                    // is recommend; getImgUrl supplies the first image URL or null.
                    AppDownLoadTask task = new AppDownLoadTask(appInfo.getDownloadUrl(), appInfo.getMd5(),
                            appInfo.getSize(),
                            FileUtil.createApkDownloadPath(CoreUtil.getContext(), appInfo.getDownloadUrl()),
                            DownloadState.INITIAL, appInfo.getPkgName(), appInfo.getIcon().getUrl(),
                            appInfo.getTitle(), appInfo.getAppId(),
                            true, appInfo.getVersionName(), appInfo.getVersionCode(), Constants.APK_TYPE_RECOMMEND,
                             appInfo.getDescription(), getImgUrl(appInfo));
                    taskList.add(task);
                }

            }
            if (!taskList.isEmpty()) {
                AppDownloadTaskData taskData = new AppDownloadTaskData();
                taskData.setTaskList(taskList);
                // The whole list is serialized with Tson into a single string extra.
                String taskDataJson = Tson.toJson(taskData);

                Context context = CoreUtil.getContext();
                Intent intent = new Intent(context, DataSyncService.class);
                intent.putExtra(Constants.DATA_SYNC_KEY_MEDIA, Constants.DATA_SYNC_VALUE_JOB_SERVICE_DELETE);
                intent.putExtra(Constants.DATA_SYNC_KEY_TASK_LIST, taskDataJson);
                // startService can throw, for example when background service starts are
                // restricted; the error is only logged and the records are still cleared below.
                try {
                    context.startService(intent);
                } catch (Exception e) {
                    CS.log.e("TMS_APP", e.getMessage());
                }
            }
        }

        // This runs whether or not any records were found or a service start was attempted.
        DBManager.getInstance().clearInvalidAppDetail();
    }

    /**
     * Stamps the first run time into the record state file once, when it is missing or
     * non-positive, then has PrivacyPolicyUtil reset report state based on the current agreement.
     */
    private void checkPrivacyPolicy() {
        RecordStateData recordStateData = FileUtil.readRecordStateData(CoreUtil.getContext());
        if (recordStateData == null) {
            recordStateData = new RecordStateData();
        }
        if (recordStateData.getInitTime() <= 0) {
            recordStateData.setInitTime(System.currentTimeMillis());
            FileUtil.saveRecordStateData(CoreUtil.getContext(), recordStateData);
        }
        PrivacyPolicyUtil.resetReportStateByPrivacyPolicy();
    }

    /**
     * Also called from PresenterReceiverAdapter. The service is started by class name only when
     * OSDownLoadStateUtil reports true, and any exception is discarded.
     */
    public static void startOSDownLoadService(Context context) {
        try {
            boolean state = OSDownLoadStateUtil.getState(context);
            CS.log.v("TMS_OS_UPDATE", "开启" + state);
            if (state) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(context.getPackageName(), "com.transsion.osupdate.service.OSDownLoadService"));
                IntentUtil.startService(context, intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts a push service in this package by class name, passing the source, log flag and
     * debug-server flag as extras; failures are swallowed.
     */
    private void startPushService(Context ctx) {
        try {
            Intent intent = new Intent();
            intent.putExtra("source", Constants.SOURCE_APPUPDATE_JOBSERVICE);
            intent.putExtra("IS_LOG_OPEN", CS.DEBUG_LOG);
            intent.putExtra("IS_DEBUG_SERVER", CSLib.SERVE_DEBUG);
            intent.setComponent(new ComponentName(ctx.getPackageName(), "com.android.hundsup.PushService"));
            IntentUtil.startService(ctx, intent);
        } catch (Exception e) {
        }
    }

    //Awake Module
    private void awakeSDKApps() {
        // Only configs with a non-zero awake interval in hours are checked. A config qualifies
        // when now lies inside its start/end date range and more than that many hours have passed
        // since its last awake time; for example, an interval of 2 gives 7,200,000 ms. Because of
        // Math.abs, a last time set in the future also counts as elapsed.
        List<SdkAppConfig> sdkAppConfigList = DBManager.getInstance().getAllSdkAppConfig();
        List<SdkAppConfig> updateSdkAppConfigList = new ArrayList<>();
        if (null != sdkAppConfigList && sdkAppConfigList.size() > 0) {
            for (SdkAppConfig sdkAppConfig : sdkAppConfigList) {
                if (0 != sdkAppConfig.getAwakeInterval()) {
                    long curTime = System.currentTimeMillis();
                    CS.log.v("TMS_APP", "AwakeLastTime : " + sdkAppConfig.getAwakeLastTime());
                    CS.log.v("TMS_APP", "AwakeUpdateTime : " + Math.abs(System.currentTimeMillis() - sdkAppConfig.getAwakeLastTime()));
                    CS.log.v("TMS_APP", "AwakeIntervalTime : " + sdkAppConfig.getAwakeInterval() * 60 * 60 * 1000);
                    //Frequency Time Range
                    if (curTime >= sdkAppConfig.getAwakeStartDateRange() && curTime <= sdkAppConfig.getaWakeEndDateRange() && Math.abs(System.currentTimeMillis() - sdkAppConfig.getAwakeLastTime()) > sdkAppConfig.getAwakeInterval() * 60 * 60 * 1000) {
                        // Only the last awake time changes here, and only the configs that
                        // qualified are written back, in one batch.
                        sdkAppConfig.setAwakeLastTime(System.currentTimeMillis());
                        updateSdkAppConfigList.add(sdkAppConfig);
                    }
                }
            }
            if (updateSdkAppConfigList.size() > 0) {
                DBManager.getInstance().saveOrUpdateSdkAppConfigList(updateSdkAppConfigList);
            }
        }
    }

    private void checkAppUpdateDownloadTask(Context context) {
        if (context == null)
            return;

        // Skips when the stored enter time is within the last 24 hours (86,400,000 ms); a missing
        // value reads as 0 and lets the check run.
        long lastEnterTime = SpUtil.getSP().getLong("LAST_ENTER_APP_UPDATE_TIME", 0);
        if (System.currentTimeMillis() - lastEnterTime <= 24 * 60 * 60 * 1000) {
            return;
        }

        int downloadFinishAmount = 0;
        List<AppDownLoadTask> taskList = AppDownloadTaskManager.getInstance(context)
                .getAllDownloadTask(AppDownLoadTask.obtain());
        if (taskList != null) {
            for (AppDownLoadTask appDownLoadTask : taskList) {
                if (appDownLoadTask != null) {
                    // Every update-type task counts whatever its state, while a recommend task
                    // counts only when downloading, paused or waiting; other types are ignored.
                    // For example, two update tasks plus one paused recommend task give 3.
                    switch (appDownLoadTask.apkType) {
                        case Constants.APK_TYPE_UPDATE:
                            downloadFinishAmount++;
                            break;
                        case Constants.APK_TYPE_RECOMMEND:
                            if (appDownLoadTask.downloadState == DownloadState.DOWNLOADING
                                    || appDownLoadTask.downloadState == DownloadState.PAUSE
                                    || appDownLoadTask.downloadState == DownloadState.WAITING) {
                                downloadFinishAmount++;
                            }
                            break;
                    }
                }
            }
        }

        if (downloadFinishAmount > 0) {
            sendNotification(context, downloadFinishAmount);
        }
    }

    /**
     * The count fills the title's format argument, and every run posts under the same fixed
     * notification ID.
     */
    private void sendNotification(Context context, int downloadFinishAmount) {
        if (context == null || downloadFinishAmount <= 0)
            return;

        CS.log.d("TMS_APP", "send app update notification");
        String title = context.getString(R.string.notification_app_update_title, downloadFinishAmount);
        String content = context.getString(R.string.notification_app_update_content);
        NotifyUtils.sendNormalNotification(context, title, content, Constants.APP_UPDATE_NOTIFICATION_ID);
    }

    private void reportDailyActive() {
        // Tracks the daily active event when DateUtil.isSameDay reports a new day for the TMS key.
        if (!DateUtil.isSameDay("TMS")) {
            Tracker.track(Tracker.TID.TMS_ACTIVE, null);
        }
    }

    /**
     * Returns the URL of the first image only, or null when the details or the image list are
     * absent or empty.
     */
    private String getImgUrl(AppDetailInfo appDetailInfo) {
        String url = null;
        if (appDetailInfo != null) {
            List<ImgInfo> imgInfoList = appDetailInfo.getImages();
            if (imgInfoList != null && imgInfoList.size() > 0) {
                ImgInfo imgInfo = imgInfoList.get(0);
                url = imgInfo.getUrl();
            }
        }
        return url;
    }

}
