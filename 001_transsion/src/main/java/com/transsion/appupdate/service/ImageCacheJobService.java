package com.transsion.appupdate.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.transsion.appupdate.Tracker;
import com.transsion.appupdate.data.Callback;
import com.transsion.appupdate.database.DBManager;
import com.transsion.appupdate.download.CoreDownloadTaskManager;
import com.transsion.appupdate.download.DownloadState;
import com.transsion.appupdate.download.DownloadTaskManager;
import com.transsion.appupdate.download.IDownloadListener;
import com.transsion.appupdate.download.task.ImgCacheTask;
import com.transsion.appupdate.manager.ConfigInfoManager;
import com.transsion.appupdate.reportBean.ImgCacheEvent;
import com.transsion.appupdate.utils.AppExecutors;
import com.transsion.appupdate.utils.FileProviderUtil;
import com.transsion.appupdate.utils.FileUtil;
import com.transsion.appupdate.utils.NetworkUtil;
import com.transsion.common.bean.ImgInfoDL;
import com.transsion.common.log.CS;
import com.transsion.commonlib.config.CSLib;
import com.transsion.core.CoreUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Image prefetch job under ID 357. There is no periodic JobInfo: every run schedules its own next
 * run, and scheduling the same ID replaces any pending one.
 */
public class ImageCacheJobService extends JobService {
    public static final int ENFORCE_JOB_ID = 357;
    /**
     * 延迟启动时间
     */
    public static final long MINIMUM_LATENCY_TIME = 15 * 1000;
    /**
     * 下载间隔时间
     */
    private static long INTERVAL = CSLib.TEST_MODE ? 5 * 60 * 1000 : 30 * 60 * 1000;//设置任务执行周期时间

