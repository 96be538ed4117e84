/*
 * Names the tables and columns of the SQLite database tms_app.db and holds the CREATE TABLE
 * statement for each table. DBHelper runs these statements on first creation and uses
 * DATABASE_VERSION to decide which upgrade steps to apply. Every statement uses IF NOT EXISTS, so
 * running one against a database that already has the table does nothing. Creative, ImgInfo,
 * AppDetail and OsLabAppDetail also provide ALL_COLUMNS arrays; SdkAppConfig and DeleteCreative do
 * not. Column names are reused as plain strings elsewhere, so renaming a constant changes the
 * schema that new installs get but not existing databases.
 */
package com.transsion.appupdate.database;

public interface DBData {
    String DATABASE_NAME = "tms_app.db";
    /**
     * Raising this makes DBHelper.onUpgrade run each step from the old version plus one up to this
     * value, so a new version needs a case there as well as the matching change in the CREATE
     * statement used by fresh installs.
     */
    int DATABASE_VERSION = 4;

    /**
     * One row per creative, keyed by the integer id; last_show_time and used_freq_count are the
     * client-side state columns.
     */
    interface Creative {
        String TABLE_NAME = "creative";

        String ID = "id";
        String VERSION = "version";
        String TYPE = "type";
        String TITLE = "title";
        String ANONYMOUS_TITLE = "anon_title";
        String SUB_TITLE = "sub_title";
        String DESCRIPTION = "desc";
        String SUB_DESCRIPTION = "sub_desc";
        String RATING = "rating";
        String LIKES = "likes";
        String CONVERSION = "conversion";
        String PRICE = "price";
        String SALE_PRICE = "sale_price";
        String PHONE = "phone";
        String BRAND = "brand";
        String SPONSORED = "sponsored";
        String ADDRESS = "address";
        String SHOW_URL = "show_url";
        String IMPRESSION_TRACKER = "imp_tracker";
        String CLICK_TRACKER = "click_tracker";
        String NETWORK = "network";
        /**
         * Added to existing databases by the version 3 upgrade step and present in the CREATE
         * statement for fresh installs.
         */
        String CALL_TO_ACTION = "call_to_act";
        String EXTENTION = "extention";
        String WHITELIST = "whitelist";
        String BLACKLIST = "blacklist";
        /**
         * Stored as varchar, while VALID_START_TIME and VALID_END_TIME are integer columns, so
         * readers must use matching cursor getters.
         */
        String GRAY_START_TIME = "gray_start_time";
        String GRAY_END_TIME = "gray_end_time";
        String VALID_START_TIME = "valid_start_time";
        String VALID_END_TIME = "valid_end_time";
        String FREQUENCY_TYPE = "freq_type";
        String FREQUENCY_LIMIT_COUNT = "freq_limit_count";
        String WEIGHT = "weight";
        String APP_ID = "app_id";
        String IS_DOWNLOAD_SILENT = "download_silent";
        String IS_INSTALL_SILENT = "install_silent";
        String DEEP_LINK = "deep_link";
        String CLICK_THROUGH_URL = "click_through_url";
        String OPEN_BROWSER = "open_browser";

        // 客户端需要状态
        String LAST_SHOW_TIME = "last_show_time";
        String USED_FREQUENCY_COUNT = "used_freq_count";

        /**
         * Lists all 40 columns in the same order as SQL_CREATE_TABLE; used as a query projection,
         * a column's cursor index equals its position here, so new columns go into this array, the
         * CREATE statement and an upgrade step.
         */
        String[] ALL_COLUMNS = new String[]{
                ID, VERSION, TYPE, TITLE, ANONYMOUS_TITLE, SUB_TITLE, DESCRIPTION, SUB_DESCRIPTION, RATING,
                LIKES, CONVERSION, PRICE, SALE_PRICE, PHONE, BRAND, SPONSORED, ADDRESS, SHOW_URL,
                IMPRESSION_TRACKER, CLICK_TRACKER, NETWORK, CALL_TO_ACTION, EXTENTION, WHITELIST, BLACKLIST,
                GRAY_START_TIME, GRAY_END_TIME, VALID_START_TIME, VALID_END_TIME, FREQUENCY_TYPE, FREQUENCY_LIMIT_COUNT,
                WEIGHT, APP_ID, IS_DOWNLOAD_SILENT, IS_INSTALL_SILENT, DEEP_LINK, CLICK_THROUGH_URL, OPEN_BROWSER,
                LAST_SHOW_TIME, USED_FREQUENCY_COUNT
        };

