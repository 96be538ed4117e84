/*
 * Downloads creative images that are not yet cached and reports start, success and final-failure
 * events. startJob schedules a persisted job with the fixed id 357 that runs after at least 15
 * seconds; every onStartJob run then launches a caching pass and reschedules the same id after
 * INTERVAL. The pass builds its task list on a worker thread in getCreativeCacheImages, hands it
 * to imgDownload on the UI executor, and imgDownload registers imageCacheListener before starting
 * downloads, so later state changes update the image database and send reports. The job returns as
 * soon as the pass is launched.
 */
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
 * ImageCacheJobService
 * <p>
 * Caches creative images and reports the image cache state
 */
public class ImageCacheJobService extends JobService {

    private static final String TAG = "TMS_APP";

    private static final String TAG_UPDATE = "TMS_UPDATE";

    private static final String TAG_DOWNLOAD = "TMS_DOWNLOAD";

    public static final int ENFORCE_JOB_ID = 357;

    /**
     * Repeat interval in milliseconds, 5 minutes in test mode and 30 minutes otherwise; it is not
     * final, and startJob assigns it again before scheduling.
     */
    private static long INTERVAL = CSLib.TEST_MODE ? 5 * 60 * 1000L : 30 * 60 * 1000L;

    /**
     * 延迟启动时间
     */
    public static final long MINIMUM_LATENCY_TIME = 15 * 1000;


