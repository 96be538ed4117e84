/*
 * Runs the silent downloads for OS-lab apps as a self-rescheduling JobScheduler job. On each start
 * it reads every stored task of that type on a worker executor and drops those whose app is
 * already installed at that version or newer. On the UI executor it then finishes the job, queues
 * the next periodic run and starts the downloads if storage and the configured network allow. All
 * schedule calls share one job id, so a later call replaces any pending run, including the
 * periodic one.
 */
package com.transsion.appupdate.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.transsion.appupdate.data.Callback;
import com.transsion.appupdate.download.CoreDownloadTaskManager;
import com.transsion.appupdate.download.DownloadState;
import com.transsion.appupdate.download.DownloadTaskManager;
import com.transsion.appupdate.download.task.OsLabAppSilentDownLoadTask;
import com.transsion.appupdate.manager.ConfigInfoManager;
import com.transsion.appupdate.utils.AppExecutors;
import com.transsion.appupdate.utils.Constants;
import com.transsion.appupdate.utils.NetworkUtil;
import com.transsion.appupdate.utils.PackageUtil;
import com.transsion.appupdate.utils.StorageUtils;
import com.transsion.common.log.CS;
import com.transsion.commonlib.config.CSLib;

import java.util.ArrayList;
import java.util.List;

public class OsLabAppSilentJobService extends JobService {
    /**
     * Used by every schedule call in this class; each call replaces the pending job held under
     * this id.
     */
    public static final int ENFORCE_JOB_ID = 361;
    /**
     * 延迟启动时间
     */
    public static final long MINIMUM_LATENCY_TIME = 15 * 1000;
    /**
     * 下载间隔时间
     */
    private static long INTERVAL = CSLib.TEST_MODE ? 5 * 60 * 1000 : 30 * 60 * 1000;//设置任务执行周期时间

    public static void startJob(Context context) {
        // Refreshed on each call so a TEST_MODE change after class load is applied: 300,000 ms in
        // test mode, otherwise 1,800,000 ms.
        INTERVAL = CSLib.TEST_MODE ? 5 * 60 * 1000 : 30 * 60 * 1000;
        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (js != null) {
            CS.log.d("TMS_APP", " ---> call startJob  OsLabAppSilentJobService ...");
            // First run no sooner than 15,000 ms and no later than 2 × INTERVAL (600,000 or
            // 3,600,000 ms), and kept across reboots.
            js.schedule(new JobInfo.Builder(ENFORCE_JOB_ID, new ComponentName(context, OsLabAppSilentJobService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY) //设置任务执行网络条件，默认NETWORK_TYPE_NONE（不需要），这里是网络任意类型，其他类型有WIFI、蜂窝网络等
                    .setOverrideDeadline(INTERVAL * 2) //延迟x时间执行该job
                    .setPersisted(true) //设置设备重启后是否继续执行，需要开机启动权限android.permission.RECEIVE_BOOT_COMPLETED
                    .setMinimumLatency(MINIMUM_LATENCY_TIME)  //执行该任务所需要的最小等待时间
                    .build());
        }
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        CS.log.d("TMS_UPDATE", "onStopJob Id: " + jobParameters.getJobId());
        // False means a stopped run is not retried; the next run comes from the periodic schedule.
        return false;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        //这里onStartJob方法内执行任务结束后可以系统可以自定销毁服务
        CS.log.d("TMS_APP", "===== onStartJob  OsLabAppSilentJobService DEFAULT_INTERVAL->" + INTERVAL + " / " + CSLib.TEST_MODE);
        // This only posts work to executors; the job runs on until appSilentJob finishes it and
        // reschedules it, before any download starts.
        appSilentJob(params);
        return true;//这里是否为true需结合jobFinished(...)方法看
    }

    /**
     * The callback runs on the UI executor, where it ends the current job, queues the next run
     * INTERVAL to 2 × INTERVAL later, and then downloads or stops.
     */
    void appSilentJob(JobParameters params) {
        loadEnforceOsLabList(taskList -> {
            CS.log.d("TMS_UPDATE", "appSilentJob，need silent apps ：" + taskList);
            // Finished before the reschedule, because scheduling its own id would stop a running job.
            jobFinished(params, false);
            JobScheduler js = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (js != null) {
                js.schedule(new JobInfo.Builder(ENFORCE_JOB_ID, new ComponentName(this, OsLabAppSilentJobService.class))
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY) //设置任务执行网络条件，默认NETWORK_TYPE_NONE（不需要），这里是网络任意类型，其他类型有WIFI、蜂窝网络等
                        .setOverrideDeadline(INTERVAL * 2) //延迟x时间执行该job
                        .setPersisted(true) //设置设备重启后是否继续执行，需要开机启动权限android.permission.RECEIVE_BOOT_COMPLETED
                        .setMinimumLatency(INTERVAL)  //执行该任务所需要的最小等待时间
                        .build());
            }
            // The periodic run is queued before this branch, so it stays set even when nothing
            // needs downloading; only the no-network path replaces it.
            if (taskList.size() > 0) {
                silentDownload(taskList);
            } else {
                stopSelf();
            }
        });
    }