        /**
         * In SQLite an integer PRIMARY KEY aliases the rowid, so inserting an id that already
         * exists conflicts unless the insert asks for replacement.
         */
        String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME + " "
                + "(" + ID + " integer PRIMARY KEY, "
                + VERSION + " integer, "
                + TYPE + " integer, "
                + TITLE + " varchar, "
                + ANONYMOUS_TITLE + " varchar, "
                + SUB_TITLE + " varchar, "
                + DESCRIPTION + " varchar, "
                + SUB_DESCRIPTION + " varchar, "
                + RATING + " varchar, "
                + LIKES + " integer, "
                + CONVERSION + " integer, "
                + PRICE + " varchar, "
                + SALE_PRICE + " varchar, "
                + PHONE + " varchar, "
                + BRAND + " varchar, "
                + SPONSORED + " varchar, "
                + ADDRESS + " varchar, "
                + SHOW_URL + " varchar, "
                + IMPRESSION_TRACKER + " varchar, "
                + CLICK_TRACKER + " varchar, "
                + NETWORK + " varchar, "
                + CALL_TO_ACTION + " varchar, "
                + EXTENTION + " varchar, "
                + WHITELIST + " varchar, "
                + BLACKLIST + " varchar, "
                + GRAY_START_TIME + " varchar, "
                + GRAY_END_TIME + " varchar, "
                + VALID_START_TIME + " integer, "
                + VALID_END_TIME + " integer, "
                + FREQUENCY_TYPE + " integer, "
                + FREQUENCY_LIMIT_COUNT + " integer, "
                + WEIGHT + " integer, "
                + APP_ID + " integer, "
                + IS_DOWNLOAD_SILENT + " integer, "
                + IS_INSTALL_SILENT + " integer, "
                + DEEP_LINK + " varchar, "
                + CLICK_THROUGH_URL + " varchar, "
                + OPEN_BROWSER + " varchar, "
                + LAST_SHOW_TIME + " integer default(0), "
                + USED_FREQUENCY_COUNT + " integer default(1))";

    }


    /**
     * Image rows with no primary key or unique column, so nothing at the schema level prevents two
     * rows with the same id or url.
     */
    interface ImgInfo {
        String TABLE_NAME = "img_info";

        /**
         * Holds a creative id as an integer, the same type as Creative.ID.
         */
        String CREATIVE_ID = "cid";
        //图片id，用于图片覆盖与查找
        String ID = "id";
        //url，用于下载图片
        String URL = "url";
        //md5，图片完整性校验
        String MD5 = "md5";
        //选用来位自于主图片还是icon图片
        String TYPE = "type";
        //图片的权重，可能会有不同的图片，用来选择合适图片缓存
        String WEIGHT = "weight";

        String NETWORK = "network";
        //图片缓存地址
        String CACHED_FILE_PATH = "cached_path";


        /**
         * Order differs from the CREATE statement, which puts url first; cursor indexes follow
         * this projection order, not the table's column order.
         */
        String[] ALL_COLUMNS = new String[]{
                CREATIVE_ID, ID, URL, MD5, TYPE, WEIGHT, NETWORK, CACHED_FILE_PATH
        };

