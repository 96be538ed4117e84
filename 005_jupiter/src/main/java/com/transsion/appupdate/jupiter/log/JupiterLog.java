package com.transsion.appupdate.jupiter.log;

import android.util.Log;

import com.transsion.commonlib.config.CSLib;
import com.transsion.core.log.ObjectLogUtils;

public class JupiterLog implements ILog {
    private boolean isLogEnabled = CSLib.DEBUG_LOG;
    public static JupiterLog getLog() {
        // The second null check inside the lock stops two threads that both passed the first check
        // from each creating an instance.
        if (mInstance == null) {
            synchronized (JupiterLog.class) {
                if (mInstance == null) {
                    mInstance = new JupiterLog();
                }
            }
        }
        return mInstance;
    }
    private static JupiterLog mInstance;
    private JupiterLog() {
        // The builder's own log switch is always on, so turning output on or off is left to
        // isLogEnabled.
        logBuilder = new ObjectLogUtils.Builder()
                .setLogSwitch(true)
                .setConsoleSwitch(true)
                .setBorderSwitch(false)
                .setLogHeadSwitch(false)
                .create();
    }

    private ObjectLogUtils logBuilder;

    public boolean isLoggingEnabled() {
        return isLogEnabled;
    }
    public void setLogEnabled(boolean enable) {
        this.isLogEnabled = enable;
    }

    public void log(int logLevel, String tag, String msg) {
        logWithThrowable(logLevel, tag, msg);
    }

    public void logWithThrowable(int logLevel, String tag, String msg) {
        // The default comes from CSLib.DEBUG_LOG, and setLogEnabled changes it for every caller
        // sharing this single instance.
        if (!isLoggingEnabled()) {
            return;
        }
        // Levels outside VERBOSE to ERROR, such as Log.ASSERT, match no case and are dropped.
        switch (logLevel) {
            case Log.VERBOSE:
                logBuilder.v(tag, msg);
                break;
            case Log.DEBUG:
                logBuilder.d(tag, msg);
                break;
            case Log.INFO:
                logBuilder.i(tag, msg);
                break;
            case Log.WARN:
                logBuilder.w(tag, msg);
                break;
            case Log.ERROR:
                logBuilder.e(tag, msg);
                break;
        }
    }

    @Override
    public void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg);
    }

    @Override
    public void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }
}
