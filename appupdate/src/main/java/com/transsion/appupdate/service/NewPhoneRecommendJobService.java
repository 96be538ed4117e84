/*
 * Runs the new-phone recommendation downloads as a self-rescheduling JobScheduler job. When a job
 * starts, optional JSON in its extras is turned into download tasks and queued. The stored task
 * list is then read on a worker executor and filtered down to recommend-type, non-paused tasks
 * whose app is not already installed at that version or newer. The result is handed back on the UI
 * executor, where downloads start if storage and network allow. Every schedule call uses the same
 * job id, so each call replaces whatever run of this job was pending.
 */
package com.transsion.appupdate.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.PersistableBundle;
import android.text.TextUtils;

import com.transsion.appupdate.data.Callback;
import com.transsion.appupdate.download.AppDownloadTaskManager;
import com.transsion.appupdate.download.DownloadHelper;
import com.transsion.appupdate.download.DownloadState;
import com.transsion.appupdate.download.task.AppDownLoadTask;
import com.transsion.appupdate.utils.AppExecutors;
import com.transsion.appupdate.utils.Constants;
import com.transsion.appupdate.utils.FileUtil;
import com.transsion.appupdate.utils.NetworkUtil;
import com.transsion.appupdate.utils.PackageUtil;
import com.transsion.appupdate.utils.StorageUtils;
import com.transsion.common.log.CS;
import com.transsion.commonlib.config.CSLib;
import com.transsion.core.CoreUtil;
import com.transsion.json.Tson;
import com.transsion.newphonerecommend.NewPhoneRecommendManager;
import com.transsion.newphonerecommend.bean.AppDetailInfo;
import com.transsion.newphonerecommend.bean.RecommendTaskData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NewPhoneRecommendJobService extends JobService {
    /**
     * Shared by startJob, onStartJob and scheduleRecommendJob; since JobScheduler keeps one job
     * per id, the last schedule call made for this id is the one that runs.
     */
    public static final int ENFORCE_JOB_ID = 369;
    /**
     * 下载间隔时间
     */
    private static long INTERVAL = CSLib.TEST_MODE ? 5 * 60 * 1000 : 30 * 60 * 1000;//设置任务执行周期时间

    public static void startJob(Context context) {
        // Recomputed on each call because the static initializer runs only once, so a later
        // TEST_MODE change still takes effect: 300,000 ms in test mode, otherwise 1,800,000 ms.
        INTERVAL = CSLib.TEST_MODE ? 5 * 60 * 1000 : 30 * 60 * 1000;
        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (js != null) {
            CS.log.d("TMS_APP", " ---> call startJob  NewPhoneRecommendJobService ...");
            // First run: not persisted and with no minimum latency, so it may start as soon as any
            // network is present, and at the latest after 2 × INTERVAL (600,000 or 3,600,000 ms).
            js.schedule(new JobInfo.Builder(ENFORCE_JOB_ID, new ComponentName(context, NewPhoneRecommendJobService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY) //设置任务执行网络条件，默认NETWORK_TYPE_NONE（不需要），这里是网络任意类型，其他类型有WIFI、蜂窝网络等
                    .setOverrideDeadline(INTERVAL * 2) //延迟x时间执行该job
                    .build());
        }
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        CS.log.d("TMS_UPDATE", "onStopJob Id: " + jobParameters.getJobId());
        // Returning false asks the system not to retry this run after it is stopped.
        return false;
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        //这里onStartJob方法内执行任务结束后可以系统可以自定销毁服务
        CS.log.d("TMS_APP", "===== onStartJob  NewPhoneRecommendJobService DEFAULT_INTERVAL->" + INTERVAL + " / " + CSLib.TEST_MODE);

        // Returns once the stored-task load has been posted to the worker executor; the filtering
        // and downloads finish later, outside this call.
        newPhoneRecommendJob(jobParameters);

        JobScheduler js = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (js != null) {
            // Queues the next run between INTERVAL and 2 × INTERVAL from now, kept across reboots;
            // it replaces the entry for this id, and a later no-network reschedule can in turn
            // replace it.
            js.schedule(new JobInfo.Builder(ENFORCE_JOB_ID, new ComponentName(this, NewPhoneRecommendJobService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY) //设置任务执行网络条件，默认NETWORK_TYPE_NONE（不需要），这里是网络任意类型，其他类型有WIFI、蜂窝网络等
                    .setOverrideDeadline(INTERVAL * 2) //延迟x时间执行该job
                    .setPersisted(true) //设置设备重启后是否继续执行，需要开机启动权限android.permission.RECEIVE_BOOT_COMPLETED
                    .setMinimumLatency(INTERVAL)  //执行该任务所需要的最小等待时间
                    .build());
        }
        // False marks the job as done at once, so the work posted above carries on without the job
        // holding a wakelock for it.
        return false;//这里是否为true需结合jobFinished(...)方法看
    }

    /**
     * job run
     *
     * @param jobParameters 参数
     */
    void newPhoneRecommendJob(JobParameters jobParameters) {
        // The jobs scheduled in this class set no extras, so for them no string is found and only
        // tasks already stored are processed.
        PersistableBundle bundle = jobParameters.getExtras();
        String taskJsonStr = bundle.getString("recommend_data");
        if (!TextUtils.isEmpty(taskJsonStr)) {
            // Any exception while parsing or building tasks is logged and ends the loop. Tasks
            // added before it stay added.
            try {
                RecommendTaskData taskData = Tson.fromJson(taskJsonStr, RecommendTaskData.class);
                List<AppDetailInfo> appDetailInfoList = taskData.getAppDetailInfoList();
                if (appDetailInfoList != null) {
                    for (AppDetailInfo appDetailInfo : appDetailInfoList) {
                        // Each entry becomes a new-phone-recommend task in INITIAL state; the
                        // local path is derived from the download URL, and the icon URL is null
                        // when the entry has no icon.
                        AppDownLoadTask appDownLoadTask = new AppDownLoadTask(appDetailInfo.getDownloadUrl(),
                                appDetailInfo.getMd5(), appDetailInfo.getSize(),
                                FileUtil.createApkDownloadPath(CoreUtil.getContext(), appDetailInfo.getDownloadUrl()),
                                DownloadState.INITIAL, appDetailInfo.getPkgName(),
                                appDetailInfo.getIcon() == null ? null : appDetailInfo.getIcon().getUrl(),
                                appDetailInfo.getTitle(), appDetailInfo.getAppId(), true,
                                appDetailInfo.getVersionName(), appDetailInfo.getVersionCode(),
                                Constants.APK_TYPE_NEW_PHONE_RECOMMEND, appDetailInfo.getDescription(), getImgUrl(appDetailInfo));
                        DownloadHelper.getInstance().addAppDownload(appDownLoadTask);
                    }
                }
            } catch (Exception e) {
                CS.log.e("TMS_UPDATE", e.getMessage());
            }
        }
        // Runs whether or not the JSON step succeeded, so tasks queued in earlier runs are still
        // picked up.
        loadRecommendList(taskList -> {
            CS.log.d("TMS_UPDATE", "newPhoneRecommendJob，need recommend apps ：" + taskList);
            if (taskList.size() > 0) {
                download(taskList);
            } else {
                // Reached only when every stored task was filtered out.
                stopSelf();
            }
        });
    }

    /**
     * Takes the first image's URL, or null when the info, its image list, or that list's content
     * is missing; for images [a, b] it returns a's URL.
     */
    private String getImgUrl(AppDetailInfo appDetailInfo) {
        String imageUrl = null;
        if (appDetailInfo != null && appDetailInfo.getImages() != null && appDetailInfo.getImages().size() > 0) {
            imageUrl = appDetailInfo.getImages().get(0).getUrl();
        }
        return imageUrl;
    }

    /**
     * Reads all stored tasks on the worker executor, drops unwanted ones, then delivers the
     * remaining list to the callback on the UI executor.
     */
    public void loadRecommendList(final Callback<List<AppDownLoadTask>> callback) {
        AppExecutors.getInstance().work().execute(() -> {
            final List<AppDownLoadTask> appTaskList = AppDownloadTaskManager.getInstance(getApplicationContext()).getAllDownloadTask(AppDownLoadTask.obtain());
            // When the store returns null or an empty list the callback is never invoked, so that
            // run neither downloads nor calls stopSelf.
            if (appTaskList != null && appTaskList.size() > 0) {
                Iterator<AppDownLoadTask> iterator = appTaskList.iterator();
                while (iterator.hasNext()) {
                    AppDownLoadTask appTask = iterator.next();
                    if (appTask.apkType != Constants.APK_TYPE_NEW_PHONE_RECOMMEND) { // 只保留装机推荐类型的任务
                        CS.log.d("TMS_UPDATE", "[newPhoneRecommendJob filter]not recommend type apk: " + appTask.appId + ", " + appTask.pkgName);
                        // Removing through the iterator keeps the loop valid; removing from the
                        // list directly inside the for-each would throw
                        // ConcurrentModificationException.
                        iterator.remove();
                        continue;
                    }
                    if (appTask.downloadState == DownloadState.PAUSE) {
                        CS.log.d("TMS_UPDATE", "[newPhoneRecommendJob filter]task download state pause: " + appTask.appId + ", " + appTask.pkgName);
                        iterator.remove();
                    }
                }
                // Runs after the type and pause filters, so installed-version lookups are made
                // only for tasks that survived them.
                checkRecommendApk(appTaskList);
                AppExecutors.getInstance().ui().execute(() -> {
                    if (callback != null) {
                        callback.onCallback(appTaskList);
                    }
                });
            }
        });
    }

    /**
     * 移除已安装且版本不低于任务版本的应用
     *
     * @param appList
     */
    private void checkRecommendApk(List<AppDownLoadTask> appList) {
        List<AppDownLoadTask> removeRecommendTasks = new ArrayList<>();
        for (AppDownLoadTask task : appList) {
            PackageInfo pkgInfo = PackageUtil.getPackageInfo(getApplicationContext(), task.pkgName);
            // With task version 120, an installed version of 120 or 125 drops the task, 119 keeps
            // it, and a package that is not installed (null info) keeps it.
            if (pkgInfo != null && pkgInfo.versionCode >= task.appVersionCode) {
                removeRecommendTasks.add(task);
            }
        }
        appList.removeAll(removeRecommendTasks);
    }

    private void download(List<AppDownLoadTask> list) {
        CS.log.d("TMS_UPDATE", "开始下载, list:" + list);
        if (list == null) return;
        // The check uses <=, so free space exactly equal to the threshold also skips the download,
        // and no retry is scheduled from here.
        if (StorageUtils.getAvailableInternalSpace(getApplicationContext()) <= Constants.DOWNLOAD_MIN_AVAILABLE_SPACE) {
            CS.log.d("TMS_UPDATE", "装机推荐下载，空间不足");
            return;
        }
        if (NetworkUtil.isConnected(getApplicationContext())) {//有网络
            // Connected but on a network type not allowed: returns without rescheduling, leaving
            // the periodic run set in onStartJob as the next attempt.
            if (!NewPhoneRecommendManager.isNetworkAllowed(getApplicationContext())) {//不在允许的网络下，不下载
                return;
            }
            CS.log.d("TMS_UPDATE", "开始下载装机推荐应用");
            AppDownloadTaskManager appDownloadTaskManager = AppDownloadTaskManager.getInstance(getApplicationContext());
            for (AppDownLoadTask task : list) {
                // Each task is marked WAITING before being handed to the manager.
                task.downloadState = DownloadState.WAITING;
                appDownloadTaskManager.startDownload(task);
            }
        } else {
            CS.log.e("TMS_UPDATE", "装机推荐，无网络");
            // Uses the same job id, so the one-hour retry replaces the persisted periodic run
            // queued in onStartJob.
            scheduleRecommendJob();//无网络，一个小时后再次触发任务
        }
    }

    private void scheduleRecommendJob() {
        CS.log.d("TMS_UPDATE", "scheduleRecommendJob");
        JobScheduler js = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (js != null) {
            js.schedule(new JobInfo.Builder(ENFORCE_JOB_ID, new ComponentName(this, NewPhoneRecommendJobService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY) //设置任务执行网络条件，默认NETWORK_TYPE_NONE（不需要），这里是网络任意类型，其他类型有WIFI、蜂窝网络等
                    .setMinimumLatency(1 * 60 * 60 * 1000)  //执行该任务所需要的最小等待时间
                    .setOverrideDeadline((1 * 60 * 60 + 60) * 1000) //延迟x时间执行该job
                    .build());
        }
    }
}
