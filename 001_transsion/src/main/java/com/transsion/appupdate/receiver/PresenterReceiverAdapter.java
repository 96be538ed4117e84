package com.transsion.appupdate.receiver;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.transsion.appupdate.R;
import com.transsion.appupdate.utils.NotifyUtils;
import com.transsion.appupdate.utils.PrivacyPolicyUtil;
import com.transsion.common.bean.ConfigInfo;
import com.transsion.common.log.CS;
import com.transsion.commonlib.util.SpUtil;
import com.transsion.json.Tson;

/**
 * Not a BroadcastReceiver itself; the static onReceive handles screen on, screen off and user
 * present intents.
 */
public class PresenterReceiverAdapter {

    public static void onReceive(Context context, Intent intent) {
        if (intent != null && (TextUtils.equals(Intent.ACTION_SCREEN_ON,intent.getAction())
                || TextUtils.equals(Intent.ACTION_SCREEN_OFF,intent.getAction())
                || TextUtils.equals(Intent.ACTION_USER_PRESENT,intent.getAction()))) {
            if (context == null)
                return;
            // Nothing happens until this setting reads exactly 1; a missing setting gives -1 and
            // also returns.
            int oobeHasRun = Settings.System.getInt(context.getContentResolver(), "oobe_has_run", -1);
            if (oobeHasRun != 1)
                return;
            // Only users who have not agreed get the reminder.
            if (!PrivacyPolicyUtil.isUserPrivacyPolicyAgreed()) {
                // A zero default means the first check passes the interval test at once.
                long lastNoticeTime = SpUtil.getSP().getLong("APP_UPDATE_LAST_INVITE_NOTICE_TIME", 0L);
                long period = System.currentTimeMillis() - lastNoticeTime;
                CS.log.d("TMS_APP", "privacy policy notice period = " + period);
                String configInfoJson = SpUtil.getSP().getString("APP_CONFIG_INFO", "null");
                ConfigInfo configInfo = Tson.fromJson(configInfoJson,ConfigInfo.class);
                // Five days in milliseconds: 5 * 24 * 60 * 60 * 1000 = 432,000,000. A positive
                // configured interval replaces it, e.g. 3 days gives 259,200,000.
                long configPeriod = 5 * 24 * 60 * 60 * 1000L;
                if (configInfo != null && configInfo.getPrivacyPolicyInterval() > 0)
                    configPeriod = configInfo.getPrivacyPolicyInterval() * 24 * 60 * 60 * 1000L;
                if (period >= configPeriod) {
                    sendInviteNotification(context);
                    // Saved after sending, so the next notice waits a full interval.
                    SpUtil.getSP().putLong("APP_UPDATE_LAST_INVITE_NOTICE_TIME", System.currentTimeMillis());
                }
            }
        }
    }

    private static void sendInviteNotification(Context context) {
        if (context == null)
            return;
        String title = context.getString(R.string.app_name);
        String notificationContent = context.getString(R.string.notification_privacy_policy_content);
        NotifyUtils.sendBigTextNotification(context, title, notificationContent, 12);
    }
}
