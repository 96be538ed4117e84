/*
 * Shared compile-time constants for the update module: an intent action, preference and setting
 * keys, type and error codes, notification ids, time spans and source codes. Within the shown code
 * only AUTO_UPDATE is read, by SettingsActivity through SpUtil. The class has no methods or state
 * beyond its static fields.
 */
package com.transsion.appupdate.utils;

/**
 * Every field is final except sLauncherPkgName, so the other constant values are copied into each
 * class that uses them, and changing one means recompiling those classes.
 */
public class Constants {

    public static final String ACTION_INSTALL_COMMIT = "com.transsion.appupdate.ACTION_INSTALL_COMMIT";

    public static final int DOWNLOAD_MIN_AVAILABLE_SPACE = 200;

    /**
     * Same preference key that SettingsActivity reads and writes.
     */
    public static final String AUTO_UPDATE = "auto_update";

    public static final String TIME_MILLIS = "time_millis";

    /**
     * Includes the leading dot, so appending it to "x" gives "x.tmp".
     */
    public static final String TMP_SUFFIX = ".tmp";

    public static final String STOP_SELF = "stop_self";
    public static final String SILENT_INSTALL_SUCCEEDED_MSG = "INSTALL_SUCCEEDED";

    /**
     * Mutable and shared; null until assigned.
     */
    public static String sLauncherPkgName = null;

    public static final String LAST_RECEIVE_BOOT = "last_receive_boot";

    /**
     * 1000 * 60 * 5 = 300,000 ms, five minutes.
     */
    public static final long PROTECT_TIME = 1000 * 60 * 5;

    /**
     * Creative type codes 1 and 2 are distinct, and neither is 0.
     */
    public static final int CREATIVE_TYPE_INSTALL = 1;

    public static final int CREATIVE_TYPE_SHOW = 2;

    /**
     * Frequency types 0 to 2 are distinct; 0 is the no-limit case.
     */
    public static final int CREATIVE_FREQUENCY_TYPE_NO_LIMIT = 0;

    public static final int CREATIVE_FREQUENCY_TYPE_IMP= 1;
    public static final int CREATIVE_FREQUENCY_TYPE_CLICK = 2;
    /**
     * String equality is case-sensitive, so a value must match "anonymousIcon" in exactly this
     * camel case.
     */
    public static final String IMG_TYPE_ICON = "icon";
    public static final String IMG_TYPE_ANONYMOUS_ICON = "anonymousIcon";
    public static final String IMG_TYPE_LOGO = "logo";
    public static final String IMG_TYPE_IMAGE = "image";
    public static final String IMG_TYPE_SCREENSHOT = "screenshot";
    /**
     * Declared long though it holds 5, so an int expression that uses it is computed in long.
     */
    public static final long LEAST_REMAIN_MEMORY_PERCENT = 5;

    /**
     * Distinct codes 0 to 5.
     */
    public static final int APK_TYPE_ENFORCE = 0;
    public static final int APK_TYPE_UPDATE = 1;
    public static final int APK_TYPE_RECOMMEND = 2;
    public static final int APK_TYPE_INSTALLED = 3;
    public static final int APK_TYPE_DESCRIBE = 4;
    public static final int APK_TYPE_NEW_PHONE_RECOMMEND = 5;

    /**
     * 0 means no error; the other codes name the failing stage.
     */
    public static final int ERROR_NO = 0;
    public static final int ERROR_NET = 1;
    public static final int ERROR_STORAGE = 2;
    public static final int ERROR_MD5 = 3;
    public static final int ERROR_INSTALL = 4;

    /**
     * The channel id, channel name and group share one string.
     */
    public static final String APP_UPDATE_NOTIFICATION_CHANNEL_ID =  "appUpdate";
    public static final String APP_UPDATE_NOTIFICATION_CHANNEL_NAME =  "appUpdate";
    public static final String APP_UPDATE_NOTIFICATION_GROUP =  "appUpdate";
    /**
     * 11 differs from the 12 used by the download and GDPR notifications, so this notification is
     * not replaced by either of them.
     */
    public static final int APP_UPDATE_NOTIFICATION_ID = 11;
    /**
     * Same value as APP_UPDATE_GDPR_NOTIFICATION_ID, so posting either one replaces the other.
     */
    public static final int APP_UPDATE_DOWNLOAD_NOTIFICATION_ID = 12;
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day. It is computed in int before widening, so a
     * span of 25 days or more would overflow (30 days is 2,592,000,000) unless a long literal is
     * used.
     */
    public static final long NOTICE_INTERVAL = 1000 * 60 * 60 * 24;

    /**
     * A negative value marks failure; 1 to 3 name the operation.
     */
    public static final int DB_RECORD_EXCEPTION = -1;
    public static final int DB_RECORD_INSERT = 1;
    public static final int DB_RECORD_UPDATE = 2;
    public static final int DB_RECORD_DELETE = 3;

