/*
 * Chains itself in front of the process's default uncaught-exception handler: init saves the
 * handler already in place and installs this one. On a crash the stack trace is logged and sent to
 * Tracker as a TMS_CRASH event with the thread name, then the saved handler gets the same thread
 * and exception.
 */
package com.transsion.appupdate.utils;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.transsion.appupdate.Tracker;
import com.transsion.common.log.CS;

/**
 * Records an uncaught exception (log and a TMS_CRASH event), then passes it on to the handler
 * that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private static volatile CrashHandler sInstance;

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (sInstance == null) {
            synchronized (CrashHandler.class) {
                if (sInstance == null) {
                    sInstance = new CrashHandler();
                }
            }
        }
        return sInstance;
    }

    public void init(Application application) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A repeated init would otherwise save this very object as the earlier handler, and
        // uncaughtException would then call itself without end.
        if (current == this) {
            return;
        }
        mDefaultHandler = current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any failure while recording is swallowed so that the crash still reaches the earlier
        // handler.
        try {
            String stack = Log.getStackTraceString(ex);
            CS.log.e(TAG, "uncaught exception in " + thread.getName() + ": " + stack);
            Bundle bundle = new Bundle();
            bundle.putString("thread", thread.getName());
            bundle.putString("crash", stack);
            Tracker.track(Tracker.TID.TMS_CRASH, bundle);
        } catch (Throwable ignored) {
        }
        // With no earlier handler, nothing more is done here.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
