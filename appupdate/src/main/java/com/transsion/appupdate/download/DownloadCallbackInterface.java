/*
 * Listener that a download operator reports to as a task moves through waiting, start, progress,
 * pause, success, failure and removal.
 */
package com.transsion.appupdate.download;

import com.transsion.appupdate.download.task.DownloadTask;

/**
 * 功能：下载状态回调
 */

public interface DownloadCallbackInterface<T extends DownloadTask> {

    void onWait(T entry);

    void onStart(T entry);

    void onPause(T entry);

    void onSuccess(T downloadTask);

    void onFailed(T downloadTask, int errorType, String message);

    void onLoading(T entry);

    void onRemoved(T downloadTask);
}
