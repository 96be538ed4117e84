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

/**
 * description：APP更新服务 JobService
 */
public class AppUpdateJobService extends JobService {

    // Job id
    public static final int ENFORCE_JOB_ID = 555;
    // 最小延迟时间(用于app第一次安装后，延迟多久执行)
    public static final long MINIMUM_LATENCY_TIME = 15 * 1000;

    /**
     * Period between runs: 60,000 ms in test mode, 3,600,000 ms (one hour) otherwise.
     */
    private static long INTERVAL = CSLib.TEST_MODE ? 60 * 1000 : 60 * 60 * 1000;

    /**
     * start job
     *
     * @param context context
     */
    public static void startJob(Context context) {
        // The static initializer reads CSLib.TEST_MODE only once, so it is read again here to pick
        // up the current mode before scheduling.
        INTERVAL = CSLib.TEST_MODE ? 60 * 1000 : 60 * 60 * 1000;
        //获取JobScheduler实例
        JobScheduler jobScheduler = (JobScheduler) context
                .getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // With no JobScheduler, nothing is scheduled and the periodic chain never starts.
        if (jobScheduler != null) {
            CS.log.d("TMS_APP", " ---> call startJob  AppUpdateJobService ...");
            //构建Service组件
            ComponentName componentName =
                    new ComponentName(context, AppUpdateJobService.class);
            //设置参数和条件
            JobInfo jobInfo = new JobInfo.Builder(ENFORCE_JOB_ID, componentName)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)//有任意网络时触发
                    // 设置超时时间，当超过这个时间之后，一定会被调用
                    .setOverrideDeadline(INTERVAL * 2)
                    .setPersisted(true)
                    // 设置最小延迟时间
                    .setMinimumLatency(MINIMUM_LATENCY_TIME)
                    .build();
            //调度
            jobScheduler.schedule(jobInfo);
        }
    }

    /**
     * Executing Job
     *
     * @param params ack param
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        // Every run does the work first and then schedules the next run itself, so the chain
        // continues only while onStartJob keeps being reached.
        CS.log.d("TMS_APP", "===== onStartJob  AppUpdateJobService DEFAULT_INTERVAL->" + INTERVAL + " / " + CSLib.TEST_MODE);
        // The work runs synchronously, so the next run is scheduled only after it returns.
        UpdateJob();

        JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            ComponentName componentName = new ComponentName(this, AppUpdateJobService.class);
            // The next run waits at least INTERVAL and is forced by INTERVAL * 2 even without
            // network, e.g. between one and two hours apart. Only startJob uses the 15 s first
            // delay. Reusing ENFORCE_JOB_ID replaces any pending entry rather than adding a second
            // one.
            JobInfo.Builder builder = new JobInfo.Builder(ENFORCE_JOB_ID, componentName)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setOverrideDeadline(INTERVAL * 2)
                    .setPersisted(true)
                    .setMinimumLatency(INTERVAL);

            JobInfo jobInfo = builder.build();
            scheduler.schedule(jobInfo);
        }
        // All work has already finished, so false ends the job without a later jobFinished call.
        return false;
    }

    /**
     * 任务被取消调用
     *
     * @param params
     * @return false for finish current job; true for reSchedule current job.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        // No retry is requested; the next run was already scheduled in onStartJob.
        return false;
    }

    /**
     * Each step runs in this order on one thread. A failed storage check skips every step, but the
     * next run is still scheduled.
     */
    private void UpdateJob() {
        CS.log.v("TMS_APP", "-----------------------------  UpdateJob: START !!!  ---------------------------");

        CS.log.v("TMS_APP", "--------  UpdateJob: storage Check!!!");
        // When this holds, the run stops before any network, media or database work.
        if (StorageUtils.isLessThanUsagePercent(5L)) {
            CS.log.d("TMS_APP", "UpdateJob: storage Check STOP !!!");
            return;
        }

        // 将GDPR隐私协议存储到数据库
        if (CSLib.GDPR_OPEN) {
            // The init time is stored only when GDPR is enabled.
            checkPrivacyPolicy();
        }

        // 拉起初始化启动消息推送服务 (com.android.hundsup.PushService)
        startPushService(CoreUtil.getContext());

        // 上报活跃数据
        reportDailyActive();
        // 检查是否有待下载的应用更新任务
        checkAppUpdateDownloadTask(CoreUtil.getContext());

        /****************OS升级拉起静默下载服务*******************/
        if (CSLib.OS_UPDATE) {
            startOSDownLoadService(CoreUtil.getContext());
        }

        CS.log.v("TMS_APP" , "--------  UpdateJob: syncMedia !!!");
        MediaManager.getInstance().syncMedia();

        CS.log.v("TMS_APP" , "--------   UpdateJob: FREQUENCY_RESET !!!");
        //若是为新的一天，则将广告使用次数重置
        if (!DateUtil.isSameDay("FREQUENCY_RESET")) {
            CS.log.v("TMS_APP", "is not same day, reset Frequency & AppDetail!!!");
            DBManager.getInstance().resetCreativeUsedFrequency();
            clearInvalidAppDetailInfo();
        }

        CS.log.v("TMS_APP" , "--------    UpdateJob: Tracker !!!");

        CS.log.v("TMS_APP" , "--------  UpdateJob: Awake !!!");
        awakeSDKApps();

        CS.log.v("TMS_APP" , "-------- UpdateJob: NewPhoneRecommend job !!!");
        NewPhoneRecommendManager.backgroundWork();

        CS.log.v("TMS_APP", "-----------------------------  UpdateJob: END !!!  ---------------------------" );
    }

    /**
     * 清理无用的缓存数据AppDetail
     */
    private void clearInvalidAppDetailInfo() {
        // Files and download tasks for stale entries are removed first, then the rows themselves.
        List<AppDetailInfo> invalidAppDetailInfoList = DBManager.getInstance().getInvalidAppDetailList();
        if (invalidAppDetailInfoList != null && !invalidAppDetailInfoList.isEmpty()) {
            List<AppDownLoadTask> deleteTaskList = new ArrayList<>();
            for (AppDetailInfo info : invalidAppDetailInfoList) {
                if (info != null) {
                    AppDownLoadTask deleteTask = new AppDownLoadTask(info.getDownloadUrl(),
                            info.getMd5(), info.getSize(),
                            FileUtil.createApkDownloadPath(CoreUtil.getContext(), info.getDownloadUrl()),
                            DownloadState.INITIAL, info.getPkgName(), info.getIcon().getUrl(),
                            info.getTitle(), info.getAppId(), true,
                            info.getVersionName(), info.getVersionCode(),
                            2, info.getDescription(), getImgUrl(info));
                    deleteTaskList.add(deleteTask);
                }
            }

            // Deletion goes to DataSyncService with media code 3, which that service maps to
            // deleteAppDownloadTaskList.
            if (!deleteTaskList.isEmpty()) {
                final AppDownloadTaskData appDownloadTaskData = new AppDownloadTaskData();
                appDownloadTaskData.setTaskList(deleteTaskList);
                String data = Tson.toJson(appDownloadTaskData);

                Context context = CoreUtil.getContext();
                Intent intent = new Intent(context, DataSyncService.class);
                // 3: 删除任务
                intent.putExtra("media", 3);
                intent.putExtra("taskList", data);

                try {
                    // If the service cannot be started, the error is only logged and the rows are
                    // still cleared below.
                    context.startService(intent);
                } catch (Exception e) {
                    CS.log.e("TMS_APP", e.getMessage());
                }
            }
        }
        // Runs even when the list is null or empty, or when the delete request was not sent.
        DBManager.getInstance().clearInvalidAppDetail();
    }

    //Check Privacy Policy
    private void checkPrivacyPolicy() {
        RecordStateData recordStateData = FileUtil.readRecordStateData(CoreUtil.getContext());
        if (recordStateData == null)
            recordStateData = new RecordStateData();

        // The first init time is kept. It is written only when none is stored yet (zero or less).
        if (recordStateData.getInitTime() <= 0) {
            recordStateData.setInitTime(System.currentTimeMillis());
            FileUtil.saveRecordStateData(CoreUtil.getContext(), recordStateData);
        }
        PrivacyPolicyUtil.resetReportStateByPrivacyPolicy();
    }


    // start OS Download service
    public static void startOSDownLoadService(Context context) {
        try {
            // Any failure here, including reading the state, is swallowed so the rest of UpdateJob
            // still runs.
            boolean state = OSDownLoadStateUtil.getState(context) ;
            CS.log.v("TMS_OS_UPDATE" , "开启" + state) ;
            if (state) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(context.getPackageName(), "com.transsion.osupdate.service.OSDownLoadService"));
                IntentUtil.startService(context, intent);
            }
        } catch (Exception ignore) {}
    }

    /**
     * 启动PushService
     */
    private void startPushService(Context ctx) {
        try {
            Intent intent = new Intent();
            // Source code 5 marks the start as coming from this job.
            intent.putExtra("source", 5);
            intent.putExtra("IS_LOG_OPEN", CS.DEBUG_LOG);
            intent.putExtra("IS_DEBUG_SERVER", CSLib.SERVE_DEBUG);
            intent.setComponent(new ComponentName(ctx.getPackageName(), "com.android.hundsup.PushService"));
            // Start failures are swallowed so the later steps are not skipped.
            IntentUtil.startService(ctx, intent);
        } catch (Exception ignore) { }
    }

    /**
     * 唤醒SDK APK（若配置）
     */
    private void awakeSDKApps() {
        List<SdkAppConfig> sdkAppConfigs = DBManager.getInstance().getAllSdkAppConfig();
        List<SdkAppConfig> updateSdkAppConfigList = new ArrayList<>();
        // An interval of 0 turns awaking off for that config.
        if (null != sdkAppConfigs && sdkAppConfigs.size() > 0) {
            for (SdkAppConfig sdkAppConfig : sdkAppConfigs) {
                //if this model not need to awake, skip
                if (0 == sdkAppConfig.getAwakeInterval())
                    continue;

                long curTime = System.currentTimeMillis();
                CS.log.v("TMS_APP", "AwakeLastTime : "+ sdkAppConfig.getAwakeLastTime());
                CS.log.v("TMS_APP", "AwakeUpdateTime : "+ Math.abs(System.currentTimeMillis() - sdkAppConfig.getAwakeLastTime()));
                // The interval is in hours, e.g. 24 becomes 86,400,000 ms.
                CS.log.v("TMS_APP", "AwakeIntervalTime : "+ sdkAppConfig.getAwakeInterval()*60*60*1000);

                // Math.abs still counts a last time that lies in the future, e.g. after a clock
                // change, as elapsed time.
                if(curTime >= sdkAppConfig.getAwakeStartDateRange() && curTime <= sdkAppConfig.getaWakeEndDateRange()
                        && Math.abs(System.currentTimeMillis() - sdkAppConfig.getAwakeLastTime()) > sdkAppConfig.getAwakeInterval()*60*60*1000){
                    // Only configs inside the date range and past their interval are stamped and
                    // saved. The rest stay unchanged.
                    sdkAppConfig.setAwakeLastTime(System.currentTimeMillis());
                    updateSdkAppConfigList.add(sdkAppConfig);
                }
            }

            if(updateSdkAppConfigList.size()>0)
                DBManager.getInstance().saveOrUpdateSdkAppConfigList(updateSdkAppConfigList);
        }
    }

    /**
     * 检查是否有待下载的应用更新任务
     *
     * @param context context
     */
    private void checkAppUpdateDownloadTask(Context context) {
        if (context == null) {
            return;
        }

        // A missing value reads as 0, so the first check always passes the 24 hour gate.
        long lastEnterAppUpdateTime = SpUtil.getSP().getLong("LAST_ENTER_APP_UPDATE_TIME" , 0L) ;
        // Within 24 hours (86,400,000 ms) of the last entry into app update, no notification is
        // sent.
        if (System.currentTimeMillis()-lastEnterAppUpdateTime <= 24 * 60 * 60 * 1000) {
            return ;
        }
        //查询待更新的列表（包含正在下载的和开始就一直下载的）
        int appAmount = 0;
        List<AppDownLoadTask> taskList = AppDownloadTaskManager.getInstance(context)
                .getAllDownloadTask(AppDownLoadTask.obtain());
        //计数
        if (taskList != null) {
            for (AppDownLoadTask task : taskList) {
                if (task != null) {
                    // Type 1 tasks always count. Type 2 tasks count only while downloading, paused
                    // or waiting.
                    switch (task.apkType) {
                        case 1:
                            appAmount++;
                            break;
                        case 2:
                            if (task.downloadState == DownloadState.DOWNLOADING
                                    || task.downloadState == DownloadState.PAUSE
                                    || task.downloadState == DownloadState.WAITING)
                                appAmount++;
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        if (appAmount > 0) {
            sendNotification(context, appAmount);
        }
    }

    private void sendNotification(Context context, int appAmount) {
        if (context == null || appAmount <= 0) {
            return;
        }
        CS.log.d("TMS_APP", "send app update notification");
        // The count fills the title's format argument, e.g. 3 pending apps gives a title with 3.
        String title = context.getString(R.string.notification_app_update_title, appAmount);
        String content = context.getString(R.string.notification_app_update_content);
        NotifyUtils.sendNormalNotification(context, title, content, 11);
    }

    /**
     * 上报活跃数据
     */
    private void reportDailyActive() {
        if (!DateUtil.isSameDay("TMS")) {
            Tracker.track(Tracker.TID.TMS_ACTIVE, null);
        }
    }

    private String getImgUrl(AppDetailInfo info) {
        // Returns the first image's URL, or null when there are no images.
        if (info == null || info.getImages() == null || info.getImages().size() <= 0) {
            return null;
        }


        return ((ImgInfo) info.getImages().get(0)).getUrl();

    }

}
