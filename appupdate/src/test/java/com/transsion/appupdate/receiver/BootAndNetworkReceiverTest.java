/*
 * Checks under Robolectric which jobs the app's receivers put on the JobScheduler. A
 * boot-completed broadcast must leave job 555 pending but not 357, and a later connectivity change
 * must add jobs 357 and 349.
 */
package com.transsion.appupdate.receiver;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootAndNetworkReceiverTest {

    @Test
    public void bootSchedulesTheUpdateJobAndANetworkChangeTheImageAndSilentJobs() {
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // Every job is cleared first, so any pending job found afterwards can only come from the
        // broadcasts below.
        scheduler.cancelAll();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcasts are delivered on the paused main looper, so it must be idled before the
        // scheduler is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(scheduler.getPendingJob(555));
        assertNull(scheduler.getPendingJob(357));

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(scheduler.getPendingJob(357));
        assertNotNull(scheduler.getPendingJob(349));
    }
}
