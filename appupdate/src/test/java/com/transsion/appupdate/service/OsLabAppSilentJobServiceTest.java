/*
 * Tests OsLabAppSilentJobService, which downloads and silently installs lab features stored as
 * OsLabAppSilentDownLoadTask rows. A lab sync schedules ENFORCE_JOB_ID 15,000 ms out. A run then
 * installs nightlight at version 4, clears its task and reschedules 1,800,000 ms (30 minutes) out.
 * A feature already installed is skipped, and with no network the task stays INITIAL while the job
 * is set an hour out. Each run is made by building the service with Robolectric and calling
 * onStartJob(null) directly.
 */
package com.transsion.appupdate.service;

import static com.transsion.appupdate.host.AppStart.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import com.transsion.appupdate.download.CoreDownloadTaskManager;
import com.transsion.appupdate.download.DownloadState;
import com.transsion.appupdate.download.task.OsLabAppSilentDownLoadTask;
import com.transsion.appupdate.host.HostInstaller;
import com.transsion.appupdate.manager.ConfigInfoManager;
import com.transsion.appupdate.media.ConfigMedia;
import com.transsion.appupdate.media.OsLabAppUpdateMedia;
import com.transsion.appupdate.stubserver.UpdateServer;
import com.transsion.appupdate.utils.PackageUtil;
import com.transsion.commonlib.util.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostInstaller.class)
public class OsLabAppSilentJobServiceTest {

    private static final String NIGHTLIGHT = "com.example.lab.nightlight";
    private final Application app = RuntimeEnvironment.getApplication();
    private final JobScheduler jobs = app.getSystemService(JobScheduler.class);
    private final CoreDownloadTaskManager tasks = CoreDownloadTaskManager.getInstance(app);
    private UpdateServer server;

    @Before
    public void start() {
        server = UpdateServer.start();
        // The root filesystem gets 2,097,152 blocks with 1,048,576 free and available, which is
        // half the disk.
        ShadowStatFs.registerStats("/", 2 * 1024 * 1024, 1024 * 1024, 1024 * 1024);
        // Every stored lab silent task is deleted first, so each test sees only the tasks it
        // creates.
        for (OsLabAppSilentDownLoadTask task : tasks.getAllTask(OsLabAppSilentDownLoadTask.obtain())) tasks.deleteDownload(task);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theLabSyncSchedulesTheJobThatInstallsTheSilentFeature() throws Exception {
        ConfigMedia.getInstance().syncData(null); // the server's config names the networks downloads may use
        assertTrue(settleUntil(() -> ConfigInfoManager.getInstance().getNetwork() != null));
        // A last lab update time of 0 places the previous sync as far back as possible before
        // syncData runs.
        SpUtil.getSP().putLong("OS_LAB_APP_UPDATE_LAST_TIME", 0L);
        OsLabAppUpdateMedia.getInstance().syncData(null);
        assertTrue(settleUntil(() -> jobs.getPendingJob(OsLabAppSilentJobService.ENFORCE_JOB_ID) != null));
        assertEquals(15000, jobs.getPendingJob(OsLabAppSilentJobService.ENFORCE_JOB_ID).getMinLatencyMillis());

        // Calling onStartJob on a freshly created instance runs the job directly rather than
        // through the scheduler.
        Robolectric.buildService(OsLabAppSilentJobService.class).create().get().onStartJob(null);
        assertTrue(settleUntil(() -> PackageUtil.getPackageInfo(app, NIGHTLIGHT) != null));
        assertEquals(4, PackageUtil.getPackageInfo(app, NIGHTLIGHT).versionCode);
        // After the install the task row is removed and the job is set 30 minutes out.
        assertTrue(settleUntil(() -> tasks.getAllTask(OsLabAppSilentDownLoadTask.obtain()).isEmpty()));
        assertEquals(30 * 60 * 1000, jobs.getPendingJob(OsLabAppSilentJobService.ENFORCE_JOB_ID).getMinLatencyMillis());
    }

    @Test
    public void aFeatureInstalledAtItsVersionIsSkippedAndWithoutNetworkTheJobTriesAgainInAnHour() throws Exception {
        // One INITIAL task for nightlight plus a package already installed at version code 4 must
        // make the job log an empty silent list.
        tasks.insertDownload(new OsLabAppSilentDownLoadTask(UpdateServer.BASE_URL + "/files/apk/" + NIGHTLIGHT + ".apk", "", 0,
                app.getFilesDir() + "/nightlight.apk", DownloadState.INITIAL, NIGHTLIGHT, true, 202, "0.4", 4, 3));
        PackageInfo installed = new PackageInfo();
        installed.packageName = NIGHTLIGHT;
        installed.versionCode = 4;
        shadowOf(app.getPackageManager()).installPackage(installed);
        Robolectric.buildService(OsLabAppSilentJobService.class).create().get().onStartJob(null);
        assertTrue(settleUntil(() -> ShadowLog.getLogsForTag("TMS_UPDATE").stream().anyMatch(log -> log.msg.endsWith("need silent apps ：[]"))));

        // Removing the package makes the task needed again. With no active network the job cannot
        // download, so the task stays INITIAL and the job is rescheduled 3,600,000 ms (one hour)
        // out.
        shadowOf(app.getPackageManager()).removePackage(NIGHTLIGHT);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Robolectric.buildService(OsLabAppSilentJobService.class).create().get().onStartJob(null);
        assertTrue(settleUntil(() -> jobs.getPendingJob(OsLabAppSilentJobService.ENFORCE_JOB_ID).getMinLatencyMillis() == 60 * 60 * 1000));
        assertEquals(DownloadState.INITIAL, tasks.getAllTask(OsLabAppSilentDownLoadTask.obtain()).get(0).downloadState);
    }
}
