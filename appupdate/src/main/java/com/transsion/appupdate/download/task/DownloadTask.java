/*
 * Base record for one download, holding the url, checksum, sizes, path, state, timing and retry
 * counters that every task table shares. of() turns the fields into ContentValues keyed by column
 * name, valueOf(Cursor) reads them back from the current row, and columns() lists the same names
 * in the same order. Subclasses extend all three by calling the base version first and appending
 * their own columns. Two tasks are equal when their classes and urls match, and clear() returns
 * every field to its default so a task can be filled again.
 */
package com.transsion.appupdate.download.task;

import android.content.ContentValues;
import android.database.Cursor;

import com.transsion.appupdate.download.DownloadState;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载任务基类，任务以url区分（equals/hashCode）
 */
public abstract class DownloadTask implements Cloneable {

    // 下载链接
    public String url;

    // 文件md5
    public String md5;

    // 下载开始时间
    public long startTime;

    // 已下载的文件大小
    public long finishedSize;

    // 文件总大小
    public long totalSize;

    // 文件保存路径
    public String filePath;

    // 文件下载状态
    public DownloadState downloadState;

    // 是否自动安装
    public boolean isSilentInstall = true;

    // 已重新下载次数
    public int reDownloadTimes;

    // 最大下载次数
    public int reDownloadMaxTimes;

    /**
     * Stored and restored as a plain int; no value of it is interpreted in this class.
     */
    public int downloadFailType;

    public DownloadTask() {

    }

    public DownloadTask(String url) {
        this.url = url;
    }

    public DownloadTask(String url, String md5, long totalSize, String filePath,
                        DownloadState downloadState, long startTime, boolean isSilentInstall,
                        int reDownloadMaxTimes) {
        this.url = url;
        this.md5 = md5;
        this.totalSize = totalSize;
        this.filePath = filePath;
        this.downloadState = downloadState;
        this.startTime = startTime;
        this.isSilentInstall = isSilentInstall;
        this.reDownloadMaxTimes = reDownloadMaxTimes;
    }

    /**
     * The table whose rows of() and valueOf() map; each concrete subclass returns its own name.
     */
    public abstract String getTableName();

    public ContentValues of() {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("MD5", md5);
        // downloadState must be non-null here because name() is called on it, and it is null after
        // clear(). The enum name is stored as text and parsed back by DownloadState.valueOf.
        values.put("downloadState", downloadState.name());
        values.put("finishedSize", finishedSize);
        values.put("totalSize", totalSize);
        // The path column is spelled "filepath" and the checksum column "MD5"; valueOf and
        // columns() use the same spellings.
        values.put("filepath", filePath);
        values.put("startTime", startTime);
        // Stored as 1 or 0; valueOf treats any positive value as true.
        values.put("isSilentInstall", isSilentInstall ? 1 : 0);
        values.put("reDownloadTimes", reDownloadTimes);
        values.put("reDownloadMaxTimes", reDownloadMaxTimes);
        values.put("downloadFailType", downloadFailType);
        return values;
    }

    /**
     * Fills this object from the cursor's current row and returns it, with no null check, so
     * subclasses test the cursor before calling it. A state string that names no DownloadState
     * constant makes Enum.valueOf throw IllegalArgumentException.
     */
    public DownloadTask valueOf(Cursor cursor) {
        url = cursor.getString(cursor.
                getColumnIndex("url"));
        md5 = cursor.getString(cursor
                .getColumnIndex("MD5"));
        downloadState = DownloadState.valueOf(cursor
                .getString(cursor.getColumnIndex("downloadState")));
        finishedSize = cursor.getLong(cursor
                .getColumnIndex("finishedSize"));
        totalSize = cursor.getLong(cursor
                .getColumnIndex("totalSize"));
        filePath = cursor
                .getString(cursor.getColumnIndex("filepath"));
        startTime = cursor
                .getLong(cursor.getColumnIndex("startTime"));
        isSilentInstall = cursor.getInt(cursor
                .getColumnIndex("isSilentInstall")) > 0;
        reDownloadTimes = cursor.getInt(cursor
                .getColumnIndex("reDownloadTimes"));
        reDownloadMaxTimes = cursor.getInt(cursor
                .getColumnIndex("reDownloadMaxTimes"));
        downloadFailType = cursor.getInt(cursor
                .getColumnIndex("downloadFailType"));
        return this;
    }

    public List<String> columns() {
        // A new list on each call, so subclasses can append to it without affecting other calls.
        List<String> columns = new ArrayList<>();
        columns.add("url");
        columns.add("MD5");
        columns.add("downloadState");
        columns.add("finishedSize");
        columns.add("totalSize");
        columns.add("filepath");
        columns.add("startTime");
        columns.add("isSilentInstall");
        columns.add("reDownloadTimes");
        columns.add("reDownloadMaxTimes");
        columns.add("downloadFailType");
        return columns;
    }

    @Override
    public int hashCode() {
        // Only url feeds the hash, which is 31 * 1 + url.hashCode(), or 31 when url is null; this
        // matches equals, which compares urls alone.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((url == null) ? 0 : url.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison: an AppDownLoadTask and an OsLabAppDownLoadTask with the same url
        // are not equal, even though their hash codes match.
        if (getClass() != obj.getClass())
            return false;
        DownloadTask other = (DownloadTask) obj;
        if (url == null) {
            return other.url == null;
        } else return url.equals(other.url);
    }

    public void clear() {
        url = null;
        md5 = null;
        finishedSize = 0;
        totalSize = 0;
        filePath = null;
        downloadState = null;
        startTime = 0;
        // Reset to true, the same default as the field initializer, not to false.
        isSilentInstall = true;
        reDownloadTimes = 0;
        reDownloadMaxTimes = 0;
        downloadFailType = 0;
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
