/*
 * Lists the persistence operations for download tasks that DownloadDao provides. The generic
 * queries take a task instance as a prototype: its table and columns decide what is read, and
 * every returned item has its type T.
 */
package com.transsion.appupdate.download.db;

import android.content.ContentValues;

import com.transsion.appupdate.download.DownloadState;
import com.transsion.appupdate.download.task.DownloadTask;

import java.util.List;

public interface IDownloadDao {

    /**
     * In DownloadDao, returns the new row id, or -1 when the insert fails.
     */
    long insert(DownloadTask downloadTask);

    void insert(List<DownloadTask> tasks);

    int update(DownloadTask downloadTask);

    /**
     * values holds only the columns to change; DownloadDao matches the row by the task's url.
     */
    int update(DownloadTask downloadTask, ContentValues values);

    int updateDownloadStatus(DownloadTask downloadTask);

    int updateDownloadSize(DownloadTask downloadTask);

    int updateReDownloadTimes(DownloadTask downloadTask);

    <T extends DownloadTask> List<T> queryAllDownload(T task);

    <T extends DownloadTask> List<T> queryAll(T task);

    public <T extends DownloadTask> List<T> queryInstallAll(T task);

    <T extends DownloadTask> T queryByUrl(T task);

    <T extends DownloadTask> T queryByAppId(T task, int appId);

    <T extends DownloadTask> T queryByPkgName(T task, String pkgName);

    <T extends DownloadTask> List<T> queryByState(T task, DownloadState downloadState);

    /**
     * In DownloadDao, returns the number of rows deleted by url, or -1 on an exception.
     */
    int delete(DownloadTask task);
}
