/*
 * Hands the application to CoreUtil in onCreate, which Android calls before any of Jupiter's
 * services or activities are created.
 */
package com.transsion.appupdate.jupiter;

import android.app.Application;

import com.transsion.core.CoreUtil;

public class JupiterApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // CoreUtil.getContext() backs SpUtil, the TMS binding and the trackers.
        CoreUtil.init(this);
    }
}
