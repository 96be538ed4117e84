/*
 * Each public method wraps one ITmsAidl call in a TmsCall and hands it to bindAndCall, which opens
 * a fresh connection for that call. The call runs inside onServiceConnected, and the connection is
 * released right after, so no binding outlives a single call and nothing is cached between calls.
 * Only getCreativeList hands anything back, through its callback.
 */
package com.transsion.appupdate.jupiter.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.tms.common.ITmsAidl;
import com.android.tms.common.ITmsCreativesCallback;
import com.transsion.appupdate.jupiter.log.JupiterLog;

/**
 * Calls the main app's TmsService. Each call binds the service as JupiterActivity does, makes the
 * call once connected and unbinds again.
 */
public class TmsUtil {

    private static final String TAG = "TmsUtil";
    private static final String TMS_PACKAGE_NAME = "com.transsion.appupdate";
    private static final String TMS_SERVICE_NAME = "com.transsion.appupdate.tmsServer.TmsService";

    private TmsUtil() {
    }

    /**
     * One remote call to run against the connected service; a RemoteException it throws is caught
     * and logged by bindAndCall.
     */
    private interface TmsCall {
        void call(ITmsAidl tmsService) throws RemoteException;
    }

    /**
     * Reports that creative creativeID was shown for the host package pkgName; returns before the
     * call is made.
     */
    public static void onShow(Context context, final int creativeID, final String pkgName) {
        bindAndCall(context, "onShow", new TmsCall() {
            @Override
            public void call(ITmsAidl tmsService) throws RemoteException {
                tmsService.onShow(creativeID, pkgName);
            }
        });
    }

    public static void onClick(Context context, final int creativeID, final String pkgName) {
        bindAndCall(context, "onClick", new TmsCall() {
            @Override
            public void call(ITmsAidl tmsService) throws RemoteException {
                tmsService.onClick(creativeID, pkgName);
            }
        });
    }

    /**
     * The answer comes through callback, possibly on a binder thread.
     */
    public static void getCreativeList(Context context, final String pkgName, final String placementID,
            final int creativeType, final int count, final ITmsCreativesCallback callback) {
        bindAndCall(context, "getCreativeList", new TmsCall() {
            @Override
            public void call(ITmsAidl tmsService) throws RemoteException {
                tmsService.getCreativeList(pkgName, placementID, creativeType, count, callback);
            }
        });
    }

    private static void bindAndCall(Context context, final String callName, final TmsCall tmsCall) {
        // The application context holds the binding, so it does not depend on the lifetime of the
        // caller's context.
        final Context appContext = context.getApplicationContext();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(TMS_PACKAGE_NAME, TMS_SERVICE_NAME));
        intent.putExtra("package_name", appContext.getPackageName());
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    tmsCall.call(ITmsAidl.Stub.asInterface(service));
                    JupiterLog.getLog().d(TAG, callName + ": called");
                } catch (RemoteException e) {
                    JupiterLog.getLog().e(TAG, callName + ": " + e.getMessage());
                }
                // Unbinds whether or not the call threw; the creatives callback is a separate
                // binder, so its answer may still arrive after this.
                appContext.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                JupiterLog.getLog().d(TAG, callName + ": onServiceDisconnected");
            }
        };
        // If binding fails, the call is never made, and a getCreativeList callback is never
        // answered.
        if (!appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            JupiterLog.getLog().e(TAG, callName + ": TmsService not bound");
        }
    }
}
