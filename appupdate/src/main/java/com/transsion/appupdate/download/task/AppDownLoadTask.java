/*
 * Holds one app download record for the "app_download" table. It adds app details such as package,
 * icon, title, version, description and image to the base download fields of DownloadTask. of()
 * and valueOf(Cursor) convert the record to and from a database row, each calling the base version
 * first and then handling the extra columns, and columns() lists the same names in the same order.
 * clear() resets every field so an instance can be filled again, and obtain() returns a new empty
 * instance.
 */
package com.transsion.appupdate.download.task;

import android.content.ContentValues;
import android.database.Cursor;

import com.transsion.appupdate.download.DownloadState;

import java.util.List;

public class AppDownLoadTask extends DownloadTask {

    /**
     * No constructor here sets this field, nor guideOpenTimes, CID or mediaPkgName; they reach a
     * row only if assigned before of(), or when read back by valueOf.
     */
    public String cacheNetWork;

    public String pkgName;

    public long guideOpenTimes;

    public String iconUrl;

    public String title;

    public int appId;

    public String description;

    public String imgUrl;

    public String appVersionName;

    public int appVersionCode;

    public int apkType;

    public int CID;

    public String mediaPkgName;

    public AppDownLoadTask() {

    }

    public AppDownLoadTask(String url) {
        super(url);
    }

    public AppDownLoadTask(String url, String md5, long totalSize, String filePath,
                           DownloadState downloadState, String pkgName, String iconUrl, String title,
                           int appId, boolean isSilentInstall, String appVersionName,
                           int appVersionCode, int apkType,
                           String description, String imgUrl) {
        // The start time is the construction time in milliseconds, and reDownloadMaxTimes is fixed
        // at Integer.MAX_VALUE instead of being supplied by the caller as in the silent task
        // classes.
        super(url, md5, totalSize, filePath, downloadState, System.currentTimeMillis(), isSilentInstall, Integer.MAX_VALUE);
        this.pkgName = pkgName;
        this.iconUrl = iconUrl;
        this.title = title;
        this.appId = appId;
        this.appVersionName = appVersionName;
        this.appVersionCode = appVersionCode;
        this.apkType = apkType;
        this.description = description;
        this.imgUrl = imgUrl;
    }

    @Override
    public ContentValues of() {
        ContentValues values = super.of();
        values.put("cacheNetWork", cacheNetWork);
        values.put("pkgName", pkgName);
        values.put("guideOpenTimes", guideOpenTimes);
        values.put("iconUrl", iconUrl);
        values.put("title", title);
        // The field appId is stored under the column "app_id", and valueOf and columns() use the
        // same spelling, so the three must change together.
        values.put("app_id", appId);
        values.put("description", description);
        values.put("imgUrl", imgUrl);
        values.put("appVersionName", appVersionName);
        values.put("appVersionCode", appVersionCode);
        values.put("apkType", apkType);
        values.put("CID", CID);
        values.put("mediaPkgName", mediaPkgName);
        return values;
    }

    @Override
    public AppDownLoadTask valueOf(Cursor cursor) {
        // A null cursor yields null with no field touched; the base valueOf has no such check, so
        // this test must come before the super call.
        if (cursor == null) {
            return null;
        }
        // Base columns are read first from the cursor's current row, so the caller must have moved
        // the cursor onto a row already.
        super.valueOf(cursor);
        cacheNetWork = cursor.getString(cursor.getColumnIndex("cacheNetWork"));
        pkgName = cursor.getString(cursor.getColumnIndex("pkgName"));
        guideOpenTimes = cursor.getLong(cursor.getColumnIndex("guideOpenTimes"));
        iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));
        title = cursor.getString(cursor.getColumnIndex("title"));
        appId = cursor.getInt(cursor.getColumnIndex("app_id"));
        description = cursor.getString(cursor.getColumnIndex("description"));
        imgUrl = cursor.getString(cursor.getColumnIndex("imgUrl"));
        appVersionName = cursor.getString(cursor.getColumnIndex("appVersionName"));
        appVersionCode = cursor.getInt(cursor.getColumnIndex("appVersionCode"));
        apkType = cursor.getInt(cursor.getColumnIndex("apkType"));
        CID = cursor.getInt(cursor.getColumnIndex("CID"));
        mediaPkgName = cursor.getString(cursor.getColumnIndex("mediaPkgName"));
        return this;
    }

    @Override
    public List<String> columns() {
        // Appends to the fresh base list, so base names come first, in the same order as the keys
        // that of() puts.
        List<String> columns = super.columns();
        columns.add("cacheNetWork");
        columns.add("pkgName");
        columns.add("guideOpenTimes");
        columns.add("iconUrl");
        columns.add("title");
        columns.add("app_id");
        columns.add("description");
        columns.add("imgUrl");
        columns.add("appVersionName");
        columns.add("appVersionCode");
        columns.add("apkType");
        columns.add("CID");
        columns.add("mediaPkgName");
        return columns;
    }

    @Override
    public String getTableName() {
        return "app_download";
    }

    @Override
    public void clear() {
        // Base fields are reset first; afterwards downloadState is null, and of() needs it set
        // again before use.
        super.clear();
        cacheNetWork = null;
        pkgName = null;
        guideOpenTimes = 0;
        iconUrl = null;
        title = null;
        appId = 0;
        description = null;
        imgUrl = null;
        appVersionName = null;
        appVersionCode = 0;
        apkType = 0;
        CID = 0;
        mediaPkgName = null;
    }

    /**
     * Each call returns a new instance; no object is reused.
     */
    public static AppDownLoadTask obtain() {
        return new AppDownLoadTask();
    }
}
