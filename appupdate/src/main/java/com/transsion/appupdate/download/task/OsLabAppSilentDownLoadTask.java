/*
 * Stores a silent app download in the "os_lab_app_silent_download" table, with the same six extra
 * fields and columns as AppSilentDownLoadTask but as a separate class and table. Its constructors
 * go through CoreDownloadTask. of(), valueOf(Cursor) and columns() each process the base columns
 * first and then the extra ones in one shared order. clear() resets all fields, and obtain()
 * returns a new empty instance.
 */
package com.transsion.appupdate.download.task;

import android.content.ContentValues;
import android.database.Cursor;

import com.transsion.appupdate.download.DownloadState;

import java.util.List;

/**
 * Because DownloadTask.equals compares exact classes, a task of this class is never equal to an
 * AppSilentDownLoadTask with the same url.
 */
public class OsLabAppSilentDownLoadTask extends CoreDownloadTask {

    public String cacheNetWork;

    public String pkgName;

    public long guideOpenTimes;

    public int appId;

    public String appVersionName;

    public int appVersionCode;

    public OsLabAppSilentDownLoadTask() {

    }

    public OsLabAppSilentDownLoadTask(String url) {
        super(url);
    }

    public OsLabAppSilentDownLoadTask(String url, String md5, long totalSize, String filePath,
                                      DownloadState downloadState, String pkgName, boolean isSilentInstall,
                                      int appId, String appVersionName, int appVersionCode, int reDownloadMaxTimes) {
        // The retry limit comes from the caller, and the start time is the construction time in
        // milliseconds.
        super(url, md5, totalSize, filePath, downloadState, System.currentTimeMillis(), isSilentInstall, reDownloadMaxTimes);
        this.pkgName = pkgName;
        this.appId = appId;
        this.appVersionName = appVersionName;
        this.appVersionCode = appVersionCode;
    }

    @Override
    public ContentValues of() {
        ContentValues values = super.of();
        // Keys must match columns() and valueOf; the field appId goes to the column "app_id".
        values.put("cacheNetWork", cacheNetWork);
        values.put("pkgName", pkgName);
        values.put("guideOpenTimes", guideOpenTimes);
        values.put("app_id", appId);
        values.put("appVersionName", appVersionName);
        values.put("appVersionCode", appVersionCode);
        return values;
    }

    @Override
    public DownloadTask valueOf(Cursor cursor) {
        // A null cursor returns null before the base reads, which do not test for null themselves.
        if (cursor == null) {
            return null;
        }
        super.valueOf(cursor);
        cacheNetWork = cursor.getString(cursor.getColumnIndex("cacheNetWork"));
        pkgName = cursor.getString(cursor.getColumnIndex("pkgName"));
        guideOpenTimes = cursor.getLong(cursor.getColumnIndex("guideOpenTimes"));
        appId = cursor.getInt(cursor.getColumnIndex("app_id"));
        appVersionName = cursor.getString(cursor.getColumnIndex("appVersionName"));
        appVersionCode = cursor.getInt(cursor.getColumnIndex("appVersionCode"));
        return this;
    }

    @Override
    public List<String> columns() {
        // Base names first, then the six extra names, in the order of() writes them.
        List<String> columns = super.columns();
        columns.add("cacheNetWork");
        columns.add("pkgName");
        columns.add("guideOpenTimes");
        columns.add("app_id");
        columns.add("appVersionName");
        columns.add("appVersionCode");
        return columns;
    }

    @Override
    public String getTableName() {
        return "os_lab_app_silent_download";
    }

    @Override
    public void clear() {
        // Base fields reset first, which leaves downloadState null until it is set again.
        super.clear();
        cacheNetWork = null;
        pkgName = null;
        guideOpenTimes = 0;
        appId = 0;
        appVersionName = null;
        appVersionCode = 0;
    }

    /**
     * Each call builds a new empty task.
     */
    public static OsLabAppSilentDownLoadTask obtain() {
        return new OsLabAppSilentDownLoadTask();
    }
}
