/*
 * Runs a recurring background job that starts the pending silent download tasks. It first drops
 * tasks whose app is already installed at the target version or newer. startJob schedules the
 * first run. onStartJob loads the task list on a worker thread and handles it on the UI thread,
 * where it finishes the job, schedules the next run and then starts the downloads or stops the
 * service. If there is no network when downloads should start, a one-hour retry is scheduled under
 * the same job id.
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
import com.transsion.appupdate.download.task.AppSilentDownLoadTask;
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

/**
 * @FileDescription  线上版静默安装机制
 */
public class AppSilentJobService extends JobService {

    /**
     * Every schedule call here uses this id, so each new schedule replaces the pending job instead
     * of adding a second one.
     */
    public static final int ENFORCE_JOB_ID = 349;
    /**
     * 5 minutes in test mode and 30 minutes otherwise, so the deadlines below, which double it,
     * are 10 or 60 minutes.
     */
    private static long INTERVAL = CSLib.TEST_MODE ? 5 * 60 * 1000 : 30 * 60 * 1000;
    /**
     * 开启静默更新后台任务
     */
    public static void startJob(Context context) {
        // Read again on each call, so the interval follows the current CSLib.TEST_MODE rather than
        // the value seen when the class loaded.
        INTERVAL = CSLib.TEST_MODE ? 5 * 60 * 1000 : 30 * 60 * 1000;
        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (js != null) {
            CS.log.d("TMS_APP", " ---> call startJob  AppSilentJobService ...");
            // There is no minimum latency, so the first run may start as soon as any network is
            // up, and the deadline forces it by INTERVAL * 2 even without one.
            js.schedule(new JobInfo.Builder(ENFORCE_JOB_ID, new ComponentName(context, AppSilentJobService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    // delay job
                    .setOverrideDeadline(INTERVAL * 2)
                    .build());
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        CS.log.d("TMS_UPDATE", "onStopJob Id: " + params.getJobId());
        // Returning false asks the system not to retry this stopped run itself.
        return false;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        CS.log.d("TMS_APP", "===== onStartJob  AppSilentJobService DEFAULT_INTERVAL->" + INTERVAL + " / " + CSLib.TEST_MODE);
        appSilentJob(params);
        // The job runs on while the list is loaded on a worker thread; appSilentJob finishes it.
        return true;
    }

    void appSilentJob(JobParameters params) {
        loadEnforceList(taskList -> {
            CS.log.d("TMS_UPDATE", "appSilentJob，need silent apps ：" + taskList);
            // Finished before the reschedule, because scheduling its own id would stop a running job.
            jobFinished(params, false);
            JobScheduler js = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (js != null) {
                // Persisted across reboots, the next run waits at least INTERVAL and at most
                // INTERVAL * 2, for example 30 to 60 minutes outside test mode.
                js.schedule(new JobInfo.Builder(ENFORCE_JOB_ID, new ComponentName(this, AppSilentJobService.class))
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        //delay job
                        .setOverrideDeadline(INTERVAL * 2)
                        .setPersisted(true)
                        .setMinimumLatency(INTERVAL).build());//相对于当前时间的时间
            }
            if (taskList.size() > 0) {
                silentDownload(taskList);
            } else {
                stopSelf();
            }
        });
    }

    /**
     * Reads and filters all silent tasks off the main thread, then posts the filtered list to the
     * UI thread, where the callback runs.
     */
    public void loadEnforceList(Callback<List<AppSilentDownLoadTask>> callback) {
        AppExecutors.getInstance().work().execute(() -> {
            List<AppSilentDownLoadTask> appSilentDownLoadTaskList = CoreDownloadTaskManager.getInstance(getApplicationContext()).getAllDownloadTask(AppSilentDownLoadTask.obtain());
            checkForceApk(appSilentDownLoadTaskList);
            AppExecutors.getInstance().ui().execute(() -> {
                if (callback != null) {
                    callback.onCallback(appSilentDownLoadTaskList);
                }
            });
        });
    }

    /**
     * Removes in place each task whose package is installed with a versionCode at or above the
     * task's target. For example, with 120 installed, a target of 120 is dropped and a target of
     * 121 is kept. Matches are collected first and removed after the loop, so the list is not
     * changed while it is being iterated.
     */
    private void checkForceApk(List<AppSilentDownLoadTask> forceTasks) {
        List<AppSilentDownLoadTask> removeForceTasks = new ArrayList<>();
        for (AppSilentDownLoadTask task : forceTasks) {
            PackageInfo packageInfo = PackageUtil.getPackageInfo(getApplicationContext(), task.pkgName);
            if (packageInfo != null && packageInfo.versionCode >= task.appVersionCode) {//installed
                removeForceTasks.add(task);
            }
        }
        forceTasks.removeAll(removeForceTasks);
    }

    private void silentDownload(List<AppSilentDownLoadTask> list) {
        CS.log.d("TMS_UPDATE", "开始强制下载, list:" + list);
        if (list == null) {
            return;
        }
        //空间不足
        if (StorageUtils.getAvailableInternalSpace(getApplicationContext()) <= Constants.DOWNLOAD_MIN_AVAILABLE_SPACE) {
            CS.log.d("TMS_UPDATE", "强制升级，空间不足");
            return;
        }
        //networking
        if (NetworkUtil.isConnected(getApplicationContext())) {
            //判断当前网络是否允许
            String limitNetWork = ConfigInfoManager.getInstance().getNetwork();
            // An empty network setting stops the downloads just as a rejected network type does,
            // and neither case schedules a retry.
            if (TextUtils.isEmpty(limitNetWork) || !NetworkUtil.isAllowNetWork(limitNetWork)) {
                return;
            }
            CS.log.d("TMS_UPDATE", "开始强制升级");
            // start silent download
            DownloadTaskManager downloadTaskManager = CoreDownloadTaskManager.getInstance(getApplicationContext());
            for (AppSilentDownLoadTask task : list) {
                task.downloadState = DownloadState.WAITING;
                downloadTaskManager.startDownload(task);
            }
        } else {
            CS.log.e("TMS_UPDATE", "强制升级，无网络");
            scheduleEnforceJob();//no network, retry later
        }
    }

    private void scheduleEnforceJob() {
        CS.log.d("TMS_UPDATE", "scheduleEnforceJob");
        JobScheduler js = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (js != null) {
            // Replaces the pending periodic job with a one-off run after 60 minutes and no later
            // than 61 minutes, and this run is not persisted.
            js.schedule(new JobInfo.Builder(ENFORCE_JOB_ID, new ComponentName(this, AppSilentJobService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setMinimumLatency(60 * 60 * 1000)//等待执行时间
                    .setOverrideDeadline(60 * 60 * 1000 + 1000 * 60)//最长延迟时间
                    .build());
        }
    }
}
