/*
 * Tests the hourly job 555 against the local UpdateServer. A run syncs server data into download
 * tasks, logs tms_active tracking, may post the update reminder as notification 11, and
 * reschedules itself as a persisted job with a 3,600,000 ms (one hour) delay. Low storage, or a
 * service start less than a minute earlier, skips the work but not the reschedule. A new day
 * removes the apps whose creative has ended, together with their download tasks.
 */
package com.transsion.appupdate.service;

import static com.transsion.appupdate.host.AppStart.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;

import com.transsion.appupdate.database.DBManager;
import com.transsion.appupdate.download.AppDownloadTaskManager;
import com.transsion.appupdate.download.task.AppDownLoadTask;
import com.transsion.appupdate.host.HostJobs;
import com.transsion.appupdate.stubserver.UpdateServer;
import com.transsion.common.bean.AppDetailInfo;
import com.transsion.commonlib.util.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateJobServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private UpdateServer server;

    @Before
    public void start() throws Exception {
        HostJobs.newProcess();
        server = UpdateServer.start();
        HostJobs.storage();
        HostJobs.setting("user_experience", 1);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void hourlyRunSyncsTracksRemindsOfUpdatesAndReschedules() throws Exception {
        HostJobs.installed("com.example.notes", 2);
        // With LAST_ENTER_APP_UPDATE_TIME set to now, the first run must not remind. The key is
        // later moved back 1 hour, which still gives no reminder, and then 25 hours (90,000,000
        // ms), which gives one.
        SpUtil.getSP().putLong("LAST_ENTER_APP_UPDATE_TIME", System.currentTimeMillis());

        assertTrue(HostJobs.run(555));
        assertTrue(settleUntil(() -> tasks() == 3));
        assertTrue(ShadowLog.getLogsForTag("Athena").stream().anyMatch(log -> log.msg.startsWith("track tms_active")));
        JobInfo next = app.getSystemService(JobScheduler.class).getPendingJob(555);
        assertEquals(3600000, next.getMinLatencyMillis());
        assertTrue(next.isPersisted());

        SpUtil.getSP().putLong("LAST_ENTER_APP_UPDATE_TIME", System.currentTimeMillis() - 60 * 60 * 1000L);
        HostJobs.run(555);
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(11));
        SpUtil.getSP().putLong("LAST_ENTER_APP_UPDATE_TIME", System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        HostJobs.run(555);
        Notification reminder = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(11);
        // The reminder title counts the one app ready to update.
        assertEquals("1 apps are ready to update", reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void lowStorageOrTheServiceRunUnderAMinuteAgoSkipsTheWorkButNotTheNextRun() throws Exception {
        // The root filesystem gets 100 blocks with only 4 free and available. The run must skip
        // syncMedia but still reschedule itself one hour ahead.
        ShadowStatFs.registerStats("/", 100, 4, 4);
        HostJobs.run(555);
        assertFalse(ShadowLog.getLogsForTag("TMS_APP").stream().anyMatch(log -> log.msg.contains("syncMedia")));
        assertEquals(3600000, app.getSystemService(JobScheduler.class).getPendingJob(555).getMinLatencyMillis());

        // Storage is restored and the started service runs its syncMedia. The job run that follows
        // inside the minute logs UpdateJob terminate instead of doing the work.
        HostJobs.storage();
        HostJobs.services(); // the AppUpdateService the start asked for
        assertTrue(ShadowLog.getLogsForTag("TMS_APP").stream().anyMatch(log -> log.msg.contains("UpdateService: syncMedia")));
        HostJobs.run(555);
        assertTrue(ShadowLog.getLogsForTag("TMS_APP").stream().anyMatch(log -> log.msg.startsWith("UpdateJob terminate")));
    }

    @Test
    public void aNewDayRemovesTheAppsWhoseCreativeEndedWithTheirTasks() throws Exception {
        shadowOf(app).clearStartedServices(); // the service run at the start would stop the job's work for a minute
        HostJobs.run(555);
        // The first run must leave two tasks and a stored detail row for app 104.
        assertTrue(settleUntil(() -> tasks() == 2 && DBManager.getInstance().getAppDetailInfobyAppId("104") != null));
        AppDetailInfo music = DBManager.getInstance().getAppDetailInfobyAppId("104");
        // Re-saving app 104 with a timestamp one second in the past marks its creative as ended.
        // The next run alone still leaves both tasks in place.
        DBManager.getInstance().saveOrUpdateAppDetailList(List.of(music), System.currentTimeMillis() - 1000);
        HostJobs.run(555);
        HostJobs.services();
        assertEquals(2, tasks());
        // An old day stored under FREQUENCY_RESETstormui_same_day sends the next run down the
        // new-day path. That path drops app 104's task (2 tasks become 1) and its detail row.
        SpUtil.getSP().putString("FREQUENCY_RESETstormui_same_day", "2018-10-01");
        HostJobs.run(555);
        HostJobs.services();
        assertTrue(settleUntil(() -> tasks() == 1));
        assertNull(DBManager.getInstance().getAppDetailInfobyAppId("104"));
    }

    /**
     * Counts every stored AppDownLoadTask download task.
     */
    private int tasks() {
        return AppDownloadTaskManager.getInstance(app).getAllDownloadTask(AppDownLoadTask.obtain()).size();
    }
}
