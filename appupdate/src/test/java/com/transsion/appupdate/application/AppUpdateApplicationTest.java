/*
 * Checks two things about the app's start under Robolectric. First, that the application scheduled
 * jobs with ids 555, 345 and 353. Second, that a tracked sync event is logged under the Athena tag
 * only after the user accepts the consent dialog that AppUpdateActivity shows.
 */
package com.transsion.appupdate.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;

import com.transsion.appupdate.Tracker;
import com.transsion.appupdate.reportBean.SyncAction;
import com.transsion.appupdate.ui.main.AppUpdateActivity;
import com.transsion.appupdate.utils.PrivacyPolicyUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateApplicationTest {

    @Test
    public void startSchedulesTheUpdateTrackerAndReportJobs() {
        // Read straight after the test application starts, so these pending jobs come from the
        // application's own startup.
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        Set<Integer> ids = new TreeSet<>();
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            ids.add(job.getId());
        }
        // containsAll allows other pending jobs as well; on failure the message prints the sorted
        // ids found.
        assertTrue(ids.toString(), ids.containsAll(Set.of(555, 345, 353)));
    }

    @Test
    public void eventsReachAnalyticsWithTheirFieldsOnlyAfterConsent() {
        Tracker.track(Tracker.TID.TMS_SYNC, new SyncAction(2, -1).getBundle());
        // Before consent, the same event must leave no trace in the log.
        assertFalse(logged("track sync tid=10190002"));

        Robolectric.buildActivity(AppUpdateActivity.class).setup();
        // Idles the main looper so the activity's posted work has shown the consent dialog before
        // it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles again so the click's handling has run before consent is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrivacyPolicyUtil.isUserPrivacyPolicyAgreed());

        Tracker.track(Tracker.TID.TMS_SYNC, new SyncAction(2, -1).getBundle());
        assertTrue(logged("track sync tid=10190002"));
        // The bundle's fields, type 2 and result -1 from SyncAction(2, -1), must appear in the
        // logged text.
        assertTrue(logged("type=2"));
        assertTrue(logged("result=-1"));
    }

    private static boolean logged(String text) {
        // Matches the text as a substring of any message logged under the Athena tag.
        return ShadowLog.getLogsForTag("Athena").stream().anyMatch(log -> log.msg.contains(text));
    }
}
