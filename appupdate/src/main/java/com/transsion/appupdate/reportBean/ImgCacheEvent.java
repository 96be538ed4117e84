/*
 * Reports one image cache attempt for a creative: its URL, result status and download count.
 */
package com.transsion.appupdate.reportBean;

import android.os.Bundle;

/**
 * 图片缓存事件
 */

public class ImgCacheEvent implements SubBundleData {
    int CID;
    String url;
    int status;
    int dlCount;

    /**
     * Failure codes are negative: -1 for a bad URL, -2 for storage, and -3 as the plain failure
     * code.
     */
    public static final int STATUS_START = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAILED = -3;
    public static final int STATUS_FAILED_URL = -1;
    public static final int STATUS_FAILED_STORAGE = -2;


    public ImgCacheEvent(int CID, String url, int status, int dlCount) {
        this.CID = CID;
        this.url = url;
        this.status = status;
        this.dlCount = dlCount;
    }

    /**
     * dlCount goes out under the dl_count key.
     */
    @Override
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("cid", CID);
        bundle.putString("url", url);
        bundle.putInt("status", status);
        bundle.putInt("dl_count", dlCount);
        return bundle;
    }
}
