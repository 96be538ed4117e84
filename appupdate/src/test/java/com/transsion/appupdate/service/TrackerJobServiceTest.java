/*
 * Runs job 345 against a stub update server and checks what it reports through log lines tagged
 * "Athena". Setup starts from a fresh host process with storage ready and the "user_experience"
 * setting at 1, then runs job 555. It waits for two download tasks and a loaded cached creative
 * index, so job 345 always starts from the same data. The single test runs job 345 twice in a row.
 * The first run must log the creative and task states and reschedule the job an hour out; the
 * second must log no new creative states.
 */
package com.transsion.appupdate.service;

import static com.transsion.appupdate.host.AppStart.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobScheduler;

import com.transsion.appupdate.database.DBManager;
import com.transsion.appupdate.download.AppDownloadTaskManager;
import com.transsion.appupdate.download.task.AppDownLoadTask;
import com.transsion.appupdate.host.HostJobs;
import com.transsion.appupdate.stubserver.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TrackerJobServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private UpdateServer server;

    @Before
    public void start() throws Exception {
        HostJobs.newProcess();
        server = UpdateServer.start();
        HostJobs.storage();
        HostJobs.setting("user_experience", 1);
        HostJobs.run(555);
        // The wait fixes the test's starting point: two download tasks and a non-null cached
        // creative index. Without it, the number of cid_state events logged by job 345 would
        // depend on how far job 555 had got.
        settleUntil(() -> AppDownloadTaskManager.getInstance(app).getAllDownloadTask(AppDownLoadTask.obtain()).size() == 2
                && DBManager.getInstance().getAllCachedCreativeIndex() != null);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void reportsCreativeAndTaskStatesOncePerIntervalAndRunsHourlyAtLeast() throws Exception {
        HostJobs.run(345);
        // ShadowLog keeps every line logged during the test, so this is a running total; after the
        // first run it is 2.
        assertEquals(2, events("track cid_state"));
        assertTrue(ShadowLog.getLogsForTag("Athena").stream().anyMatch(log -> log.msg.startsWith("track app_task_status")
                && log.msg.contains("app_pkg=com.example.weather") && log.msg.contains("state=INITIAL")));
        // the server asks for 180 s; outside test mode the job waits an hour at least
        assertEquals(3600000, app.getSystemService(JobScheduler.class).getPendingJob(345).getMinLatencyMillis());

        // Running again at once must leave the total at 2, which shows the job logs creative
        // states no more than once per interval.
        HostJobs.run(345);
        assertEquals(2, events("track cid_state"));
    }

    /**
     * Counts every Athena line so far that starts with prefix, so callers compare running totals
     * rather than per-run counts.
     */
    private static long events(String prefix) {
        return ShadowLog.getLogsForTag("Athena").stream().filter(log -> log.msg.startsWith(prefix)).count();
    }
}
