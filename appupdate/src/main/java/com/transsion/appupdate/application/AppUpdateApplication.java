package com.transsion.appupdate.application;

import android.app.Application;

import com.transsion.commonlib.config.CSLib;

/**
 * The app's Application, named by the manifest: sets everything going through the process adapter.
 */
public class AppUpdateApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppUpdateAppInitializer.init(this, CSLib.SERVE_DEBUG, CSLib.DEBUG_LOG);
    }
}
