/*
 * Maps an image-cache download to a database row: of() writes the base columns plus CID and
 * cacheNetWork, columns() lists those same names, and valueOf(Cursor) fills this instance from the
 * current row and returns it.
 */
package com.transsion.appupdate.download.task;

import android.content.ContentValues;
import android.database.Cursor;

import com.transsion.appupdate.download.DownloadState;

import java.util.List;

/**
 * Persisted in table "img_cache_download". clear() is not overridden here, so CID and cacheNetWork
 * keep their values after it.
 */
public class ImgCacheTask extends CoreDownloadTask {

    public String cacheNetWork;

    public int CID;

    public ImgCacheTask() {

    }

    public ImgCacheTask(String url) {
        super(url);
    }

    /**
     * CID comes between md5 and totalSize here. isSilentInstall is always false.
     */
    public ImgCacheTask(String url, String md5, int CID, long totalSize, String filePath,
                        DownloadState downloadState, String cacheNetWork, int reDownloadMaxTimes) {
        // Passes the current time as startTime, so each task built this way is stamped when it is
        // created.
        super(url, md5, totalSize, filePath, downloadState, System.currentTimeMillis(), false, reDownloadMaxTimes);
        this.cacheNetWork = cacheNetWork;
        this.CID = CID;
    }

    @Override
    public ContentValues of() {
        ContentValues values = super.of();
        values.put("CID", CID);
        values.put("cacheNetWork", cacheNetWork);
        return values;
    }

    @Override
    public DownloadTask valueOf(Cursor cursor) {
        // Returns null for a null cursor, which the base method does not check; otherwise the
        // result is this same instance.
        if (cursor == null) {
            return null;
        }
        super.valueOf(cursor);
        CID = cursor.getInt(cursor.getColumnIndex("CID"));
        cacheNetWork = cursor.getString(cursor.getColumnIndex("cacheNetWork"));
        return this;
    }

    @Override
    public List<String> columns() {
        // The base list is new and mutable on each call, so the two extra columns go last, in step
        // with of().
        List<String> columns = super.columns();
        columns.add("CID");
        columns.add("cacheNetWork");
        return columns;
    }

    @Override
    public String getTableName() {
        return "img_cache_download";
    }

    /**
     * Builds a new instance on each call; nothing is reused.
     */
    public static ImgCacheTask obtain() {
        return new ImgCacheTask();
    }

}
