// Stand-in for the maker's download callback; DownloadEngineEx calls it on the main thread.
package com.transsion.http.impl;

import java.io.File;

public interface DownloadCallback {

    /** The download left the engine's queue and begins (or resumes). */
    void onStart();

    /** finishedSize bytes of totalSize are on disk (totalSize is -1 while unknown). */
    void onLoading(String url, long finishedSize, long totalSize);

    /** The whole file is at file (the request's pathname). */
    void onSuccess(String url, File file);

    void onFailure(String url, String error);

    /** Paused by tag; the part already fetched stays in pathname + ".tmp". */
    void onPause();

    /** Cancelled by tag; pathname + ".tmp" is deleted. */
    void onCancel();
}
