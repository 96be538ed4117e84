/*
 * Abstract base that fills the shared DownloadTask fields in its own constructors, leaving
 * getTableName() to each subclass.
 */
package com.transsion.appupdate.download.task;

import com.transsion.appupdate.download.DownloadState;

public abstract class CoreDownloadTask extends DownloadTask {

    public CoreDownloadTask() {

    }

    public CoreDownloadTask(String url) {
        this.url = url;
    }

    public CoreDownloadTask(String url, String md5, long totalSize, String filePath,
                            DownloadState downloadState, long startTime, boolean isSilentInstall,
                            int reDownloadMaxTimes) {
        // These assignments run after the implicit no-arg DownloadTask constructor and give the
        // same field values as DownloadTask's eight-argument constructor.
        this.url = url;
        this.md5 = md5;
        this.totalSize = totalSize;
        this.filePath = filePath;
        this.downloadState = downloadState;
        this.startTime = startTime;
        this.isSilentInstall = isSilentInstall;
        this.reDownloadMaxTimes = reDownloadMaxTimes;
    }
}
