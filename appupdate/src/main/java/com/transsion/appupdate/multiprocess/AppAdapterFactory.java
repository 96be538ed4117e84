/*
 * Chooses the startup adapter from the CSLib.IS_MULTI_PROCESS flag, returning a new multi-process
 * or single-process adapter on every call.
 */
package com.transsion.appupdate.multiprocess;

import android.app.Application;

import com.transsion.commonlib.config.CSLib;

public class AppAdapterFactory {
    public static AppAdapter getAppAdapter(Application app) {
        AppAdapter adapter;
        if (CSLib.IS_MULTI_PROCESS) {
            adapter = new MultiProcessAppAdapter(app);
        } else {
            adapter = new SingleProcessAppAdapter(app);
        }
        return adapter;
    }
}
