/*
 * Opens the TmsDownload.db SQLite database and builds five download tables from the DLData names.
 * A fresh install runs onCreate, which creates every table with its full current column set. An
 * existing database runs onUpgrade, which replays one step for each version after the stored one.
 * Every CREATE statement starts with the block returned by getCommonSql and then appends the
 * table's own columns. The separators between those pieces must line up for the SQL to parse.
 */
package com.transsion.appupdate.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.transsion.common.log.CS;

/**
 * 下载数据库
 */
class DownloadDBHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open. A new version needs its
     * own case in onUpgrade, and onCreate must yield the same schema that the upgrade steps
     * produce.
     */
    private static final int DB_VERSION = 4;
    private static final String DB_NAME = "TmsDownload.db";

    DownloadDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Builds the version 4 schema directly, including the oslab tables and the CID and
     * mediaPkgName columns, so no upgrade step runs on a new database.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        CS.log.d("TMS_DOWNLOAD", "创建下载数据库表");
        createAppDownloadTable(db);
        createAppSilentDownloadTable(db);
        createOsLabAppDownloadTable(db);
        createOsLabAppSilentDownloadTable(db);
        createImgCacheDownloadTable(db);
    }

    /**
     * Walks each version from oldVersion + 1 through newVersion, so skipped versions still get
     * their steps in order. Going from 2 to 4 runs case 3, which creates the oslab tables, and
     * then case 4, which adds columns. Going from 3 to 4 runs only case 4. A version with no case,
     * such as 2, changes nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CS.log.d("TMS_DOWNLOAD", "下载数据库表升级， " + oldVersion + "->" + newVersion);
        for (int currentVersion = oldVersion + 1; currentVersion <= newVersion; currentVersion++) {
            switch (currentVersion) {
                case 3://新增OSLAB表
                    createOsLabAppDownloadTable(db);
                    createOsLabAppSilentDownloadTable(db);
                    break;
                case 4:// 为tms项目添加新字段
                    addTmsColumnToAppDownloadTable(db);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * "if not exists" makes this a no-op when the table is already there, so column changes here
     * reach only new databases; existing ones need an ALTER step in onUpgrade.
     */
    private void createAppDownloadTable(SQLiteDatabase db) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("create table if not exists ");
        buffer.append(DLData.TABLE_APP_DOWNLOAD);
        buffer.append("(");

        // The common block ends in ", ", so the first table-specific column follows directly, and
        // the last column closes the list with ")".
        buffer.append(getCommonSql());
        buffer.append(DLData.FIELD_CACHE_NET);
        buffer.append(" text, ");
        buffer.append(DLData.FIELD_PKG_NAME);
        buffer.append(" text, ");
        buffer.append(DLData.FIELD_GUIDE_OPEN_TIME);
        buffer.append(" integer, ");
        buffer.append(DLData.FIELD_ICON_URL);
        buffer.append(" text, ");
        buffer.append(DLData.FIELD_TITLE);
        buffer.append(" text, ");
        buffer.append(DLData.FIELD_APP_ID);
        buffer.append(" integer, ");
        buffer.append(DLData.FIELD_IMG_URL);
        buffer.append(" text, ");
        buffer.append(DLData.FIELD_APP_VERSION_NAME);
        buffer.append(" text, ");
        buffer.append(DLData.FIELD_APP_VERSION_CODE);
        buffer.append(" integer, ");
        buffer.append(DLData.FIELD_APK_TYPE);
        buffer.append(" integer, ");
        buffer.append(DLData.FIELD_DESCRIPTION);
        buffer.append(" text, ");
        buffer.append(DLData.FIELD_CID);
        buffer.append(" integer, ");
        buffer.append(DLData.FIELD_MEDIA_PKG_NAME);
        buffer.append(" text)");
        db.execSQL(buffer.toString());
    }

    /**
     * Has the common block plus network, package, app id, version and guide-open columns. It has
     * none of the icon, title, image, description, apkType, CID or mediaPkgName columns that the
     * app table has.
     */
    private void createAppSilentDownloadTable(SQLiteDatabase db) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("create table if not exists ");
        buffer.append(DLData.TABLE_APP_SILENT_DOWNLOAD);
        buffer.append("(");

        buffer.append(getCommonSql());
        buffer.append(DLData.FIELD_CACHE_NET);
        buffer.append(" text, ");

        buffer.append(DLData.FIELD_PKG_NAME);
        buffer.append(" text, ");
        buffer.append(DLData.FIELD_APP_ID);
        buffer.append(" integer, ");
        buffer.append(DLData.FIELD_APP_VERSION_NAME);
        buffer.append(" text, ");
        buffer.append(DLData.FIELD_APP_VERSION_CODE);
        buffer.append(" integer, ");
        buffer.append(DLData.FIELD_GUIDE_OPEN_TIME);
        buffer.append(" integer)");

        db.execSQL(buffer.toString());
    }

    /**
     * Same columns as the app silent table under its own name; onUpgrade also creates it at
     * version 3.
     */
    private void createOsLabAppSilentDownloadTable(SQLiteDatabase db) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("create table if not exists ");
        buffer.append(DLData.OS_LAB_TABLE_APP_SILENT_DOWNLOAD);
        buffer.append("(");

        buffer.append(getCommonSql());
        buffer.append(DLData.FIELD_CACHE_NET);
        buffer.append(" text, ");

        buffer.append(DLData.FIELD_PKG_NAME);
        buffer.append(" text, ");
        buffer.append(DLData.FIELD_APP_ID);
        buffer.append(" integer, ");
        buffer.append(DLData.FIELD_APP_VERSION_NAME);
        buffer.append(" text, ");
        buffer.append(DLData.FIELD_APP_VERSION_CODE);
        buffer.append(" integer, ");
        buffer.append(DLData.FIELD_GUIDE_OPEN_TIME);
        buffer.append(" integer)");

        db.execSQL(buffer.toString());
    }

    /**
     * Smallest schema: the common block plus CID and the cached network value.
     */
    private void createImgCacheDownloadTable(SQLiteDatabase db) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("create table if not exists ");
        buffer.append(DLData.TABLE_IMG_CACHE_DOWNLOAD);
        buffer.append("(");

        buffer.append(getCommonSql());
        buffer.append(DLData.FIELD_CID);
        buffer.append(" integer, ");
        buffer.append(DLData.FIELD_CACHE_NET);
        buffer.append(" text)");

        db.execSQL(buffer.toString());
    }

    /**
     * Same columns as the app table plus isUsedApk. Because it is built with the current full
     * list, creating it in the version 3 step already includes CID and mediaPkgName.
     */
    private void createOsLabAppDownloadTable(SQLiteDatabase db) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("create table if not exists ");
        buffer.append(DLData.TABLE_OSLABAPP_DOWNLOAD);
        buffer.append("(");

        buffer.append(getCommonSql());
        buffer.append(DLData.FIELD_CACHE_NET);
        buffer.append(" text, ");
        buffer.append(DLData.FIELD_PKG_NAME);
        buffer.append(" text, ");
        buffer.append(DLData.FIELD_GUIDE_OPEN_TIME);
        buffer.append(" integer, ");
        buffer.append(DLData.FIELD_ICON_URL);
        buffer.append(" text, ");
        buffer.append(DLData.FIELD_TITLE);
        buffer.append(" text, ");
        buffer.append(DLData.FIELD_APP_ID);
        buffer.append(" integer, ");
        buffer.append(DLData.FIELD_IMG_URL);
        buffer.append(" text, ");
        buffer.append(DLData.FIELD_APP_VERSION_NAME);
        buffer.append(" text, ");
        buffer.append(DLData.FIELD_APP_VERSION_CODE);
        buffer.append(" integer, ");
        buffer.append(DLData.FIELD_APK_TYPE);
        buffer.append(" integer, ");
        buffer.append(DLData.FIELD_DESCRIPTION);
        buffer.append(" text, ");
        buffer.append(DLData.FIELD_ISUSED);
        buffer.append(" integer, ");
        buffer.append(DLData.FIELD_CID);
        buffer.append(" integer, ");
        buffer.append(DLData.FIELD_MEDIA_PKG_NAME);
        buffer.append(" text)");
        db.execSQL(buffer.toString());
    }

    /**
     * Leading columns shared by every table. url is UNIQUE, so a second row with the same url is
     * rejected. State is text, and sizes, times and counters are integers.
     */
    private String getCommonSql() {
        StringBuilder sb = new StringBuilder();
        sb.append(DLData.FIELD_URL);
        sb.append(" text UNIQUE, ");
        sb.append(DLData.FIELD_MD5);
        sb.append(" text, ");
        sb.append(DLData.FIELD_FINISHED_SIZE);
        sb.append(" integer, ");
        sb.append(DLData.FIELD_TOTAL_SIZE);
        sb.append(" integer,");
        sb.append(DLData.FIELD_FILEPATH);
        sb.append(" text, ");
        sb.append(DLData.FIELD_DOWNLOAD_STATE);
        sb.append(" text, ");
        sb.append(DLData.FIELD_START_TIME);
        sb.append(" integer, ");
        sb.append(DLData.FIELD_REDOWNLOAD_TIME);
        sb.append(" integer, ");
        sb.append(DLData.FIELD_REDOWNLOAD_MAX_TIME);
        sb.append(" integer, ");
        sb.append(DLData.FIELD_DOWNLOAD_FAIL_TYPE);
        sb.append(" integer, ");
        sb.append(DLData.FIELD_IS_SILENT_INSTALL);
        sb.append(" integer, ");
        return sb.toString();
    }

    /**
     * Each ALTER sits in its own try, so one failure is logged and the remaining statements still
     * run. For example, when upgrading from 2 to 4, case 3 has just created oslab_app_download
     * with CID and mediaPkgName already present. Its two ALTERs then fail on duplicate columns,
     * while the app table ALTERs still apply.
     */
    private void addTmsColumnToAppDownloadTable(SQLiteDatabase db) {
        // app升级
        try {
            StringBuilder buffer = new StringBuilder();
            buffer.append("alter table ");
            buffer.append(DLData.TABLE_APP_DOWNLOAD);
            buffer.append(" add column ");
            buffer.append(DLData.FIELD_CID);
            // The default fills CID with 0 for rows that already exist.
            buffer.append(" integer default 0");
            db.execSQL(buffer.toString());
        } catch (Exception e) {
            CS.log.e("TMS_COMMON", e.getMessage());
        }
        // oslab升级
        try {
            StringBuilder buffer = new StringBuilder();
            buffer.append("alter table ");
            buffer.append(DLData.TABLE_OSLABAPP_DOWNLOAD);
            buffer.append(" add column ");
            buffer.append(DLData.FIELD_CID);
            buffer.append(" integer default 0");
            db.execSQL(buffer.toString());
        } catch (Exception e) {
            CS.log.e("TMS_COMMON", e.getMessage());
        }

        // app升级
        try {
            StringBuilder buffer = new StringBuilder();
            buffer.append("alter table ");
            buffer.append(DLData.TABLE_APP_DOWNLOAD);
            buffer.append(" add column ");
            buffer.append(DLData.FIELD_MEDIA_PKG_NAME);
            buffer.append(" text");
            db.execSQL(buffer.toString());
        } catch (Exception e) {
            CS.log.e("TMS_COMMON", e.getMessage());
        }
        // oslab升级
        try {
            StringBuilder buffer = new StringBuilder();
            buffer.append("alter table ");
            buffer.append(DLData.TABLE_OSLABAPP_DOWNLOAD);
            buffer.append(" add column ");
            buffer.append(DLData.FIELD_MEDIA_PKG_NAME);
            buffer.append(" text");
            db.execSQL(buffer.toString());
        } catch (Exception e) {
            CS.log.e("TMS_COMMON", e.getMessage());
        }
    }
}
