/*
 * Drives the screen receivers with screen-on, user-present and screen-off broadcasts and reads
 * notification 12 to check the privacy-policy reminder rules. No reminder is posted before the
 * oobe_has_run setting is 1, one is posted once it is set, none is posted within five days of the
 * last reminder, and none once the user_experience setting is 1.
 */
package com.transsion.appupdate.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.transsion.appupdate.host.HostJobs;
import com.transsion.commonlib.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PresenterReceiverAdapterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    @Test
    public void theScreenComingOnRemindsOfThePrivacyPolicyOnceInFiveDaysAfterSetupUntilAgreed() {
        // The oobe_has_run setting is not yet set, so even a screen-on broadcast must post
        // nothing.
        screen(Intent.ACTION_SCREEN_ON);
        assertNull(shadowOf(notifications).getNotification(12));

        HostJobs.setting("oobe_has_run", 1);
        screen(Intent.ACTION_USER_PRESENT);
        Notification reminder = shadowOf(notifications).getNotification(12);
        assertEquals("Agree to the privacy policy to get app updates. Tap to read it.",
                reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        notifications.cancelAll();
        // A stored reminder time 4 days back (345,600,000 ms) is still inside the five-day gap, so
        // screen off must post nothing.
        SpUtil.getSP().putLong("APP_UPDATE_LAST_INVITE_NOTICE_TIME", System.currentTimeMillis() - 4 * 24 * 60 * 60 * 1000L);
        screen(Intent.ACTION_SCREEN_OFF);
        assertNull(shadowOf(notifications).getNotification(12));
        // Five days back (432,000,000 ms) clears the gap, so the null result after user_experience
        // becomes 1 shows that this setting alone stops the reminder.
        SpUtil.getSP().putLong("APP_UPDATE_LAST_INVITE_NOTICE_TIME", System.currentTimeMillis() - 5 * 24 * 60 * 60 * 1000L);
        HostJobs.setting("user_experience", 1);
        screen(Intent.ACTION_SCREEN_ON);
        assertNull(shadowOf(notifications).getNotification(12));
    }

    /**
     * Sends one screen broadcast and idles the main looper, so the receiver has finished before
     * the caller asserts.
     */
    private void screen(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
