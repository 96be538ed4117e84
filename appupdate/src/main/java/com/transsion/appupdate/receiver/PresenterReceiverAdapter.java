/*
 * Reacts to screen on, screen off and unlock broadcasts, but only once initial device setup has
 * finished. While the privacy policy is not yet agreed, it posts a reminder notification at most
 * once per configured number of days. When the OS update flag is set, it also asks
 * AppUpdateJobService to start the OS download service. register installs a runtime receiver that
 * forwards each broadcast to the static onReceive, and the last reminder time is kept in shared
 * preferences so the throttle carries across runs.
 */
package com.transsion.appupdate.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.transsion.appupdate.R;
import com.transsion.appupdate.service.AppUpdateJobService;
import com.transsion.appupdate.utils.Constants;
import com.transsion.appupdate.utils.NotifyUtils;
import com.transsion.appupdate.utils.PrivacyPolicyUtil;
import com.transsion.common.bean.ConfigInfo;
import com.transsion.common.log.CS;
import com.transsion.commonlib.config.CSLib;
import com.transsion.commonlib.util.SpUtil;
import com.transsion.json.Tson;

public class PresenterReceiverAdapter {

    /**
     * Hands screen on, screen off and user present to onReceive.
     */
    public static void register(Context context) {
        // The anonymous receiver holds no state; all logic sits in the public static onReceive,
        // which other callers can also invoke with their own intent.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PresenterReceiverAdapter.onReceive(context, intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // The overload taking RECEIVER_NOT_EXPORTED exists only from API 33 (TIRAMISU), so older
        // releases use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void onReceive(Context context, Intent intent) {
        // A null intent or any action other than the three registered ones is ignored.
        if (intent != null && (TextUtils.equals(Intent.ACTION_SCREEN_ON, intent.getAction())
                || TextUtils.equals(Intent.ACTION_SCREEN_OFF, intent.getAction())
                || TextUtils.equals(Intent.ACTION_USER_PRESENT, intent.getAction()))) {
            if (context == null)
                return;

            // An absent setting reads as -1, and any value other than the finished constant
            // returns early.
            int oobeState = Settings.System.getInt(context.getContentResolver(), Constants.SETTING_KEY_OOBE_HAS_RUN, -1);
            if (oobeState != Constants.SETTING_VALUE_OOBE_RUN_FINISHED)
                return;

            if (!PrivacyPolicyUtil.isUserPrivacyPolicyAgreed()) {
                // With no stored time the default 0 makes period the full epoch time, so the first
                // eligible broadcast sends the reminder at once.
                long lastInviteNoticeTime = SpUtil.getSP().getLong("APP_UPDATE_LAST_INVITE_NOTICE_TIME", 0L);
                long period = System.currentTimeMillis() - lastInviteNoticeTime;
                CS.log.d("TMS_APP", "privacy policy notice period = " + period);
                long interval = Constants.PRIVACY_POLICY_DEFAULT_NOTICE_DAYS * 24 * 60 * 60 * 1000L; //默认间隔时间5天
                String configStr = SpUtil.getSP().getString("APP_CONFIG_INFO", "null");
                ConfigInfo configInfo = Tson.fromJson(configStr, ConfigInfo.class);
                // A positive interval in days from the stored config overrides the default; for
                // example 3 days gives 3 * 86,400,000 = 259,200,000 ms. A null parse result or a
                // zero or negative value keeps the default.
                if (configInfo != null && configInfo.getPrivacyPolicyInterval() > 0) {
                    interval = configInfo.getPrivacyPolicyInterval() * 24 * 60 * 60 * 1000L;
                }
                if (period >= interval) {
                    sendInviteNotification(context);
                    // The timestamp is written after sending, so the next reminder waits a full
                    // interval from this moment.
                    SpUtil.getSP().putLong("APP_UPDATE_LAST_INVITE_NOTICE_TIME", System.currentTimeMillis());
                }
            }

            // This runs whether or not the privacy policy was agreed.
            if (CSLib.OS_UPDATE) {
                CS.log.v("TMS_OS_UPDATE", "PresenterReceiver");
                AppUpdateJobService.startOSDownLoadService(context);
            }
        }
    }

    /**
     * The title is the app name, the body is the privacy policy text, and a fixed notification ID
     * is used.
     */
    private static void sendInviteNotification(Context context) {
        if (context == null)
            return;

        String title = context.getString(R.string.app_name);
        String content = context.getString(R.string.notification_privacy_policy_content);
        NotifyUtils.sendBigTextNotification(context, title, content, Constants.APP_UPDATE_GDPR_NOTIFICATION_ID);
    }

}
