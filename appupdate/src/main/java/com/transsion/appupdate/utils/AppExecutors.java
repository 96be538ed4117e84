/*
 * One lazily built pair of executors for the whole process: three pooled threads for background
 * work, and one that posts each task onto the main looper.
 */
package com.transsion.appupdate.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Process-wide executors: work() runs on a background thread, ui() on the main thread.
 */
public class AppExecutors {

    /**
     * volatile so the double-checked lock in getInstance never hands out a half-built instance.
     */
    private static volatile AppExecutors sInstance;

    private final Executor mWork;
    private final Executor mUi;

    private AppExecutors() {
        // At most three tasks run at once; more wait in the pool's queue.
        mWork = Executors.newFixedThreadPool(3);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mUi = mainHandler::post;
    }

    public static AppExecutors getInstance() {
        if (sInstance == null) {
            synchronized (AppExecutors.class) {
                if (sInstance == null) {
                    sInstance = new AppExecutors();
                }
            }
        }
        return sInstance;
    }

    public Executor work() {
        return mWork;
    }

    public Executor ui() {
        return mUi;
    }
}
