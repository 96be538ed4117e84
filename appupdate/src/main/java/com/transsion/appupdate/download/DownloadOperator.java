/*
 * Runs one download through the HTTP download engine and turns the engine's callbacks into state
 * changes on the task plus calls to a DownloadCallbackInterface. The constructor builds the
 * request once, tagged with the task's url, and that url is also the key that pause, continue and
 * cancel pass to the engine. startDownload must run to queue the request. The state-changing
 * callbacks write downloadState and sizes onto the task before notifying the listener, so the
 * listener reads the new values.
 */
package com.transsion.appupdate.download;

import android.text.TextUtils;

import com.transsion.appupdate.download.task.DownloadTask;
import com.transsion.appupdate.utils.Constants;
import com.transsion.appupdate.utils.SecurityUtil;
import com.transsion.common.log.CS;
import com.transsion.core.CoreUtil;
import com.transsion.http.DownloadEngineEx;
import com.transsion.http.HttpClient;
import com.transsion.http.RequestCall;
import com.transsion.http.impl.DownloadCallback;

import java.io.File;

/**
 * 功能：下载操作，包括开始、继续、暂停等操作
 */

class DownloadOperator {

    private DownloadTask mDownloadTask;

    /**
     * Raw-typed listener; it receives the same task object this operator mutates.
     */
    private DownloadCallbackInterface mListener;

    private RequestCall mRequestCall;

    private final static int DOWNLOAD_TASK_COUNT = 1;

    private DownloadEngineEx downloadEngine;

    DownloadOperator(DownloadCallbackInterface listener, DownloadTask downloadTask) {
        mListener = listener;
        mDownloadTask = downloadTask;
        // The target file is filePath, and the tag is set to the url so later engine calls can
        // address this request.
        mRequestCall = HttpClient.download(CoreUtil.getContext())
                .pathname(mDownloadTask.filePath)
                .url(mDownloadTask.url)
                .log(false)
                .tag(mDownloadTask.url)
                .build();

        // The engine is requested by the task's simple class name with a count of
        // DOWNLOAD_TASK_COUNT (1), so tasks of one class ask for the same engine.
        downloadEngine = DownloadEngineEx.getEngine(downloadTask.getClass().getSimpleName(), DOWNLOAD_TASK_COUNT);
    }

    /**
     * 暂停下载指定的tag
     */
    void pauseDownload() {
        downloadEngine.pauseLoad(mDownloadTask.url);
    }

    @Deprecated
    void stopDownload() {
        CS.log.i("TMS_DOWNLOAD", "stop download.");
        downloadEngine.cancelLoad(mDownloadTask.url);
    }

    /**
     * 继续指定tag的下载
     */
    void continueDownload() {
        downloadEngine.continueLoad(mDownloadTask.url);
    }

    // 开始下载
    void startDownload() {
        // onWait is sent before the request is handed over and does not change downloadState; the
        // engine's onStart later sets DOWNLOADING.
        mListener.onWait(mDownloadTask);
        downloadEngine.execute(mRequestCall, new DownloadCallback() {
            @Override
            public void onFailure(String url, String error) {
                CS.log.e("TMS_DOWNLOAD", "下载失败，URL：" + mDownloadTask.url);
                mDownloadTask.downloadState = DownloadState.FAILED;
                // Transport failures report errorType 0, with the url and the engine error joined
                // by "--".
                mListener.onFailed(mDownloadTask, 0, url + "--" + error);
            }

            @Override
            public void onSuccess(String url, File file) {
                // 需要校验是否真正下载完成
                boolean isRealSuccess = checkApkMd5(file);
                if (isRealSuccess) {
                    long size = file.length();
                    CS.log.d("TMS_DOWNLOAD", "下载成功，校验成功" + size + "/" + size);

                    mDownloadTask.downloadState = DownloadState.FINISHED;
                    // Both sizes become the final file length, replacing the last progress values.
                    mDownloadTask.finishedSize = size;
                    mDownloadTask.totalSize = size;

                    mListener.onSuccess(mDownloadTask);
                } else {
                    CS.log.e("TMS_DOWNLOAD", "下载成功，校验失败");
                    mDownloadTask.downloadState = DownloadState.FAILED;
                    mListener.onFailed(mDownloadTask, Constants.ERROR_MD5, "ERROR_MD5");
                }
            }

            @Override
            public void onLoading(String url, long finishedSize, long totalSize) {
                CS.log.d("TMS_DOWNLOAD", "下载进度：" + finishedSize + "/" + totalSize + "  " + mDownloadTask.url);
                mDownloadTask.finishedSize = finishedSize;
                mDownloadTask.totalSize = totalSize;
                mDownloadTask.downloadState = DownloadState.DOWNLOADING;
                mListener.onLoading(mDownloadTask);
            }

            @Override
            public void onPause() {
                CS.log.d("TMS_DOWNLOAD", "下载暂停，" + mDownloadTask.url);
                mDownloadTask.downloadState = DownloadState.PAUSE;
                mListener.onPause(mDownloadTask);
            }

            @Override
            public void onCancel() {
                CS.log.e("TMS_DOWNLOAD", "下载取消" + mDownloadTask.url);
                // Cancel leaves downloadState as it was; the listener is only told the task was
                // removed.
                mListener.onRemoved(mDownloadTask);
            }

            @Override
            public void onStart() {
                CS.log.d("TMS_DOWNLOAD", "下载开始" + mDownloadTask.url);
                mDownloadTask.downloadState = DownloadState.DOWNLOADING;
                mListener.onStart(mDownloadTask);
            }
        });
    }


    /**
     * apk md5校验，任一种计算方式的结果与任务md5一致即通过；缺少md5时只检查文件存在
     */
    private boolean checkApkMd5(File file) {
        boolean isRealSuccess = false;
        // A missing path or a directory fails the check even when no md5 is set.
        if (file.exists() && file.isFile()) {
            isRealSuccess = true;
            CS.log.d("TMS_DOWNLOAD", "file.exists() && file.isFile()");
            // With no expected md5, an existing file passes. Otherwise a null or empty computed
            // hash counts as a mismatch, and the comparison ignores letter case, e.g. expected
            // "AB12" matches computed "ab12".
            if (!TextUtils.isEmpty(mDownloadTask.md5)) {
                String fileMd5 = SecurityUtil.getFileMD5Self(file);
                String fileMd5New = SecurityUtil.getFileMD5(file);
                boolean selfMatch = !TextUtils.isEmpty(fileMd5) && fileMd5.equalsIgnoreCase(mDownloadTask.md5);
                boolean newMatch = !TextUtils.isEmpty(fileMd5New) && fileMd5New.equalsIgnoreCase(mDownloadTask.md5);
                isRealSuccess = selfMatch || newMatch;
            }
        }
        return isRealSuccess;
    }
}
