package com.transsion.appupdate.utils;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.transsion.appupdate.R;
import com.transsion.appupdate.Tracker;
import com.transsion.appupdate.data.DataRepository;
import com.transsion.appupdate.database.DBManager;
import com.transsion.appupdate.download.AppDownloadTaskManager;
import com.transsion.appupdate.download.CoreDownloadTaskManager;
import com.transsion.appupdate.download.DownloadState;
import com.transsion.appupdate.download.task.AppDownLoadTask;
import com.transsion.appupdate.download.task.AppSilentDownLoadTask;
import com.transsion.appupdate.download.task.DownloadTask;
import com.transsion.appupdate.download.task.OsLabAppDownLoadTask;
import com.transsion.appupdate.download.task.OsLabAppSilentDownLoadTask;
import com.transsion.appupdate.oslabui.TrackerOsLab;
import com.transsion.appupdate.oslabui.reportBean.OsLabTrackBean;
import com.transsion.appupdate.reportBean.AppDownloadEvent;
import com.transsion.common.log.CS;
import com.transsion.newphonerecommend.NewPhoneRecommendManager;

public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the extras are read here. Success is decided later by the exact message
        // "INSTALL_SUCCEEDED", not by this status code.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, 0);
        String msg = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
        String pkg = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME);
        CS.log.d("TMS_DOWNLOAD", "安装完成，InstallReceiver status:" + status + " msg:" + msg + " pkg:" + pkg);

        // Every lookup below matches by package name, so a broadcast without one cannot be tied to
        // any task.
        if (TextUtils.isEmpty(pkg)) {
            return;
        }

        //列表app
        DataRepository.getInstance(context).queryByPkgName(AppDownLoadTask.obtain(), pkg, (task) -> {
            // A task without a url counts as no match.
            if (task != null && !TextUtils.isEmpty(task.url)) {
                handleInstalled(context, task, Constants.SILENT_INSTALL_SUCCEEDED_MSG.equals(msg), msg);
                CS.log.d("TMS_UPDATE", "列表app安装完成");
            }
        });
        //os lab app
        DataRepository.getInstance(context).queryByPkgName(OsLabAppDownLoadTask.obtain(), pkg, (task) -> {
            if (task != null && !TextUtils.isEmpty(task.url)) {
                handleInstalled(context, task, Constants.SILENT_INSTALL_SUCCEEDED_MSG.equals(msg), msg);
                CS.log.d("TMS_UPDATE", "install app安装完成");
            }
        });

        //静默 app
        AppExecutors.getInstance().work().execute(() -> {
            AppSilentDownLoadTask task = CoreDownloadTaskManager.getInstance(context).queryByPkgName(new AppSilentDownLoadTask(), pkg);
            if (task != null && !TextUtils.isEmpty(task.url)) {
                handleInstalled(context, task, Constants.SILENT_INSTALL_SUCCEEDED_MSG.equals(msg), msg);
                CS.log.d("TMS_UPDATE", "静默安装完成");
            }
        });
        //oslab静默
        AppExecutors.getInstance().work().execute(() -> {
            OsLabAppSilentDownLoadTask task = CoreDownloadTaskManager.getInstance(context).queryByPkgName(new OsLabAppSilentDownLoadTask(), pkg);
            if (task != null && !TextUtils.isEmpty(task.url)) {
                handleInstalled(context, task, Constants.SILENT_INSTALL_SUCCEEDED_MSG.equals(msg), msg);
                CS.log.d("TMS_UPDATE", "oslab 静默安装完成");
            }
        });

    }

    /**
     * Handles one finished install: it reports tracking, removes the APK file, then updates or
     * deletes the record according to task type and outcome. Only the first matching instanceof
     * branch runs, so if one task class extends another, the branch order decides which one
     * handles it.
     */
    private <T extends DownloadTask> void handleInstalled(Context context, T task, boolean success, String msg) {
        CS.log.d("TMS_UPDATE", "安装完成，success：" + success);
        //埋点
        trackInstallData(task, success, msg);

        // The APK file is removed whether the install succeeded or failed.
        boolean deleteSuccess = FileUtil.deleteFile(task.filePath);
        CS.log.d("TMS_UPDATE", "安装完成，apk删除：" + deleteSuccess);

        if (success) {
            //删除下载记录
            if (task instanceof OsLabAppDownLoadTask) {
                // A successful os lab install keeps its record, marked as installed with isUsedApk
                // set to 1. Failed ones are deleted below.
                OsLabAppDownLoadTask osLabAppDownLoadTask = (OsLabAppDownLoadTask) task;
                {
                    ContentValues values = new ContentValues();
                    values.put("isUsedApk", 1);
                    values.put("downloadState", DownloadState.INSTALLED.name());
                    AppDownloadTaskManager.getInstance(context).updateDownloadTask(osLabAppDownLoadTask, values);

                    CS.log.d("TMS_UPDATE", "删除物料");
                }
            } else if (task instanceof OsLabAppSilentDownLoadTask) {
                OsLabAppSilentDownLoadTask osLabAppSilentDownLoadTask = (OsLabAppSilentDownLoadTask) task;
                int count = CoreDownloadTaskManager.getInstance(context).deleteDownload(osLabAppSilentDownLoadTask);
                CS.log.d("TMS_UPDATE", "静默安装完成，删除下载记录：" + count);
                // App detail rows are removed only when a download record was actually deleted.
                if (count > 0) {
                    DBManager.getInstance().deleteAppDetailByUrl(osLabAppSilentDownLoadTask.url);
                    CS.log.d("TMS_UPDATE", "删除物料");
                }
            } else if (task instanceof AppSilentDownLoadTask) {
                AppSilentDownLoadTask appSilentDownLoadTask = (AppSilentDownLoadTask) task;
                int count = CoreDownloadTaskManager.getInstance(context).deleteDownload(appSilentDownLoadTask);
                CS.log.d("TMS_UPDATE", "安装完成，删除下载记录：" + count);
                if (count > 0) {
                    DBManager.getInstance().deleteAppDetailByUrl(appSilentDownLoadTask.url);
                    CS.log.d("TMS_UPDATE", "删除物料");
                }
            } else if (task instanceof AppDownLoadTask) {
                AppDownLoadTask appDownLoadTask = (AppDownLoadTask) task;
                PackageManager packageManager = context.getPackageManager();
                // getLaunchIntentForPackage returns null when the package has no launcher
                // activity.
                if (packageManager != null && !TextUtils.isEmpty(appDownLoadTask.pkgName)) {
                    Intent launchIntent = packageManager.getLaunchIntentForPackage(appDownLoadTask.pkgName);
                    // Fixed notification id 11, so each install notice replaces the previous one.
                    NotifyUtils.sendIntentNotification(context, appDownLoadTask.title, context.getString(R.string.notification_app_installed), Constants.APP_UPDATE_NOTIFICATION_ID, launchIntent);
                }

                int count = AppDownloadTaskManager.getInstance(context).deleteDownload(appDownLoadTask);
                CS.log.d("TMS_UPDATE", "安装完成，删除下载记录：" + count);
                if (count > 0) {
                    DBManager.getInstance().deleteAppDetailByUrl(appDownLoadTask.url);
                    CS.log.d("TMS_UPDATE", "删除物料");
                }
            }
        } else {
            //删除下载记录
            if (task instanceof AppSilentDownLoadTask) {
                AppSilentDownLoadTask appSilentDownLoadTask = (AppSilentDownLoadTask) task;
                CoreDownloadTaskManager.getInstance(context).deleteDownload(appSilentDownLoadTask);
                CS.log.d("TMS_UPDATE", "安装失败 删除任务");
            } else if (task instanceof AppDownLoadTask) {
                AppDownLoadTask appDownLoadTask = (AppDownLoadTask) task;
                AppDownloadTaskManager.getInstance(context).deleteDownload(appDownLoadTask);
                CS.log.d("TMS_UPDATE", "安装失败 删除任务");
            } else if (task instanceof OsLabAppSilentDownLoadTask) {
                OsLabAppSilentDownLoadTask osLabAppSilentDownLoadTask = (OsLabAppSilentDownLoadTask) task;
                CoreDownloadTaskManager.getInstance(context).deleteDownload(osLabAppSilentDownLoadTask);
                CS.log.d("TMS_UPDATE", "oslab静默安装失败 删除任务");
            } else if (task instanceof OsLabAppDownLoadTask) {
                OsLabAppDownLoadTask osLabAppDownLoadTask = (OsLabAppDownLoadTask) task;
                AppDownloadTaskManager.getInstance(context).deleteDownload(osLabAppDownLoadTask);
                CS.log.d("TMS_UPDATE", "oslab安装失败 删除任务");
            }
        }
    }

    /**
     * Sends one tracking event per task. Os lab tasks and apk type 5 go to their own trackers and
     * return early. Task types not handled here are not reported.
     */
    private <T extends DownloadTask> void trackInstallData(T task, boolean success, String msg) {
        if (task != null) {
            AppDownloadEvent eventData = new AppDownloadEvent();
            if (task instanceof OsLabAppDownLoadTask) {
                OsLabAppDownLoadTask osLabAppDownLoadTask = (OsLabAppDownLoadTask) task;
                OsLabTrackBean osLabTrackBean = new OsLabTrackBean(osLabAppDownLoadTask.pkgName, osLabAppDownLoadTask.appVersionCode,
                        osLabAppDownLoadTask.apkType,
                        success ? 1 : 2, -1, success ? "" : msg);
                TrackerOsLab.trackCommon(TrackerOsLab.TID.TMS_OSLAB_INSTALL_STATUS, osLabTrackBean);
                return;
            } else if (task instanceof AppDownLoadTask) {
                AppDownLoadTask appDownLoadTask = (AppDownLoadTask) task;

                if (appDownLoadTask.apkType == Constants.APK_TYPE_NEW_PHONE_RECOMMEND) {
                    NewPhoneRecommendManager.trackInstallEnd(appDownLoadTask.appId, appDownLoadTask.pkgName, appDownLoadTask.appVersionCode, success);
                    return;
                }

                eventData.setAppId(appDownLoadTask.appId);
                eventData.setAppPkg(appDownLoadTask.pkgName);
                eventData.setAppType(convertApkTypeToTrackApkType(appDownLoadTask.apkType));
                eventData.setAppVersion(appDownLoadTask.appVersionCode);
                // Success reports status 2 with fail reason -1. Failure reports status -4 with
                // fail reason 4.
                eventData.setStatus(success ? AppDownloadEvent.STATUS_INSTALLED : AppDownloadEvent.STATUS_FAILED_INSTALL_FAILED);
                eventData.setFailReason(success ? -1 : Constants.ERROR_INSTALL);
                eventData.setTimes(appDownLoadTask.reDownloadTimes);
                // An empty media package name falls back to this app's own package name.
                eventData.setMediaPkgName(TextUtils.isEmpty(appDownLoadTask.mediaPkgName) ? PackageUtil.getSelfPackageName(null) : appDownLoadTask.mediaPkgName);
                eventData.setCreativeId(appDownLoadTask.CID);
            } else if (task instanceof AppSilentDownLoadTask) {
                AppSilentDownLoadTask appSilentDownLoadTask = (AppSilentDownLoadTask) task;
                eventData.setAppId(appSilentDownLoadTask.appId);
                eventData.setAppPkg(appSilentDownLoadTask.pkgName);
                // Silent tasks always report the type mapped from apk type 0, which is 1.
                eventData.setAppType(convertApkTypeToTrackApkType(Constants.APK_TYPE_ENFORCE));
                eventData.setAppVersion(appSilentDownLoadTask.appVersionCode);
                eventData.setStatus(success ? AppDownloadEvent.STATUS_INSTALLED : AppDownloadEvent.STATUS_FAILED_INSTALL_FAILED);
                eventData.setFailReason(success ? -1 : Constants.ERROR_INSTALL);
                eventData.setTimes(appSilentDownLoadTask.reDownloadTimes);
            } else {
                return;
            }
            Tracker.track(Tracker.TID.TMS_APP_DOWNLOAD_STATUS, eventData.getBundle());
        }
    }

    /**
     * Maps a task apk type to the type reported in tracking events.
     *
     * @return 1, 2 or 3 for apk types 0, 1 and 2, otherwise -1
     */
    private int convertApkTypeToTrackApkType(int apkType) {
        int trackType = AppDownloadEvent.APP_TYPE_UNKNOWN;
        switch (apkType) {
            case Constants.APK_TYPE_ENFORCE:
                trackType = AppDownloadEvent.APP_TYPE_SILENT;
                break;
            case Constants.APK_TYPE_UPDATE:
                trackType = AppDownloadEvent.APP_TYPE_UPGRADE;
                break;
            case Constants.APK_TYPE_RECOMMEND:
                trackType = AppDownloadEvent.APP_TYPE_RECOMMEND;
                break;
            default:
                break;
        }
        return trackType;
    }
}
