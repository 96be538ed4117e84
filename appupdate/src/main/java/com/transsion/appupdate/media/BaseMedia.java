/*
 * Base for the media sync classes: a subclass supplies parseData, and parseDataByTask wraps that
 * call in a Runnable queued on TranssionPoolManager.
 */
package com.transsion.appupdate.media;

import com.transsion.common.log.CS;
import com.transsion.core.pool.TranssionPoolManager;

abstract class BaseMedia {

    /**
     * Value of the response's "code" field that subclasses treat as success; it is compared as a
     * string.
     */
    static final String SUCCESS_CODE = "200";

    abstract void parseData(String jsonData, IMediaCallback callback);

    private void handleRunnable(Runnable r) {
        if(null == r) {
            return;
        }
        TranssionPoolManager.getInstance().addTask(r);
    }

    /**
     * Exceptions from parseData are caught inside the task, so they reach the callback's
     * onRequestFailed as the exception text instead of escaping into the pool.
     */
    void parseDataByTask(final String jsonData, final IMediaCallback callback) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    parseData(jsonData, callback);
                } catch (Exception e) {
                    if (null != callback) {
                        callback.onRequestFailed(e.toString());
                    }
                    CS.log.v("TMS_MEDIA", "Exception -> " + e.toString());
                }
            }
        };
        handleRunnable(r);
    }

}
