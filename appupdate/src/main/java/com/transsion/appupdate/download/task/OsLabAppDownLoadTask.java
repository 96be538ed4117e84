/*
 * Adds a red-point flag to the app download record and keeps it in its own "oslab_app_download"
 * table. Each method calls the AppDownLoadTask version first and then handles the one extra
 * column. Rows therefore carry all base and app columns plus "isUsedApk".
 */
package com.transsion.appupdate.download.task;

import android.content.ContentValues;
import android.database.Cursor;

import com.transsion.appupdate.download.DownloadState;

import java.util.List;

public class OsLabAppDownLoadTask extends AppDownLoadTask {

    // 是否小红点显示
    public boolean isShowRedPoint;

    public OsLabAppDownLoadTask() {

    }

    public OsLabAppDownLoadTask(String url) {
        super(url);
    }

    public OsLabAppDownLoadTask(String url, String md5, long totalSize, String filePath,
                                DownloadState downloadState, String pkgName, String iconUrl, String title,
                                int appId, boolean isSilentInstall, String appVersionName,
                                int appVersionCode, int apkType,
                                String description, String imgUrl) {
        // Goes through AppDownLoadTask, so the start time is the construction time and the retry
        // limit is Integer.MAX_VALUE.
        super(url, md5, totalSize, filePath, downloadState, pkgName, iconUrl, title,
                appId, isSilentInstall, appVersionName,
                appVersionCode, apkType, description, imgUrl);
    }

    @Override
    public ContentValues of() {
        ContentValues values = super.of();
        // The red-point flag is stored under the column "isUsedApk" as 1 or 0, and valueOf reads
        // any positive value as true.
        values.put("isUsedApk", isShowRedPoint ? 1 : 0);
        return values;
    }

    @Override
    public OsLabAppDownLoadTask valueOf(Cursor cursor) {
        // Returning before super keeps a null cursor from reaching the column reads.
        if (cursor == null) {
            return null;
        }
        super.valueOf(cursor);
        isShowRedPoint = cursor.getInt(cursor.getColumnIndex("isUsedApk")) > 0;
        return this;
    }

    @Override
    public List<String> columns() {
        List<String> columns = super.columns();
        columns.add("isUsedApk");
        return columns;
    }

    @Override
    public String getTableName() {
        return "oslab_app_download";
    }

    @Override
    public void clear() {
        super.clear();
        isShowRedPoint = false;
    }

    public static OsLabAppDownLoadTask obtain() {
        return new OsLabAppDownLoadTask();
    }
}
