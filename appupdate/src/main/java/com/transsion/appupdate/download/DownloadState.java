/*
 * Lifecycle states stored on a download task; at startup the managers turn running ones into
 * PAUSE.
 */
package com.transsion.appupdate.download;

/**
 * 功能：下载状态定义
 */

public enum DownloadState {
    INITIAL, WAITING, DOWNLOADING, PAUSE, FAILED, FINISHED, INSTALLING, INSTALLED, OPENED
}
