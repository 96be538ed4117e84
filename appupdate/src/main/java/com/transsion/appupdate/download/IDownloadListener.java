package com.transsion.appupdate.download;

import com.transsion.appupdate.download.task.DownloadTask;

/**
 * 下载状态监听
 */
public abstract class IDownloadListener<T extends DownloadTask> {

    /**
     * Set by registerDownloadCallback. It stays null until then, so an unregistered listener
     * matches no task.
     */
    private String mClassSimpleName;

    /**
     * 更新下载状态
     *
     * @param task 下载任务
     */
    abstract public void updateDownloadStatus(T task);

    public String getClassSimpleName() {
        return mClassSimpleName;
    }

    public void setClassSimpleName(String classSimpleName) {
        mClassSimpleName = classSimpleName;
    }
}