        /**
         * Unlike the other tables, this one declares no key, so any uniqueness has to come from
         * how callers insert and delete rows.
         */
        String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME + " "
                + "(" + URL + " varchar, "
                + CREATIVE_ID + " integer, "
                + ID + " varchar, "
                + MD5 + " varchar, "
                + TYPE + " varchar, "
                + WEIGHT + " integer, "
                + NETWORK + " varchar,"
                + CACHED_FILE_PATH + " varchar)";
    }

    /**
     * Same columns and types as AppDetail under a different table name; it is created in the
     * version 2 upgrade step, and a change to one table is not carried over to the other.
     */
    interface OsLabAppDetail {
        String TABLE_NAME = "os_lab_app_detail";
        String APP_ID = "app_id";
        String TITLE = "title";
        String DESC_VERSION = "desc_version";
        String DESCRIPTION = "desc";
        String SUB_DESCRIPTION = "sub_desc";
        String ICON = "icon";
        String APK_SCREENSHOT_IMG_LIST = "screenshots";
        String IMAGES = "images";
        String CATEGORY = "category";
        String WEBSITE = "website";
        String EMAIL = "email";
        String PHONE = "phone";
        String POLICY = "policy";
        String WHAT_NEW = "whats_new";
        String DOWNLOAD_URL = "download_url";
        String PKG_NAME = "pkg_name";
        String VERSION_NAME = "version_name";
        String VERSION_CODE = "version_code";
        String SIZE = "size";
        String MD5 = "md5";
        String VALID_END_TIME = "valid_end_time";

        /**
         * Same order as SQL_CREATE_TABLE, so a cursor built from this projection lines up index
         * for index with the table.
         */
        String[] ALL_COLUMNS = new String[]{
                APP_ID, TITLE, DESC_VERSION, DESCRIPTION, SUB_DESCRIPTION, ICON, APK_SCREENSHOT_IMG_LIST, IMAGES,
                CATEGORY, WEBSITE, EMAIL, PHONE, POLICY, WHAT_NEW, DOWNLOAD_URL, PKG_NAME, VERSION_NAME,
                VERSION_CODE, SIZE, MD5, VALID_END_TIME
        };

        /**
         * One row per app_id, which is the integer primary key.
         */
        String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME + " "
                + "(" + APP_ID + " integer PRIMARY KEY, "
                + TITLE + " varchar, "
                + DESC_VERSION + " integer, "
                + DESCRIPTION + " varchar, "
                + SUB_DESCRIPTION + " varchar, "
                + ICON + " varchar, "
                + APK_SCREENSHOT_IMG_LIST + " varchar, "
                + IMAGES + " varchar, "
                + CATEGORY + " integer, "
                + WEBSITE + " varchar, "
                + EMAIL + " varchar, "
                + PHONE + " varchar, "
                + POLICY + " varchar, "
                + WHAT_NEW + " varchar, "
                + DOWNLOAD_URL + " varchar, "
                + PKG_NAME + " varchar, "
                + VERSION_NAME + " varchar, "
                + VERSION_CODE + " integer, "
                + SIZE + " integer, "
                + MD5 + " varchar, "
                + VALID_END_TIME + " integer)";
    }

    /**
     * One row per app_id; its columns and statement match OsLabAppDetail exactly.
     */
    interface AppDetail {
        String TABLE_NAME = "app_detail";
        String APP_ID = "app_id";
        String TITLE = "title";
        String DESC_VERSION = "desc_version";
        String DESCRIPTION = "desc";
        String SUB_DESCRIPTION = "sub_desc";
        String ICON = "icon";
        String APK_SCREENSHOT_IMG_LIST = "screenshots";
        String IMAGES = "images";
        String CATEGORY = "category";
        String WEBSITE = "website";
        String EMAIL = "email";
        String PHONE = "phone";
        String POLICY = "policy";
        String WHAT_NEW = "whats_new";
        String DOWNLOAD_URL = "download_url";
        String PKG_NAME = "pkg_name";
        String VERSION_NAME = "version_name";
        String VERSION_CODE = "version_code";
        String SIZE = "size";
        String MD5 = "md5";
        String VALID_END_TIME = "valid_end_time";

