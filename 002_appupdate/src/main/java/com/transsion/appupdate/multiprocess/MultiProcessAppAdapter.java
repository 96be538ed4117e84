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
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;

import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.transsion.appupdate.R;
import com.transsion.appupdate.receiver.NetworkReceiver;
import com.transsion.appupdate.receiver.UpdateBroadcastReceiver;
import com.transsion.appupdate.service.AppUpdateJobService;
import com.transsion.appupdate.service.DataCenterReportJobService;
import com.transsion.appupdate.service.TrackerJobService;
import com.transsion.appupdate.utils.CoreServiceTools;
import com.transsion.appupdate.utils.CrashHandler;
import com.transsion.appupdate.utils.PackageUtil;
import com.transsion.appupdate.utils.PrivacyPolicyUtil;
import com.transsion.appupdate.utils.ProcessUtil;
import com.transsion.common.log.CS;
import com.transsion.commonlib.config.CSLib;
import com.transsion.core.CoreUtil;
import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.ga.AthenaAnalytics;
import com.transsion.osupdate.Logger;

/**
 * Application setup for builds that run in several processes. onCreate runs once in each process,
 * so the work is split by process name.
 */
public class MultiProcessAppAdapter implements AppAdapter {

    private Application mApp;

    private static NetworkReceiver networkReceiver = null;
    private UpdateBroadcastReceiver mUpdateBroadcastReceiver = null;
    private RefWatcher refWatcher;

    MultiProcessAppAdapter(Application app) {
        this.mApp = app;
    }

    @Override
    public void onCreate() {
        // Without an Application nothing is initialized, and getRefWatcher keeps returning null.
        if (mApp == null) return;
        //多进程初始化
        CS.log.d("TMS_APP", "Multi-process application initialize");
        // Runs in every process before the per-process branch, so the SDKs are ready whichever
        // branch follows.
        generalInitialize();
        String processName = ProcessUtil.getCurrentProcessName(mApp);
        // The default process is named after the package, and only it schedules jobs and registers
        // receivers. Processes other than the main and UI ones get only the general setup.
        if (TextUtils.equals(processName, mApp.getPackageName())) {
            mainProcessInitialize();
        } else if (TextUtils.equals(processName, mApp.getString(R.string.ui_process))) {
            // The UI process only opens the core service connection.
            bindCoreService();
        }
    }

    /**
     * 通用的初始化放到这个方法下
     */
    private void generalInitialize() {

        // Must run first, because the device and analytics calls below come after it.
        CoreUtil.init(mApp);
        DeviceInfo.getGAId();
        CoreUtil.setDebug(CSLib.SERVE_DEBUG);
        AthenaAnalytics.init(mApp, "TMS", 1019, true);
        AthenaAnalytics.setTest(CSLib.TEST_MODE);
        AthenaAnalytics.setDebug(CSLib.SERVE_DEBUG);

        // The crash handler is installed only when CS.DEBUG_LOG is false.
        if (!CS.DEBUG_LOG) {
            CrashHandler.getInstance().init(mApp);
        }
        //初始化LeakCanary
        refWatcher = setupLeakCanary();
    }

    /**
     * 主进程初始化放到这个方法下
     */
    private void mainProcessInitialize() {

        AppUpdateJobService.startJob(mApp.getApplicationContext());
        TrackerJobService.startJob(mApp.getApplicationContext());
        DataCenterReportJobService.startJob(mApp.getApplicationContext());
        CS.log.v("TMS_APP", "App   AppUpdateJobService.startJob");
        // The field is static, so one receiver instance is shared by every adapter in this
        // process.
        if (null == networkReceiver) {
            networkReceiver = new NetworkReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered at runtime because apps targeting Android 7.0 or later no longer get
        // CONNECTIVITY_ACTION through manifest receivers.
        mApp.registerReceiver(networkReceiver, filter);


        // 检查GDPR状态
        if (CSLib.GDPR_OPEN) {
            checkPrivacyPolicy();
        }

        // 如果是OS，注册广播
        if (CSLib.OS_UPDATE) {
            registerUpdateBroadcastReceiver();
        }
        //注册简单检测器
        if (CSLib.WOODPECKER_OPEN) {
            initSecScanner();
        }
    }

    /**
     * LauncherApps callbacks need API 21.
     */
    @TargetApi(21)
    private void initSecScanner() {
        final LauncherApps mLauncherApps = (LauncherApps) mApp.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        if (mLauncherApps != null) {
            mLauncherApps.registerCallback(new LauncherApps.Callback() {
                @Override
                public void onPackageRemoved(String packageName, UserHandle user) {
                    CS.log.i("launcherapps", "onPackageRemoved:" + packageName);
                }

                @Override
                public void onPackageAdded(String packageName, UserHandle user) {
                    CS.log.i("launcherapps", "onPackageAdded:" + packageName);
                    try {
                        PackageInfo pi = PackageUtil.getPackageInfo(mApp, "com.clover.secscanner");
                        // Nothing is launched when the scanner package is absent or its version
                        // code is below 51.
                        if (pi == null || pi.versionCode < 51) return;

                        Intent i = new Intent();
                        i.setComponent(new ComponentName("com.clover.secscanner", "com.clover.secscanner.ScanActivity"));
                        i.setData(Uri.parse("pkg://" + packageName));
                        // Needed because the activity is started from an application context, not
                        // from an activity.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mApp.startActivity(i);
                    } catch (Exception e) {
                    }
                }

                // These empty overrides exist only because the callback methods are abstract.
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
    }

    private void bindCoreService() {
        CoreServiceTools.getTools().open();
    }

    private void registerUpdateBroadcastReceiver() {
        if (mUpdateBroadcastReceiver == null) {
            mUpdateBroadcastReceiver = new UpdateBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("INSTALL_ACTION");
        filter.addAction("INSTALL_ACTION_OS");
        mApp.registerReceiver(mUpdateBroadcastReceiver, filter);
        Logger.d("TMS_OS_UPDATE", "注册了广播");
    }

    /**
     * 在App启动时，第一时间检查隐私条款状态
     */
    private void checkPrivacyPolicy() {
        PrivacyPolicyUtil.resetReportStateByPrivacyPolicy();
        // The state is reset once now and again on each change. Only this exact URI is observed
        // (no descendants), and the main-looper handler makes onChange run on the main thread.
        mApp.getContentResolver().registerContentObserver(
                Settings.System.getUriFor("user_experience"), false,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        super.onChange(selfChange, uri);
                        PrivacyPolicyUtil.resetReportStateByPrivacyPolicy();
                    }
                });
    }

    /**
     * 初始化LeakCanary
     */
    private RefWatcher setupLeakCanary() {
        // LeakCanary runs its heap analysis in its own process. Installing there is skipped and a
        // disabled watcher is returned, so the field is never null once this method has run.
        if (LeakCanary.isInAnalyzerProcess(mApp)) {
            return RefWatcher.DISABLED;
        }
        return LeakCanary.install(mApp);
    }

    @Override
    public RefWatcher getRefWatcher() {
        return this.refWatcher;
    }

}
