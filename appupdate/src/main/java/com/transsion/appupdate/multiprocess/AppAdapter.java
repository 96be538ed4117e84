/*
 * Contract for per-process application startup and for the LeakCanary RefWatcher.
 */
package com.transsion.appupdate.multiprocess;

import com.squareup.leakcanary.RefWatcher;

public interface AppAdapter {
    void onCreate();
    RefWatcher getRefWatcher();
}
