/*
 * Keeps a foreground notification showing app download progress as two counters. Callers start the
 * service with an action extra: add raises the total, pause lowers it, and finish raises the
 * completed count, and each action rebuilds the notification text from both counters. After a
 * finish or pause, a check runs 15 seconds later and asks AppDownloadTaskManager for waiting or
 * downloading tasks. It drops the foreground notification and resets the counters only when none
 * remain.
 */
package com.transsion.appupdate.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.transsion.appupdate.R;
import com.transsion.appupdate.download.AppDownloadTaskManager;
import com.transsion.appupdate.download.DownloadState;
import com.transsion.appupdate.download.task.AppDownLoadTask;
import com.transsion.appupdate.ui.main.AppUpdateActivity;
import com.transsion.appupdate.utils.Constants;

import java.util.List;

public class UiService extends Service {

    /**
     * Intent extra keys and action values read in onStartCommand. A missing action reads as -1 and
     * matches no branch, so nothing happens.
     */
    public static final String PARAM_KEY_TASK_ACTION = "TASK_ACTION";
    public static final int PARAM_VALUE_TASK_ADD = 0;
    public static final int PARAM_VALUE_TASK_FINISH = 1;
    public static final int PARAM_VALUE_TASK_PAUSE = 2;
    public static final String PARAM_KEY_TASK_APK_TYPE = "TASK_APK_TYPE";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null rejects binding; the service is driven only through start intents.
        return null;
    }

    /**
     * Static, so it is shared by all instances. Every action first clears all pending callbacks,
     * so a new add, finish or pause cancels a stop check that has not yet run.
     */
    private static Handler handler = new Handler();

    /**
     * These are the two format arguments of the detail string. They last only as long as this
     * instance and are reset only in stopForegroundIfNoTask.
     */
    private int mTotalCount = 0;
    private int mCompleteCount = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            int action = intent.getIntExtra(PARAM_KEY_TASK_ACTION, -1);
            int apkType = intent.getIntExtra(PARAM_KEY_TASK_APK_TYPE, -1);

            if (action == PARAM_VALUE_TASK_ADD) {
                // Cancelling the pending stop check keeps the notification up while a task is
                // added. No new check is posted here, so the notification stays until a later
                // finish or pause schedules one.
                handler.removeCallbacksAndMessages(null);
                mTotalCount++;
                String title = getString(R.string.notification_dl_title);
                String detail = getString(R.string.notification_dl_detail, mTotalCount, mCompleteCount);
                sendNormalNotification(this, title, detail, Constants.APP_UPDATE_DOWNLOAD_NOTIFICATION_ID, apkType);
            } else if (action == PARAM_VALUE_TASK_FINISH) {
                //完成下载任务之后，需要再次处理通知
                handler.removeCallbacksAndMessages(null);
                mCompleteCount++;
                String title = getString(R.string.notification_dl_title);
                String detail = getString(R.string.notification_dl_detail, mTotalCount, mCompleteCount);
                sendNormalNotification(this, title, detail, Constants.APP_UPDATE_DOWNLOAD_NOTIFICATION_ID, apkType);
                // Example: two adds and then one finish show total 2, complete 1. Fifteen seconds
                // later the check finds the second task still waiting or downloading and keeps the
                // notification.
                handler.postDelayed(this::stopForegroundIfNoTask, 15000L);
            } else if (action == PARAM_VALUE_TASK_PAUSE) {
                handler.removeCallbacksAndMessages(null);
                // A pause takes the task out of the total rather than counting it as complete.
                mTotalCount--;
                String title = getString(R.string.notification_dl_title);
                String detail = getString(R.string.notification_dl_detail, mTotalCount, mCompleteCount);
                sendNormalNotification(this, title, detail, Constants.APP_UPDATE_DOWNLOAD_NOTIFICATION_ID, apkType);
                handler.postDelayed(this::stopForegroundIfNoTask, 15000L);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void stopForegroundIfNoTask() {
        //如果还有等待或下载中的任务，此时不能停止通知
        List<AppDownLoadTask> waitDownloadList = AppDownloadTaskManager.getInstance(getApplicationContext()).getAllDownloadTaskByState(new AppDownLoadTask(), DownloadState.WAITING);
        if (null != waitDownloadList && !waitDownloadList.isEmpty()) {
            return;
        }
        List<AppDownLoadTask> downLoadingList = AppDownloadTaskManager.getInstance(getApplicationContext()).getAllDownloadTaskByState(new AppDownLoadTask(), DownloadState.DOWNLOADING);
        if (null != downLoadingList && !downLoadingList.isEmpty()) {
            return;
        }
        // stopForeground(true) also removes the notification, but the service itself keeps
        // running.
        stopForeground(true);
        // Resetting both counters makes the next batch of tasks count from zero.
        mTotalCount = 0;
        mCompleteCount = 0;
    }

    private void sendNormalNotification(final Context context, final String title, final String detail, final int notificationId, int apkType) {
        if (null == context) {
            return;
        }
        // 启动到主界面Intent
        Intent intent = new Intent(context, AppUpdateActivity.class);
        intent.putExtra(AppUpdateActivity.INTENT_PARAM_ENTER_TYPE, AppUpdateActivity.INTENT_PARAM_ENTER_TYPE_NOTIFICATION);
        // The apk type extra is attached only for new-phone-recommend tasks. Every other type
        // opens AppUpdateActivity with just the entry type.
        if (apkType == Constants.APK_TYPE_NEW_PHONE_RECOMMEND) {
            intent.putExtra(AppUpdateActivity.INTENT_PARAM_NOTIFICATION_APK_TYPE, apkType);
        }
        // The new-task flag is needed because the activity is started from a service context
        // rather than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 启动到主界面PendingIntent
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // 消息总管理，用于管理Notification
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nManager == null) {
            return;
        }

        Notification.Builder nb;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String channelId = Constants.APP_UPDATE_NOTIFICATION_CHANNEL_ID;
            final String channelName = Constants.APP_UPDATE_NOTIFICATION_CHANNEL_NAME;
            // Creating a channel that already exists does not change its importance, so calling
            // this on every update has no extra effect. Low importance and no vibration keep
            // progress updates quiet.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableVibration(false);
            nManager.createNotificationChannel(notificationChannel);
            nb = new Notification.Builder(context, channelId)
                    .setSmallIcon(android.R.drawable.ic_menu_upload)
                    .setContentIntent(contentIntent)
                    .setChannelId(channelId)
                    .setGroup(Constants.APP_UPDATE_NOTIFICATION_GROUP)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(detail);
        } else {
            nb = new Notification.Builder(context)
                    .setSmallIcon(android.R.drawable.ic_menu_upload)
                    .setContentIntent(contentIntent)
                    .setGroup(Constants.APP_UPDATE_NOTIFICATION_GROUP)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(detail);
        }
        // Reusing the same notification id makes each call update the single foreground
        // notification in place instead of posting a new one.
        startForeground(notificationId, nb.build());
    }
}