    /**
     * Sync result codes 1 to 3 are distinct, and none of them is 0.
     */
    public static final int DATA_SYNC_SUCCESS = 1;
    public static final int DATA_SYNC_FAILED = 2;
    public static final int DATA_PARSE_FAILED = 3;

    public static final int CREATIVE_DELIVER_ADD = 1;
    public static final int CREATIVE_DELIVER_DELETE = 2;
    public static final String SETTINGS_USER_EXPERIENCE = "user_experience";
    /**
     * A string, not a boolean, so a setting read as text must equal "true" exactly.
     */
    public static final String USER_EXPERIENCE_AGREED = "true";
    public static final int PRIVACY_POLICY_STATE_DISAGREE = 0;
    public static final int PRIVACY_POLICY_STATE_AGREED = 1;

    public static final String SETTING_KEY_OOBE_HAS_RUN = "oobe_has_run";
    public static final int SETTING_VALUE_OOBE_RUN_FINISHED = 1;
    public static final int APP_UPDATE_GDPR_NOTIFICATION_ID = 12;

    /**
     * In milliseconds, 5 * NOTICE_INTERVAL is 432,000,000 and 100 days is 8,640,000,000, which
     * exceeds the int maximum of 2,147,483,647; multiplying by the long NOTICE_INTERVAL keeps the
     * product in long.
     */
    public static final int PRIVACY_POLICY_DEFAULT_NOTICE_DAYS = 5;
    public static final int PRIVACY_POLICY_DEFAULT_EFFECTIVE_DAYS = 100;

    /**
     * For both detail switches, 0 is closed and 1 is open.
     */
    public static final int TMS_DETAIL_AUTO_DOWNLOAD_CLOSE = 0;
    public static final int TMS_DETAIL_AUTO_DOWNLOAD_OPEN = 1;

    public static final int TMS_DETAIL_DATA_TRAFFIC_REMIND_CLOSE = 0;
    public static final int TMS_DETAIL_DATA_TRAFFIC_REMIND_OPEN = 1;

    public static final String INSTALL_ACTION = "INSTALL_ACTION";
    public static final String INSTALL_ACTION_OS = "INSTALL_ACTION_OS";

    public static final String DATA_SYNC_KEY_MEDIA = "media";
    public static final String DATA_SYNC_KEY_TASK_LIST = "taskList";

    /**
     * Values 1 to 3 are distinct within the DATA_SYNC_KEY_MEDIA key.
     */
    public static final int DATA_SYNC_VALUE_MEDIA_CREATIVE = 1;
    public static final int DATA_SYNC_VALUE_MEDIA_APP_UPDATE= 2;
    public static final int DATA_SYNC_VALUE_JOB_SERVICE_DELETE= 3;

    public static final String OSLAB_DATA_SYNC_KEY_MEDIA = "oslab_media";
    public static final String OSLAB_DATA_SYNC_KEY_TASK_LIST = "oslab_taskList";

    /**
     * Equals DATA_SYNC_VALUE_MEDIA_CREATIVE, so the number alone cannot tell the two apart; the
     * key it is stored under must.
     */
    public static final int OSLAB_DATA_SYNC_VALUE_MEDIA_APP_UPDATE = 1;

    public static final String LAUNCHERAPPS = "launcherapps";

    public static final int  SECSCANNER_NOT_SHOW_VERSIONCODE = 51;
    public static final String  SECSCANNER_PKG_NAME = "com.clover.secscanner";
    public static final String  SECSCANNER_ACTIVITY_NAME = "com.clover.secscanner.ScanActivity";
    /**
     * Source codes 1 to 5 and 7 are distinct, and there is no code 6.
     */
    public static final int SOURCE_APPUPDATE_SERVICE = 1;
    public static final int SOURCE_SCREEN_UNLOCK = 2;
    public static final int SOURCE_SCREEN_ON = 3;
    public static final int SOURCE_NETWORK_CHANGE = 4;
    public static final int SOURCE_APPUPDATE_JOBSERVICE = 5;
    public static final int SOURCE_NETWORK_CHANGE_NO_NETWORK = 7;
    public static final String SCOOPER_PKG_NAME = "com.hatsune.eagleee";

    /**
     * The report keys come in pairs, an interval key and a last-time key, and each pair shares a
     * prefix.
     */
    public static final String TMS_APP_DATA_CENTER_REPORT_INTERVAL_TIME = "tms_app_data_center_report_interval_time";
    public static final String TMS_APP_DATA_CENTER_REPORT_LAST_TIME = "tms_app_data_center_report_last_time";

    public static final String TMS_TRACKER_REPORT_INTERVAL_TIME = "tms_tracker_report_interval_time";
    public static final String TMS_TRACKER_REPORT_LAST_TIME = "tms_tracker_report_last_time";

    public static final String  SCOOPER_LAST_OPEN_TIME = "scooper_last_open_time";
}
