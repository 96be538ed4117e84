/*
 * Provides one shared manager for background downloads and, when the instance is built, pauses any
 * of them the download store still marks as DOWNLOADING. These are silent app packages, image
 * cache entries and, when CSLib.OS_LAB is on, OS-lab silent packages. Unlike the app manager it
 * does not touch WAITING tasks, so those keep their state. The reset runs inside the constructor
 * under getInstance's class lock, and its duration is logged.
 */
package com.transsion.appupdate.download;

import android.content.Context;

import com.transsion.appupdate.download.db.DownloadDao;
import com.transsion.appupdate.download.task.AppSilentDownLoadTask;
import com.transsion.appupdate.download.task.CoreDownloadTask;
import com.transsion.appupdate.download.task.ImgCacheTask;
import com.transsion.appupdate.download.task.OsLabAppSilentDownLoadTask;
import com.transsion.common.log.CS;
import com.transsion.commonlib.config.CSLib;

import java.util.List;

/**
 * 功能：核心下载任务管理
 */

public final class CoreDownloadTaskManager extends DownloadTaskManager<CoreDownloadTask> {

    /**
     * Set once by getInstance; the Context given on later calls is not used.
     */
    private static CoreDownloadTaskManager sInstance;


    private CoreDownloadTaskManager(Context context) {
        mContext = context.getApplicationContext();
        mDownloadDao = DownloadDao.getInstance(context);

        long startTime = System.currentTimeMillis();
        resetDownloadingStatus();
        resetOslabDownloadingStatus();

        CS.log.d("TMS_DOWNLOAD", "update time:" + (System.currentTimeMillis() - startTime));
    }

    public static synchronized CoreDownloadTaskManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CoreDownloadTaskManager(context);
        }
        return sInstance;
    }

    /**
     * 重启时候将下载中的任务修改为暂停
     */
    private void resetDownloadingStatus() {
        // 查询下载中的任务
        List<AppSilentDownLoadTask> silentTasks = mDownloadDao.queryByState(new AppSilentDownLoadTask(), DownloadState.DOWNLOADING);
        // A null or empty result skips the loop; otherwise each task is set to PAUSE and saved one
        // at a time.
        if (null != silentTasks && silentTasks.size() > 0) {
            for (AppSilentDownLoadTask downloadTask : silentTasks) {
                downloadTask.downloadState = DownloadState.PAUSE;
                updateDownloadTaskStatus(downloadTask);
            }
        }

        // Image cache tasks are reset the same way, independent of the silent task result.
        List<ImgCacheTask> imgCacheTasks = mDownloadDao.queryByState(new ImgCacheTask(), DownloadState.DOWNLOADING);
        if (null != imgCacheTasks && imgCacheTasks.size() > 0) {
            for (ImgCacheTask downloadTask : imgCacheTasks) {
                downloadTask.downloadState = DownloadState.PAUSE;
                updateDownloadTaskStatus(downloadTask);
            }
        }
    }

    /**
     * 重启时候将下载中的任务修改为暂停
     */
    private void resetOslabDownloadingStatus() {

        // When the flag is off, OS-lab silent rows keep their stored state.
        if(CSLib.OS_LAB){
            // 查询下载中的任务
            List<OsLabAppSilentDownLoadTask> silentTasks = mDownloadDao.queryByState(new OsLabAppSilentDownLoadTask(), DownloadState.DOWNLOADING);
            if (null != silentTasks && silentTasks.size() > 0) {
                for (OsLabAppSilentDownLoadTask downloadTask : silentTasks) {
                    downloadTask.downloadState = DownloadState.PAUSE;
                    updateDownloadTaskStatus(downloadTask);
                }
            }
        }
    }
}
