/*
 * Installs the files left in the OS update directory on a background thread. Files whose path does
 * not end in apk are skipped, and APKs go to InstallUtil, with each result reported to Tracker. A
 * shared atomic counter counts finished files. When it equals the file count, sendBroadcast clears
 * the directory, notifies the system update package and a self action, and hides badges. Other
 * actions are ignored.
 */
package com.transsion.appupdate.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.transsion.appupdate.reportBean.OSUpdateAppDownloadEvent;
import com.transsion.appupdate.utils.AiMessageUtil;
import com.transsion.appupdate.utils.Constants;
import com.transsion.appupdate.utils.InstallUtil;
import com.transsion.osupdate.Logger;
import com.transsion.appupdate.Tracker;
import com.transsion.osupdate.util.OSFileUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class UpdateBroadcastReceiver extends BroadcastReceiver {
    /**
     * Counts files whose handling has finished, whether skipped or installed. It is atomic because
     * install callbacks may bump it from other threads, and it is reset to zero after the
     * completion broadcast.
     */
    private AtomicInteger count = new AtomicInteger(0);
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("TMS_OS_UPDATE","接收到了广播"+ intent.getAction());
        if(Constants.INSTALL_ACTION_OS.equals(intent.getAction())) {
            String parentFile = OSFileUtil.getParentFile(context);
            List<File> files = OSFileUtil.listFilesInDir(parentFile, true);
            // An empty directory, or a null listing, ends here with no broadcast and no cleanup.
            if (files != null && files.size() > 0) {
                // The loop does not wait for installs, so completion is detected only through the
                // counter.
                new Thread(() -> {
                    for (int i = 0; i < files.size(); i++) {
                        File file = files.get(i);
                        String path = file.getAbsolutePath();
                        // Skipped files still advance the counter; otherwise the total would never
                        // be reached when the directory holds any non-APK file.
                        if (!path.endsWith("apk")) {
                            Logger.d("TMS_OS_UPDATE", "不是apk文件，不安装， path:" + path);
                            int done = count.incrementAndGet();
                            Logger.d("TMS_OS_UPDATE", "count = " + done + "files.size() =" + files.size());
                            // Example: with three files where the first is not an APK, this branch
                            // raises the counter to 1, and the two install callbacks later raise
                            // it to 2 and 3. Only the call that reaches 3 sends the broadcast.
                            if (files.size() == done) {
                                sendBroadcast(context, intent);
                                count.set(0);
                            }
                        } else {
                            Logger.d("TMS_OS_UPDATE", "是apk文件，准备安装， path:" + path);
                            // Success and failure both count as finished; only the tracked status
                            // differs.
                            InstallUtil.tryInstall(path, isSuccess -> {
                                if (isSuccess) {
                                    Logger.d("TMS_OS_UPDATE", "安装成功" + path);
                                } else {
                                    Logger.d("TMS_OS_UPDATE", "安装失败" + path);
                                }
                                int done = count.incrementAndGet();
                                PackageManager packageManager = context.getPackageManager();
                                String appPkg = null;
                                int appVersion = 0;
                                // Package name and version code are read from the APK file at
                                // path. If it cannot be parsed, the event is tracked with a null
                                // package and version 0.
                                PackageInfo packageArchiveInfo = packageManager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
                                if (packageArchiveInfo != null) {
                                    appPkg = packageArchiveInfo.packageName;
                                    appVersion = packageArchiveInfo.versionCode;
                                }
                                OSUpdateAppDownloadEvent eventData = new OSUpdateAppDownloadEvent();
                                eventData.setAppPkg(appPkg);
                                eventData.setAppVersion(appVersion);
                                eventData.setStatus(isSuccess ? OSUpdateAppDownloadEvent.STATUS_INSTALLED : OSUpdateAppDownloadEvent.STATUS_FAILED_INSTALL_FAILED);
                                Tracker.track(Tracker.TID.TMS_OSUPDATE_INSTALL_EVENT, eventData.getBundle());
                                Logger.d("TMS_OS_UPDATE", "count = " + done + "files.size() =" + files.size());
                                // Cleanup waits for the last file, so no APK is deleted while
                                // another install may still be reading it.
                                if (files.size() == done) {
                                    sendBroadcast(context, intent);
                                    count.set(0);
                                }

                            });
                        }
                }
                }).start();
            }
        }
    }

    /**
     * 安装结束后清理文件，并发送广播通知系统更新
     */
    private void sendBroadcast(Context context, Intent intent) {
        String parentFile = OSFileUtil.getParentFile(context);
        OSFileUtil.deleteAllInDir(parentFile);
        Intent installIntent = new Intent();
        installIntent.setAction(Constants.INSTALL_ACTION);
        // setPackage makes this an explicit broadcast to the system update package. Both extras
        // are copied from the triggering intent and are null if it lacked them.
        installIntent.setPackage("com.transsion.systemupdate");
        installIntent.putExtra("SUCCESSVERSION", intent.getStringExtra("SUCCESSVERSION"));
        installIntent.putExtra("CURRENTDOWNLOADURL", intent.getStringExtra("CURRENTDOWNLOADURL"));
        context.sendBroadcast(installIntent);
        Intent installSelfIntent = new Intent();
        // This broadcast has no target package, so any receiver registered for the action string
        // can get it.
        installSelfIntent.setAction("INSTALL_ACTION_SELF");
        installSelfIntent.putExtra("SUCCESSVERSION", intent.getStringExtra("SUCCESSVERSION"));
        installSelfIntent.putExtra("CURRENTDOWNLOADURL", intent.getStringExtra("CURRENTDOWNLOADURL"));
        context.sendBroadcast(installSelfIntent);
        // Both badge calls pass the hide flag for the system update activity.
        AiMessageUtil.setChangeBadge(context,"com.transsion.systemupdate",
         "com.transsion.systemupdate.SystemUpdateActivity" ,AiMessageUtil.TIP_FLAG_HIDE);
        AiMessageUtil.setTipBadge(context,"com.transsion.systemupdate",
         "com.transsion.systemupdate.SystemUpdateActivity" ,AiMessageUtil.TIP_FLAG_HIDE);
    }
}
