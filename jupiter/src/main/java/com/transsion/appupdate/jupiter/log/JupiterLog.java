/*
 * Provides one shared logger that passes tag and message pairs to an ObjectLogUtils instance, and
 * drops them while logging is switched off. getLog builds the single instance lazily with
 * double-checked locking. The v, d, i, w and e methods pass a Log level constant through log to
 * logWithThrowable, whose switch calls the matching logger method. The on/off flag starts from
 * CSLib.DEBUG_LOG, and setLogEnabled can change it at runtime.
 */
package com.transsion.appupdate.jupiter.log;

import android.util.Log;

import com.transsion.commonlib.config.CSLib;
import com.transsion.core.log.ObjectLogUtils;

/**
 * Log 管理类
 */
public class JupiterLog implements ILog {

    /**
     * Read on every call before anything reaches the logger; setLogEnabled replaces this starting
     * value.
     */
    private boolean isLogEnabled = CSLib.DEBUG_LOG;
    private ObjectLogUtils logger;

    /**
     * volatile so that a thread reading it outside the synchronized block in getLog sees a fully
     * built instance.
     */
    private static volatile JupiterLog sInstance = null;

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each building an instance.
     */
    public static JupiterLog getLog() {
        if (sInstance == null) {
            synchronized (JupiterLog.class) {
                if (sInstance == null) {
                    sInstance = new JupiterLog();
                }
            }
        }

        return sInstance;
    }

    private JupiterLog() {
        // The logger's own switch is set on for good, so level and enable filtering happen only in
        // this class.
        logger = new ObjectLogUtils.Builder()
                .setLogSwitch(true)
                .setConsoleSwitch(true)
                .setBorderSwitch(false)
                .setLogHeadSwitch(false)
                .create();
    }


    public boolean isLoggingEnabled() {
        return isLogEnabled;
    }

    public void setLogEnabled(boolean enable) {
        this.isLogEnabled = enable;
    }

    public void log(int logLevel, String tag, String msg) {
        logWithThrowable(logLevel, tag, msg);
    }

    /**
     * Levels outside VERBOSE to ERROR, for example Log.ASSERT (7), reach the default branch and
     * produce no output.
     */
    public void logWithThrowable(int logLevel, String tag, String msg) {
        if (!isLoggingEnabled()) {
            return;
        }

        switch (logLevel) {
            case Log.VERBOSE:
                logger.v(tag, msg);
                break;
            case Log.DEBUG:
                logger.d(tag, msg);
                break;
            case Log.INFO:
                logger.i(tag, msg);
                break;
            case Log.WARN:
                logger.w(tag, msg);
                break;
            case Log.ERROR:
                logger.e(tag, msg);
                break;
            default:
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
