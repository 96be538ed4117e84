/*
 * Starts the app update job when the device finishes booting, or when a broadcast with the custom
 * start action arrives; any other action is logged and ignored.
 */
package com.transsion.appupdate.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.transsion.appupdate.service.AppUpdateJobService;
import com.transsion.common.log.CS;

public class BootReceiver extends BroadcastReceiver {
    private static final String TAG = "BootReceiver";
    private static final String BOOT_ACTION = Intent.ACTION_BOOT_COMPLETED;
    private static final String START_ACTION = "transsion.action.START_BOOT";

    @Override
    public void onReceive(Context context, Intent intent) {
        CS.log.d("TMS_UPDATE", "----------- onReceive ------------------");

        if (BOOT_ACTION.equals(intent.getAction())
                || START_ACTION.equals(intent.getAction())) {
            // The application context is passed because the receiver's own context is only valid
            // during onReceive.
            AppUpdateJobService.startJob(context.getApplicationContext());
        }
    }
}