    /**
     * First schedule: runs after at least 15 s and by 2 × INTERVAL at the latest (60 min normally,
     * 10 min in test mode). INTERVAL is recomputed here, so a TEST_MODE value set after class load
     * is used from now on.
     */
    public static void startJob(Context context) {
        INTERVAL = CSLib.TEST_MODE ? 5 * 60 * 1000 : 30 * 60 * 1000;
        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (js != null) {
            CS.log.d("TMS_APP", " ---> call startJob  ImageCacheJobService ...");
            js.schedule(new JobInfo.Builder(ENFORCE_JOB_ID, new ComponentName(context, ImageCacheJobService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY) //设置任务执行网络条件，默认NETWORK_TYPE_NONE（不需要），这里是网络任意类型，其他类型有WIFI、蜂窝网络等
                    .setOverrideDeadline(INTERVAL * 2) //延迟x时间执行该job
                    .setPersisted(true) //设置设备重启后是否继续执行，需要开机启动权限android.permission.RECEIVE_BOOT_COMPLETED
                    .setMinimumLatency(MINIMUM_LATENCY_TIME)  //执行该任务所需要的最小等待时间
                    .build());
        }
    }

    @Override
    public boolean onStopJob(final JobParameters jobParameters) {
        CS.log.d("TMS_UPDATE", "onStopJob Id: " + jobParameters.getJobId());
        return false;
    }

    /**
     * The image work is only posted to executors, so returning false marks the job finished at
     * once while the downloads go on outside the job.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        //这里onStartJob方法内执行任务结束后可以系统可以自定销毁服务
        CS.log.d("TMS_APP", "===== onStartJob  ImageCacheJobService ... INTERVAL->" + INTERVAL);
        imageCacheJob();

        // Next run: at least INTERVAL later (30 min, or 5 min in test mode) and forced by 2 ×
        // INTERVAL. It replaces the pending job with the same ID.
        JobScheduler js = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (js != null) {
            js.schedule(new JobInfo.Builder(ENFORCE_JOB_ID, new ComponentName(this, ImageCacheJobService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY) //设置任务执行网络条件，默认NETWORK_TYPE_NONE（不需要），这里是网络任意类型，其他类型有WIFI、蜂窝网络等
                    .setOverrideDeadline(INTERVAL * 2) //延迟x时间执行该job
                    .setPersisted(true) //设置设备重启后是否继续执行，需要开机启动权限android.permission.RECEIVE_BOOT_COMPLETED
                    .setMinimumLatency(INTERVAL)  //执行该任务所需要的最小等待时间
                    .build());
        }
        return false;//这里是否为true需结合jobFinished(...)方法看
    }

    /**
     * An empty list starts nothing and registers no listener.
     */
    void imageCacheJob() {
        loadImageCache(imgCacheList -> {
            if (imgCacheList.size() > 0) {
                imgDownload(imgCacheList);
            }
        });
    }

    /**
     * The query runs on the work executor and the callback on the ui executor. A null callback
     * drops the result.
     */
    public void loadImageCache(final Callback<List<ImgCacheTask>> callback) {
        AppExecutors.getInstance().work().execute(() -> {
            final List<ImgCacheTask> imgCacheTaskList = getCreativeCacheImages();
            AppExecutors.getInstance().ui().execute(() -> {
                if (callback != null) {
                    callback.onCallback(imgCacheTaskList);
                }
            });
        });
    }

    /**
     * Builds the download list in the order the database returns it. Images whose network rule
     * does not allow the current network are left out of this run.
     */
    private List<ImgCacheTask> getCreativeCacheImages() {
        List<ImgCacheTask> imgCacheTaskList = new ArrayList<>();
        List<ImgCacheTask> imgDownloadingCachedTaskList = CoreDownloadTaskManager.getInstance(CoreUtil.getContext()).getAllDownloadTask(ImgCacheTask.obtain());
        HashMap<String, ImgCacheTask> taskMap = new HashMap<>();
        // Existing image tasks are indexed by URL so they are reused instead of duplicated. With
        // duplicate URLs the last task wins. Waiting or downloading tasks are paused here before
        // imgDownload starts them again.
        for (ImgCacheTask task : imgDownloadingCachedTaskList) {
            if (task != null && !TextUtils.isEmpty(task.url)) {
                if (DownloadState.WAITING == task.downloadState || DownloadState.DOWNLOADING == task.downloadState) {
                    CoreDownloadTaskManager.getInstance(CoreUtil.getContext()).pauseDownloadTask(task);
                }
                taskMap.put(task.url, task);
            }
        }

        List<ImgInfoDL> imgInfoList = DBManager.getInstance().getNotCachedImgInfoListByWeight();
        if (null != imgInfoList && 0 < imgInfoList.size()) {
            for (ImgInfoDL imgInfo : imgInfoList) {
                if (imgInfo != null && !TextUtils.isEmpty(imgInfo.getUrl())) {
                    if (NetworkUtil.isAllowNetWork(imgInfo.getNetwork())) {
                        ImgCacheTask task = taskMap.get(imgInfo.getUrl());
                        // A new task starts with zero retries, WAITING state and the configured
                        // retry limit. A reused task keeps its own state and retry count.
                        if (task == null) {
                            task = new ImgCacheTask(imgInfo.getUrl(), imgInfo.getMd5(), imgInfo.getCID(), 0, FileUtil.createImgDownloadPath(CoreUtil.getContext(), imgInfo.getUrl()), DownloadState.WAITING, imgInfo.getNetwork(), ConfigInfoManager.getInstance().getImageDownloadRetryTimes());
                        }
                        imgCacheTaskList.add(task);
                    }
                }
            }
        }

        return imgCacheTaskList;
    }

    private void imgDownload(List<ImgCacheTask> imgCacheTaskList) {
        DownloadTaskManager downloadTaskManager = CoreDownloadTaskManager.getInstance(getApplicationContext());
        // The listener is registered on every run before any start, so status callbacks for these
        // tasks reach imageCacheLister.
        downloadTaskManager.registerDownloadCallback(imageCacheLister, ImgCacheTask.class);
        List<Bundle> imgCacheEventList = new ArrayList<>();
        for (ImgCacheTask task : imgCacheTaskList) {
            int result = downloadTaskManager.startDownload(task);
            // One start event per task, carrying the code returned by startDownload.
            ImgCacheEvent imgCacheEvent = new ImgCacheEvent(task.CID, task.url, result, task.reDownloadTimes);
            imgCacheEventList.add(imgCacheEvent.getBundle());
        }
        if (!imgCacheEventList.isEmpty())
            Tracker.trackList(Tracker.TID.TMS_IMG_CACHE_START_STATUS, imgCacheEventList);
    }

    /**
     * Handles status changes for image tasks. FINISHED stores the FileProvider URI for the URL,
     * drops the task record and reports status 1.
     */
    private IDownloadListener imageCacheLister = new IDownloadListener<ImgCacheTask>() {
        @Override
        public void updateDownloadStatus(ImgCacheTask task) {
            CS.log.d("TMS_DOWNLOAD", "图片task：" + task.url + " : " + task.finishedSize + "/" + task.totalSize);
            switch (task.downloadState) {
                case FINISHED: {
                    CS.log.d("TMS_DOWNLOAD", "onCallbackSuccess  : task =" + task.filePath);
                    String fileProviderPath = FileProviderUtil.getUriByPath(CoreUtil.getContext(), task.filePath);
                    CS.log.d("TMS_DOWNLOAD", "path=" + fileProviderPath);
                    DBManager.getInstance().updateImageCachedFilePath(task.url, fileProviderPath);
                    CoreDownloadTaskManager.getInstance(CoreUtil.getContext()).deleteDownload(task);
                    List<Bundle> trackImgEventList = new ArrayList<>();
                    ImgCacheEvent imgCacheEvent = new ImgCacheEvent(task.CID, task.url, 1, task.reDownloadTimes);
                    trackImgEventList.add(imgCacheEvent.getBundle());
                    Tracker.trackList(Tracker.TID.TMS_IMG_CACHE_STATUS, trackImgEventList);
                    break;
                }
                case FAILED:
                    CS.log.d("TMS_DOWNLOAD", "onCallbackFailed  : task =" + task.url);
                    // Below the retry limit a failure does nothing here. At or above it, the
                    // failure is reported as -3 and both the task and the creatives for this image
                    // URL are deleted.
                    if (task.reDownloadTimes >= task.reDownloadMaxTimes) {
                        List<Bundle> trackImgEventList = new ArrayList<>();
                        ImgCacheEvent imgCacheEvent = new ImgCacheEvent(task.CID, task.url, -3, task.reDownloadTimes);
                        trackImgEventList.add(imgCacheEvent.getBundle());
                        Tracker.trackList(Tracker.TID.TMS_IMG_CACHE_STATUS, trackImgEventList);
                        CoreDownloadTaskManager.getInstance(CoreUtil.getContext()).deleteDownload(task);
                        DBManager.getInstance().deleteCreativeByImageUrl(task.url);
                    }
                    break;
                case DOWNLOADING:
                    CS.log.d("TMS_DOWNLOAD", "onLoading  : task =" + task.url + " : " + task.finishedSize + "/" + task.totalSize);
                    break;
                default:

                    break;
            }
        }
    };
}