    /**
     * Schedules the image cache job
     *
     * @param context Application context
     */
    public static void startJob(Context context) {
        // Recomputed from the test-mode flag on each call, so the interval onStartJob reads later
        // matches the current mode.
        INTERVAL = CSLib.TEST_MODE ? 5 * 60 * 1000L : 30 * 60 * 1000L;
        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (js != null) {

            CS.log.d(TAG, " ---> call startJob  ImageCacheJobService ...");
            // Scheduling under the same id replaces any pending job; the short minimum latency
            // starts the first pass soon, while later passes wait a full INTERVAL.
            JobInfo.Builder builder = new JobInfo.Builder(
                    ENFORCE_JOB_ID, new ComponentName(context, ImageCacheJobService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setOverrideDeadline(INTERVAL * 2)
                    .setPersisted(true)
                    .setMinimumLatency(MINIMUM_LATENCY_TIME);
            js.schedule(builder.build());

        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        CS.log.d(TAG_UPDATE, "onStopJob Id: " + params.getJobId());
        // False tells the system not to retry the stopped run.
        return false;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        CS.log.d(TAG, "===== onStartJob  ImageCacheJobService ... INTERVAL->" + INTERVAL);
        // Only starts the asynchronous pass; the task list is built and downloads begin after this
        // method has returned.
        imageCacheJob();
        JobScheduler js = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (js != null) {
            JobInfo.Builder builder = new JobInfo.Builder(
                    ENFORCE_JOB_ID, new ComponentName(this, ImageCacheJobService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setOverrideDeadline(INTERVAL * 2)
                    .setPersisted(true)
                    .setMinimumLatency(INTERVAL);
            js.schedule(builder.build());

        }
        // False ends the job immediately, so the system does not hold it open while images
        // download.
        return false;
    }


    /**
     * 图片资源缓存处理：加载待缓存图片并开始下载
     */
    void imageCacheJob() {
        loadImageCache(new Callback<List<ImgCacheTask>>() {
            @Override
            public void onCallback(List<ImgCacheTask> imgCacheList) {
                // The list is never null because getCreativeCacheImages always returns one; an
                // empty list skips listener registration and reporting.
                if (imgCacheList.size() > 0) {
                    imgDownload(imgCacheList);
                }
            }
        });

    }

    /**
     * 加载待缓存图片任务
     */
    public void loadImageCache(Callback<List<ImgCacheTask>> callback) {
        // 在工作线程中调用后台任务
        AppExecutors.getInstance().work().execute(() -> {
            // 获取图片缓存列表
            List<ImgCacheTask> imgCacheTaskList = getCreativeCacheImages();
            // 在主线程中回调
            AppExecutors.getInstance().ui().execute(() -> {
                // With a null callback, the database and task-manager work still runs on the
                // worker thread, but its result is discarded.
                if (callback != null) {
                    callback.onCallback(imgCacheTaskList);
                }
            });
        });
    }

    /**
     * 获取待下载图片
     * 正在下载的任务先暂停，再复用已有任务
     */
    private List<ImgCacheTask> getCreativeCacheImages() {
        List<ImgCacheTask> imgCacheTaskList = new ArrayList<>();
        // Existing image tasks from the download manager are collected so that a URL already known
        // reuses its task instead of getting a new one.
        List<ImgCacheTask> imgDownloadingCachedTaskList = CoreDownloadTaskManager.getInstance(CoreUtil.getContext()).getAllDownloadTask(ImgCacheTask.obtain());
        HashMap<String, ImgCacheTask> taskMap = new HashMap<>();

        for (ImgCacheTask task : imgDownloadingCachedTaskList) {
            if (task != null && !TextUtils.isEmpty(task.url)) {
                if (DownloadState.WAITING == task.downloadState || DownloadState.DOWNLOADING == task.downloadState) {
                    // Active tasks are paused so that imgDownload can start them again in weight
                    // order; a paused task whose URL is not in this run's database list is not
                    // restarted by this pass.
                    CoreDownloadTaskManager.getInstance(CoreUtil.getContext()).pauseDownloadTask(task);
                }
                // Keyed by URL, so when two existing tasks share a URL, the later one in the list
                // wins.
                taskMap.put(task.url, task);
            }
        }
        //按权重获取未缓存的图片
        List<ImgInfoDL> imgInfoList = DBManager.getInstance().getNotCachedImgInfoListByWeight();
        if (null != imgInfoList && 0 < imgInfoList.size()) {
            for (ImgInfoDL imgInfo : imgInfoList) {
                // An image is skipped when its URL is empty or when NetworkUtil does not allow its
                // network setting at the moment.
                if (imgInfo != null && !TextUtils.isEmpty(imgInfo.getUrl()) && NetworkUtil.isAllowNetWork(imgInfo.getNetwork())) {
                    ImgCacheTask task = taskMap.get(imgInfo.getUrl());
                    // A new task starts in WAITING state, with a path derived from the URL and the
                    // retry limit taken from the configuration.
                    if (task == null) {
                        //not in downloading list
                        task = new ImgCacheTask(imgInfo.getUrl(), imgInfo.getMd5(), imgInfo.getCID(), 0, FileUtil.createImgDownloadPath(CoreUtil.getContext(), imgInfo.getUrl()), DownloadState.WAITING, imgInfo.getNetwork(), ConfigInfoManager.getInstance().getImageDownloadRetryTimes());
                    }
                    // The output follows the database order, and a URL that appears twice in the
                    // database list adds the same task object twice.
                    imgCacheTaskList.add(task);
                }
            }
        }
        return imgCacheTaskList;
    }


    /***
     * 图片缓存任务开启，并上报图片下载开启状态
     * @param imgCacheTaskList
     */
    private void imgDownload(List<ImgCacheTask> imgCacheTaskList) {

        DownloadTaskManager downloadTaskManager = CoreDownloadTaskManager.getInstance(getApplicationContext());
        // Registered before the first startDownload call, so imageCacheListener is already in
        // place when these tasks change state.
        downloadTaskManager.registerDownloadCallback(imageCacheListener, ImgCacheTask.class);
        List<Bundle> imgCacheEventList = new ArrayList<Bundle>();
        for (ImgCacheTask task : imgCacheTaskList) {
            // The integer result of startDownload is reported unchanged as the start status of
            // each task, together with its CID, URL and current retry count.
            int result = downloadTaskManager.startDownload(task);
            ImgCacheEvent imgCacheEvent = new ImgCacheEvent(task.CID, task.url, result, task.reDownloadTimes);
            imgCacheEventList.add(imgCacheEvent.getBundle());
        }
        if (!imgCacheEventList.isEmpty()) {
            Tracker.trackList(Tracker.TID.TMS_IMG_CACHE_START_STATUS, imgCacheEventList);
        }
    }


    /**
     * ImgCache 状态变更报告
     */
    private IDownloadListener imageCacheListener = new IDownloadListener<ImgCacheTask>() {
        // Called by the download manager with the changed task; states other than the three
        // handled below are ignored.
        @Override
        public void updateDownloadStatus(ImgCacheTask task) {
            CS.log.d(TAG_DOWNLOAD, "图片task：" + task.url + " : " + task.finishedSize + "/" + task.totalSize);
            switch (task.downloadState) {
                case FINISHED:
                    CS.log.d(TAG_DOWNLOAD, "onCallbackSuccess  : task =" + task.filePath);
                    //保存本地图片path至数据库
                    String fileProviderPath = FileProviderUtil.getUriByPath(CoreUtil.getContext(), task.filePath);
                    CS.log.d(TAG_DOWNLOAD, "path=" + fileProviderPath);
                    DBManager.getInstance().updateImageCachedFilePath(task.url, fileProviderPath);
                    //缓存成功，移除图片下载任务信息
                    CoreDownloadTaskManager.getInstance(CoreUtil.getContext()).deleteDownload(task);
                    List<Bundle> trackImgEventList = new ArrayList<Bundle>();
                    ImgCacheEvent imgCacheEvent = new ImgCacheEvent(task.CID, task.url, ImgCacheEvent.STATUS_SUCCESS, task.reDownloadTimes);
                    trackImgEventList.add(imgCacheEvent.getBundle());
                    Tracker.trackList(Tracker.TID.TMS_IMG_CACHE_STATUS, trackImgEventList);
                    break;
                // A failure below the retry limit changes nothing here and leaves the task record
                // in place. Example: with reDownloadMaxTimes 3, a failure at reDownloadTimes 2 is
                // left alone, while one at 3 is reported as STATUS_FAILED, its task is deleted and
                // the creative data for that image URL is removed from the database.
                case FAILED:
                    CS.log.d(TAG_DOWNLOAD, "onCallbackFailed  : task =" + task.url);
                    //需要判断重跑次数后再移除
                    if (task.reDownloadTimes >= task.reDownloadMaxTimes) {
                        // 图片下载最大次数后，上报
                        List<Bundle> failedImgEventList = new ArrayList<Bundle>();
                        ImgCacheEvent failedImgCacheEvent = new ImgCacheEvent(task.CID, task.url, ImgCacheEvent.STATUS_FAILED, task.reDownloadTimes);
                        failedImgEventList.add(failedImgCacheEvent.getBundle());
                        Tracker.trackList(Tracker.TID.TMS_IMG_CACHE_STATUS, failedImgEventList);
                        //缓存失败，移除图片下载任务信息
                        CoreDownloadTaskManager.getInstance(CoreUtil.getContext()).deleteDownload(task);
                        //下载图片失败，移除对应的创意数据
                        DBManager.getInstance().deleteCreativeByImageUrl(task.url);
                    }
                    break;
                // Progress updates are only logged; no report is sent until the task finishes or
                // runs out of retries.
                case DOWNLOADING:
                    CS.log.d(TAG_DOWNLOAD, "onLoading  : task =" + task.url + " : " + task.finishedSize + "/" + task.totalSize);
                    break;
            }
        }
    };


}
