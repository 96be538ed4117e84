package com.transsion.appupdate.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.transsion.appupdate.ui.main.AppUpdateActivity;

public class NotifyUtils {

    public static void sendNormalNotification(Context context, String title, String text, int id) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, AppUpdateActivity.class);
        intent.putExtra(AppUpdateActivity.INTENT_PARAM_ENTER_TYPE, AppUpdateActivity.INTENT_PARAM_ENTER_TYPE_NOTIFICATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntentNotification(context, title, text, id, intent);
    }

    /**
     * Request code 0 is used on every call, so an existing PendingIntent for an equal intent
     * (extras are ignored in that comparison) is reused, and its extras are replaced.
     */
    public static void sendIntentNotification(Context context, String title, String text, int id, Intent intent) {
        if (context == null) {
            return;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = Constants.APP_UPDATE_NOTIFICATION_CHANNEL_ID;
            String channelName = Constants.APP_UPDATE_NOTIFICATION_CHANNEL_NAME;
            // Recreating an existing channel with the same id does not change its importance. Low
            // importance, with vibration turned off.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            channel.enableVibration(false);
            nm.createNotificationChannel(channel);
            builder = new Notification.Builder(context, channelId)
                    .setSmallIcon(android.R.drawable.ic_menu_upload)
                    .setContentIntent(pendingIntent)
                    .setChannelId(channelId)
                    .setGroup(Constants.APP_UPDATE_NOTIFICATION_GROUP)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(text);
        } else {
            builder = new Notification.Builder(context)
                    .setSmallIcon(android.R.drawable.ic_menu_upload)
                    .setContentIntent(pendingIntent)
                    .setGroup(Constants.APP_UPDATE_NOTIFICATION_GROUP)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(text);
        }

        // Posting with an id already in use replaces that notification.
        nm.notify(id, builder.build());
    }

    /**
     * Same as sendNormalNotification, except that the expanded view shows the full text.
     */
    public static void sendBigTextNotification(Context context, String title, String text, int id) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, AppUpdateActivity.class);
        intent.putExtra(AppUpdateActivity.INTENT_PARAM_ENTER_TYPE, AppUpdateActivity.INTENT_PARAM_ENTER_TYPE_NOTIFICATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = Constants.APP_UPDATE_NOTIFICATION_CHANNEL_ID;
            String channelName = Constants.APP_UPDATE_NOTIFICATION_CHANNEL_NAME;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            channel.enableVibration(false);
            nm.createNotificationChannel(channel);
            builder = new Notification.Builder(context, channelId)
                    .setSmallIcon(android.R.drawable.ic_menu_upload)
                    .setContentIntent(pendingIntent)
                    .setChannelId(channelId)
                    .setGroup(Constants.APP_UPDATE_NOTIFICATION_GROUP)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setStyle(new Notification.BigTextStyle().bigText(text));
        } else {
            builder = new Notification.Builder(context)
                    .setSmallIcon(android.R.drawable.ic_menu_upload)
                    .setContentIntent(pendingIntent)
                    .setGroup(Constants.APP_UPDATE_NOTIFICATION_GROUP)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setStyle(new Notification.BigTextStyle().bigText(text));
        }

        nm.notify(id, builder.build());
    }

    /**
     * Does nothing when the context or the notification manager is null.
     */
    public static void cancelNotification(Context context, int id) {
        if (context == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        nm.cancel(id);
    }
}
