/*
 * Runs all application startup in the single process the app uses. onCreate calls initialize,
 * which does the same work as the multi-process main path with no process-name check: core
 * utilities, crash handler, Athena analytics, job services, receivers and the flag-gated privacy,
 * OS-update and SecScanner hooks. The core service is never bound here. LeakCanary is set up last,
 * so refWatcher is assigned only after every other step has run.
 */
package com.transsion.appupdate.multiprocess;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.provider.Settings;

import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.transsion.appupdate.receiver.NetworkReceiver;
import com.transsion.appupdate.receiver.PresenterReceiverAdapter;
import com.transsion.appupdate.receiver.UpdateBroadcastReceiver;
import com.transsion.appupdate.service.AppUpdateJobService;
import com.transsion.appupdate.service.DataCenterReportJobService;
import com.transsion.appupdate.service.TrackerJobService;
import com.transsion.appupdate.utils.Constants;
import com.transsion.appupdate.utils.CrashHandler;
import com.transsion.appupdate.utils.PackageUtil;
import com.transsion.appupdate.utils.PrivacyPolicyUtil;
import com.transsion.common.log.CS;
import com.transsion.commonlib.config.CSLib;
import com.transsion.core.CoreUtil;
import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.ga.AthenaAnalytics;
import com.transsion.osupdate.Logger;

public class SingleProcessAppAdapter implements AppAdapter {
    /**
     * Static, so one NetworkReceiver instance is reused by every adapter in this process; it is
     * created on first use in initialize.
     */
    private static NetworkReceiver networkReceiver = null;
    /**
     * Created lazily the first time registerUpdateBroadcastReceiver runs, then reused by this
     * instance.
     */
    private UpdateBroadcastReceiver mUpdateBroadcastReceiver = null;
    private Application mApp;
    /**
     * Null until the end of initialize, and null for good if the application passed in was null.
     */
    private RefWatcher refWatcher;

    SingleProcessAppAdapter(Application app) {
        this.mApp = app;
    }

    @Override
    public void onCreate() {
        // With no application nothing is initialized, so getRefWatcher keeps returning null.
        if (mApp == null)
            return;
        CS.log.d("TMS_APP", "Single process application initialize");
        initialize();
    }

    private void initialize() {
        CoreUtil.init(mApp);
        DeviceInfo.getGAId();
        CoreUtil.setDebug(CSLib.SERVE_DEBUG);
        // The crash handler is installed only when CS.DEBUG_LOG is false.
        if (!CS.DEBUG_LOG) {
            CrashHandler.getInstance().init(mApp);
        }
        // Athena-GA Init
        AthenaAnalytics.init(mApp, "TMS", 1019, CSLib.SERVE_DEBUG, true);
        AthenaAnalytics.setTest(CSLib.TEST_MODE);
        // The job services start unconditionally, since this one process plays the main-process
        // role.
        AppUpdateJobService.startJob(mApp.getApplicationContext());
        TrackerJobService.startJob(mApp.getApplicationContext());
        DataCenterReportJobService.startJob(mApp.getApplicationContext());
        CS.log.v("TMS_APP", "App   AppUpdateJobService.startJob");
        // Reuses the static receiver if an earlier adapter in this process already created it.
        if (null == networkReceiver) {
            networkReceiver = new NetworkReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mApp.registerReceiver(networkReceiver, filter);
        PresenterReceiverAdapter.register(mApp);
        // Each optional hook below is gated by its own CSLib flag.
        if (CSLib.GDPR_OPEN)
            checkPrivacyPolicy();
        /*
         * 注册系统内部广播
         */
        if (CSLib.OS_UPDATE) {
            registerUpdateBroadcastReceiver();
        }
        if (CSLib.WOODPECKER_OPEN) {
            initSecScanner();
        }

        // Placed after every other step, so refWatcher is set only after the job, receiver and
        // hook steps above have run.
        refWatcher = setupLeakCanary();
    }
    /**
     * initialize SecScanner(Woodpecker)
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initSecScanner() {
        // If the service lookup returns null, no package callback is registered.
        LauncherApps launcherApps = (LauncherApps) mApp.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        if (launcherApps != null)
            launcherApps.registerCallback(new LauncherApps.Callback() {
                @Override
                public void onPackageRemoved(String packageName, UserHandle user) {
                    CS.log.i(Constants.LAUNCHERAPPS, "onPackageRemoved:" + packageName);
                }

                @Override
                public void onPackageAdded(String packageName, UserHandle user) {
                    CS.log.i(Constants.LAUNCHERAPPS, "onPackageAdded:" + packageName);
                    try {
                        // Only launches when SecScanner is installed with a versionCode of at
                        // least SECSCANNER_NOT_SHOW_VERSIONCODE; otherwise the event is just
                        // logged.
                        PackageInfo info = PackageUtil.getPackageInfo(mApp, Constants.SECSCANNER_PKG_NAME);
                        if (info == null || info.versionCode < Constants.SECSCANNER_NOT_SHOW_VERSIONCODE)
                            return;
                        Intent i = new Intent();
                        i.setComponent(new ComponentName(Constants.SECSCANNER_PKG_NAME, Constants.SECSCANNER_ACTIVITY_NAME));
                        i.setData(Uri.parse("pkg://" + packageName));
                        // NEW_TASK is needed because the activity is started from the application
                        // context.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Any exception from the lookup or the launch is caught here and ignored.
                        mApp.startActivity(i);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onPackageChanged(String packageName, UserHandle user) {
                }

                @Override
                public void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {
                }

                @Override
                public void onPackagesUnavailable(String[] packageNames, UserHandle user, boolean replacing) {
                }
            });
    }

    /**
     * 注册系统内部广播
     */
    private void registerUpdateBroadcastReceiver() {
        if (mUpdateBroadcastReceiver == null) {
            mUpdateBroadcastReceiver = new UpdateBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.INSTALL_ACTION);
        filter.addAction(Constants.INSTALL_ACTION_OS);
        // On API 33 and above the receiver is registered as not exported, so it gets broadcasts
        // only from the system or from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mApp.registerReceiver(mUpdateBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mApp.registerReceiver(mUpdateBroadcastReceiver, filter);
        }
        Logger.d("TMS_OS_UPDATE", "注册了广播");
    }

    private void checkPrivacyPolicy() {
        // Applies the current policy state once at startup; the observer then reapplies it on
        // every change.
        PrivacyPolicyUtil.resetReportStateByPrivacyPolicy();

        // The handler on the main looper makes onChange run on the main thread.
        ContentObserver contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                PrivacyPolicyUtil.resetReportStateByPrivacyPolicy();
            }
        };

        // Watches only the exact Settings.System URI for SETTINGS_USER_EXPERIENCE, since
        // notifyForDescendants is false.
        mApp.getContentResolver().registerContentObserver(Settings.System.getUriFor(Constants.SETTINGS_USER_EXPERIENCE), false, contentObserver);
    }

    private RefWatcher setupLeakCanary() {
        // In the analyzer process the disabled watcher is returned and install is not called.
        if (LeakCanary.isInAnalyzerProcess(mApp)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return RefWatcher.DISABLED;
        }
        return LeakCanary.install(mApp);
    }

    @Override
    public RefWatcher getRefWatcher() {
        // Returns null before onCreate has run.
        return refWatcher;
    }
}
