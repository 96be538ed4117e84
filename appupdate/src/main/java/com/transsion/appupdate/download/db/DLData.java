/*
 * Holds the table and column name strings shared by DownloadDBHelper, which builds the SQLite
 * schema from them, and DownloadDao, which uses them in selections and as ContentValues keys.
 * Changing a value here changes the name only in newly created tables, because the upgrade steps
 * in DownloadDBHelper create tables and add columns but never rename them.
 */
package com.transsion.appupdate.download.db;

public class DLData {

    public static final String TABLE_APP_DOWNLOAD = "app_download";
    public static final String TABLE_OSLABAPP_DOWNLOAD = "oslab_app_download";
    /**
     * Only the oslab_app_download table has this column.
     */
    public static final String FIELD_ISUSED = "isUsedApk";

    //静默下载
    public static final String TABLE_APP_SILENT_DOWNLOAD = "app_silent_download";
    public static final String OS_LAB_TABLE_APP_SILENT_DOWNLOAD = "os_lab_app_silent_download";

    //图片预加载
    public static final String TABLE_IMG_CACHE_DOWNLOAD = "img_cache_download";

    /**
     * Declared UNIQUE in every table through DownloadDBHelper.getCommonSql, and DownloadDao
     * matches on it for every update, delete and queryByUrl.
     */
    public static final String FIELD_URL = "url";
    public static final String FIELD_MD5 = "MD5";
    /**
     * Added with default 0 to the app and oslab app tables in schema version 4, and present from
     * the start in the image cache table.
     */
    public static final String FIELD_CID = "CID";
    public static final String FIELD_FINISHED_SIZE = "finishedSize";
    public static final String FIELD_TOTAL_SIZE = "totalSize";
    public static final String FIELD_FILEPATH = "filepath";
    /**
     * Stored as text holding a DownloadState enum name, so renaming an enum constant leaves old
     * rows outside every state-filtered query.
     */
    public static final String FIELD_DOWNLOAD_STATE = "downloadState";

    /**
     * The list queries sort on this column descending, so the newest records come first.
     */
    public static final String FIELD_START_TIME = "startTime";
    public static final String FIELD_IS_SILENT_INSTALL = "isSilentInstall";
    public static final String FIELD_CACHE_NET = "cacheNetWork";
    public static final String FIELD_PKG_NAME = "pkgName";
    public static final String FIELD_REDOWNLOAD_TIME = "reDownloadTimes";
    public static final String FIELD_REDOWNLOAD_MAX_TIME = "reDownloadMaxTimes";
    public static final String FIELD_DOWNLOAD_FAIL_TYPE = "downloadFailType";
    public static final String FIELD_GUIDE_OPEN_TIME = "guideOpenTimes";

    //图标
    public static final String FIELD_ICON_URL = "iconUrl";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_APP_ID = "app_id";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_IMG_URL = "imgUrl";
    public static final String FIELD_APP_VERSION_NAME = "appVersionName";
    public static final String FIELD_APP_VERSION_CODE = "appVersionCode";
    public static final String FIELD_APK_TYPE = "apkType";
    /**
     * Added as a text column without a default in schema version 4, so rows that already existed
     * read NULL.
     */
    public static final String FIELD_MEDIA_PKG_NAME = "mediaPkgName";    // 对应的多媒体包名
}
