/*
 * Starts the update component for an Application by fetching the AppAdapter that AppAdapterFactory
 * returns for it and calling its onCreate.
 */
package com.transsion.appupdate.application;

import android.app.Application;

import com.transsion.appupdate.multiprocess.AppAdapter;
import com.transsion.appupdate.multiprocess.AppAdapterFactory;

public class AppUpdateAppInitializer {

    public static void init(Application app, final boolean isDebugServer, final boolean isDebugLog) {
        AppAdapter appAdapter = AppAdapterFactory.getAppAdapter(app);
        appAdapter.onCreate();
    }
}
