package com.transsion.appupdate.utils;

import com.transsion.appupdate.download.DownloadState;

public class UpdateConstants {

    public static final String BUNDLE_KEY_ITEM_INFO = "item_info";
    public static final String BUNDLE_KEY_FROM_TMS_SERVICE = "from_tms_service";

    public static final int APP_UPDATE_EDIT_REQUEST_CODE = 161;

    /**
     * State strings are enum names, so renaming a DownloadState constant changes every stored or
     * compared value.
     */
    public static final String STATE_INITIAL = DownloadState.INITIAL.name();
    public static final String STATE_WAITING = DownloadState.WAITING.name();
    public static final String STATE_DOWNLOADING = DownloadState.DOWNLOADING.name();
    /**
     * STATE_PAUSED maps to PAUSE and STATE_OPEN to OPENED.
     */
    public static final String STATE_PAUSED = DownloadState.PAUSE.name();
    public static final String STATE_FINISHED = DownloadState.FINISHED.name();
    public static final String STATE_INSTALLING = DownloadState.INSTALLING.name();
    public static final String STATE_INSTALLED = DownloadState.INSTALLED.name();
    public static final String STATE_FAILED = DownloadState.FAILED.name();
    public static final String STATE_OPEN = DownloadState.OPENED.name();
}