        String[] ALL_COLUMNS = new String[]{
                APP_ID, TITLE, DESC_VERSION, DESCRIPTION, SUB_DESCRIPTION, ICON, APK_SCREENSHOT_IMG_LIST, IMAGES,
                CATEGORY, WEBSITE, EMAIL, PHONE, POLICY, WHAT_NEW, DOWNLOAD_URL, PKG_NAME, VERSION_NAME,
                VERSION_CODE, SIZE, MD5, VALID_END_TIME
        };

        String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME + " "
                + "(" + APP_ID + " integer PRIMARY KEY, "
                + TITLE + " varchar, "
                + DESC_VERSION + " integer, "
                + DESCRIPTION + " varchar, "
                + SUB_DESCRIPTION + " varchar, "
                + ICON + " varchar, "
                + APK_SCREENSHOT_IMG_LIST + " varchar, "
                + IMAGES + " varchar, "
                + CATEGORY + " integer, "
                + WEBSITE + " varchar, "
                + EMAIL + " varchar, "
                + PHONE + " varchar, "
                + POLICY + " varchar, "
                + WHAT_NEW + " varchar, "
                + DOWNLOAD_URL + " varchar, "
                + PKG_NAME + " varchar, "
                + VERSION_NAME + " varchar, "
                + VERSION_CODE + " integer, "
                + SIZE + " integer, "
                + MD5 + " varchar, "
                + VALID_END_TIME + " integer)";
    }

    /**
     * Per-package configuration whose primary key is the pair (pkg_name, sign_sha1), so the same
     * package with a different signature digest gets its own row; it has no ALL_COLUMNS array.
     */
    interface SdkAppConfig {
        String TABLE_NAME = "sdk_app_config";
        String PKG_NAME = "pkg_name";
        String SIGN_SHA1 = "sign_sha1";
        String CODE_VERSION = "code_version";
        String TYPE = "type";
        String PERMISSION_LIST = "permission_list";
        String PID_LIST = "pid_list";
        String AWAKE_START_TIME = "awake_start_time";
        String AWAKE_END_TIME = "awake_end_time";
        String AWAKE_INTERVAL = "awake_interval";
        String AWAKE_LAST_TIME = "awake_last_time";

        /**
         * 是否无需验证下载
         */
        String FAST_DOWNLOAD="fast_download";
        /**
         * 是否提示用户联网
         */
        String TRAFFIC_REMIND="traffic_remind";

        /**
         * fast_download defaults to 0 and traffic_remind to 1, the same defaults the version 4
         * upgrade step gives existing rows, so upgraded and fresh databases agree.
         */
        String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME + " "
                + "(" + PKG_NAME + " varchar, "
                + SIGN_SHA1 + " varchar, "
                + CODE_VERSION + " integer, "
                + TYPE + " integer, "
                + PERMISSION_LIST + " varchar, "
                + PID_LIST + " varchar, "
                + AWAKE_START_TIME + " integer, "
                + AWAKE_END_TIME + " integer, "
                + AWAKE_INTERVAL + " integer, "
                + AWAKE_LAST_TIME + " integer, "
                + FAST_DOWNLOAD +" integer default(0), "
                + TRAFFIC_REMIND +" integer default(1), "
                + "PRIMARY KEY (" + PKG_NAME + "," + SIGN_SHA1 + "))";
    }

    /**
     * Keyed by creative id, so it holds at most one row per creative, each with a version and a
     * save time.
     */
    interface DeleteCreative {
        String TABLE_NAME = "del_creative";
        String CREATIVE_ID = "id";
        String CREATIVE_VERSION = "version";
        String SAVE_TIME = "save_time";

        String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME + " "
                + "(" + CREATIVE_ID + " integer PRIMARY KEY, "
                + CREATIVE_VERSION + " integer, "
                + SAVE_TIME + " integer)";
    }
}