    /**
     * Unlike the recommend job, the callback is posted even when the filtered list is empty, so
     * the job is always finished and rescheduled.
     */
    public void loadEnforceOsLabList(final Callback<List<OsLabAppSilentDownLoadTask>> callback) {
        AppExecutors.getInstance().work().execute(() -> {
            final List<OsLabAppSilentDownLoadTask> appSilentDownLoadTaskList = CoreDownloadTaskManager.getInstance(getApplicationContext()).getAllDownloadTask(OsLabAppSilentDownLoadTask.obtain());
            // Filtering happens on the worker thread because it looks up each package's installed
            // info.
            checkForceOsLabApk(appSilentDownLoadTaskList);
            AppExecutors.getInstance().ui().execute(() -> {
                if (callback != null) {
                    callback.onCallback(appSilentDownLoadTaskList);
                }
            });
        });
    }

    /**
     * 移除已安装且版本不低于任务版本的应用
     *
     * @param appList
     */
    private void checkForceOsLabApk(List<OsLabAppSilentDownLoadTask> appList) {
        List<OsLabAppSilentDownLoadTask> removeForceTasks = new ArrayList<>();
        for (OsLabAppSilentDownLoadTask task : appList) {
            PackageInfo pkgInfo = PackageUtil.getPackageInfo(getApplicationContext(), task.pkgName);
            // For a task at version 40, an installed version of 40 or higher drops it, 39 keeps
            // it, and an app that is not installed keeps it.
            if (pkgInfo != null && pkgInfo.versionCode >= task.appVersionCode) {
                removeForceTasks.add(task);
            }
        }
        // Matches are collected first and removed afterwards, because removing while iterating the
        // for-each would throw ConcurrentModificationException.
        appList.removeAll(removeForceTasks);
    }

    private void silentDownload(List<OsLabAppSilentDownLoadTask> list) {
        CS.log.d("TMS_UPDATE", "开始强制下载, list:" + list);
        if (list == null) return;
        // Free space at or below the threshold ends the call; the periodic run already queued is
        // the next attempt.
        if (StorageUtils.getAvailableInternalSpace(getApplicationContext()) <= Constants.DOWNLOAD_MIN_AVAILABLE_SPACE) {
            CS.log.d("TMS_UPDATE", "强制升级，空间不足");
            return;
        }
        if (NetworkUtil.isConnected(getApplicationContext())) {//有网络
            String network = ConfigInfoManager.getInstance().getNetwork();
            // An empty network setting counts as not allowed, so nothing downloads until the
            // configuration names a network type that is allowed.
            if (TextUtils.isEmpty(network) || !NetworkUtil.isAllowNetWork(network)) {//不在允许的网络下，不下载
                return;
            }
            CS.log.d("TMS_UPDATE", "开始强制升级");
            DownloadTaskManager downloadTaskManager = CoreDownloadTaskManager.getInstance(getApplicationContext());
            for (OsLabAppSilentDownLoadTask task : list) {
                // Each task is marked WAITING before it is passed to the shared download manager.
                task.downloadState = DownloadState.WAITING;
                downloadTaskManager.startDownload(task);
            }
        } else {
            CS.log.e("TMS_UPDATE", "强制升级，无网络");
            // Same job id, so this one-hour retry replaces the persisted periodic run just queued
            // in appSilentJob.
            scheduleEnforceJob();//无网络，一个小时后触发升级任务
        }
    }

    private void scheduleEnforceJob() {
        CS.log.d("TMS_UPDATE", "scheduleEnforceJob");
        JobScheduler js = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (js != null) {
            js.schedule(new JobInfo.Builder(ENFORCE_JOB_ID, new ComponentName(this, OsLabAppSilentJobService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY) //设置任务执行网络条件，默认NETWORK_TYPE_NONE（不需要），这里是网络任意类型，其他类型有WIFI、蜂窝网络等
                    .setMinimumLatency(1 * 60 * 60 * 1000)  //执行该任务所需要的最小等待时间
                    .setOverrideDeadline((1 * 60 * 60 + 60) * 1000) //延迟x时间执行该job
                    .build());
        }
    }
}
