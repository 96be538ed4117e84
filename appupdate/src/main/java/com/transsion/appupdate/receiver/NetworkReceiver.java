/*
 * Reacts to network connectivity changes by starting two jobs, the image cache job and the silent
 * app job, and does nothing for other actions.
 */
package com.transsion.appupdate.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.transsion.appupdate.service.AppSilentJobService;
import com.transsion.appupdate.service.ImageCacheJobService;
import com.transsion.common.log.CS;

public class NetworkReceiver extends BroadcastReceiver {
    private static final String CONNECT_CHANGE_ACTION =
            ConnectivityManager.CONNECTIVITY_ACTION;

    @Override
    public void onReceive(Context context, Intent intent) {
        CS.log.d("TMS_UPDATE", "onReceive");
        // The intent's connectivity extras are not read, so both jobs start on every change,
        // whether the network came up or went down.
        if (CONNECT_CHANGE_ACTION.equals(intent.getAction())) {
            ImageCacheJobService.startJob(context.getApplicationContext());
            AppSilentJobService.startJob(context.getApplicationContext());
        }
    }
}
