/*
 * Provides one shared manager for app download tasks and, while building it, repairs state left in
 * the download store. Every app task stored as DOWNLOADING or WAITING is set to PAUSE and written
 * back through updateDownloadTaskStatus. OS-lab app tasks get the same pass only when CSLib.OS_LAB
 * is on. Both passes run inside the constructor, so the first getInstance call pays for them, and
 * their duration is logged.
 */
package com.transsion.appupdate.download;

import android.content.Context;

import com.transsion.appupdate.download.db.DownloadDao;
import com.transsion.appupdate.download.task.AppDownLoadTask;
import com.transsion.appupdate.download.task.OsLabAppDownLoadTask;
import com.transsion.common.log.CS;
import com.transsion.commonlib.config.CSLib;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：应用下载任务管理
 */

public final class AppDownloadTaskManager extends DownloadTaskManager<AppDownLoadTask> {

    /**
     * Created once under the class lock in getInstance; later calls return it and ignore the
     * Context they pass.
     */
    private static AppDownloadTaskManager sInstance;

    private AppDownloadTaskManager(Context context) {
        // Keeps the application context rather than the caller's, since this static instance lives
        // as long as the process.
        mContext = context.getApplicationContext();
        mDownloadDao = DownloadDao.getInstance(context);

        long startTime = System.currentTimeMillis();
        resetDownloadingStatus();
        resetOslabDownloadingStatus();

        CS.log.d("TMS_DOWNLOAD", "update time:" + (System.currentTimeMillis() - startTime));
    }

    public static synchronized AppDownloadTaskManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppDownloadTaskManager(context);
        }
        return sInstance;
    }

    /**
     * 重启时候将下载中的任务修改为暂停
     */
    private void resetDownloadingStatus() {

        // Collects both states into one list so a single loop pauses them; the new empty task
        // passed to queryByState selects which task type is read.
        List<AppDownLoadTask> appTasks = new ArrayList<>();
        // 查询等待中或下载中的任务
        List<AppDownLoadTask> downloadingTasks = mDownloadDao.queryByState(new AppDownLoadTask(), DownloadState.DOWNLOADING);
        List<AppDownLoadTask> waitingTasks = mDownloadDao.queryByState(new AppDownLoadTask(), DownloadState.WAITING);
        appTasks.addAll(downloadingTasks);
        appTasks.addAll(waitingTasks);

        if (appTasks.size() > 0) {
            for (AppDownLoadTask downloadTask : appTasks) {
                // Changes the in-memory state first, then persists that task through the base
                // class.
                downloadTask.downloadState = DownloadState.PAUSE;
                updateDownloadTaskStatus(downloadTask);
            }
        }
    }

    /**
     * 重启时候将下载中的任务修改为暂停
     */
    private void resetOslabDownloadingStatus() {
        // When the flag is off, OS-lab app rows keep whatever state they were stored with.
        if (CSLib.OS_LAB){
            List<OsLabAppDownLoadTask> appTasks = new ArrayList<>();
            // 查询等待中或下载中的任务
            List<OsLabAppDownLoadTask> downloadingTasks = mDownloadDao.queryByState(new OsLabAppDownLoadTask(), DownloadState.DOWNLOADING);
            List<OsLabAppDownLoadTask> waitingTasks = mDownloadDao.queryByState(new OsLabAppDownLoadTask(), DownloadState.WAITING);
            appTasks.addAll(downloadingTasks);
            appTasks.addAll(waitingTasks);

            if (appTasks.size() > 0) {
                for (OsLabAppDownLoadTask downloadTask : appTasks) {
                    downloadTask.downloadState = DownloadState.PAUSE;
                    updateDownloadTaskStatus(downloadTask);
                }
            }
        }
    }
}
