/*
 * Tests the silent-install job 349 against the local UpdateServer, with HostInstaller as the
 * installer shadow. Setup syncs the config until ConfigInfoManager reports check step 5, then
 * syncs the app list, which must schedule job 349. The tests cover a finished install with its
 * 30-minute reschedule, a one-hour retry without network, skipping an app already at the stored
 * version, and starting no download on a network the config does not allow.
 */
package com.transsion.appupdate.service;

import static com.transsion.appupdate.host.AppStart.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.net.ConnectivityManager;

import com.transsion.appupdate.host.HostInstaller;
import com.transsion.appupdate.host.HostJobs;
import com.transsion.appupdate.manager.ConfigInfoManager;
import com.transsion.appupdate.media.AppUpdateMedia;
import com.transsion.appupdate.media.ConfigMedia;
import com.transsion.appupdate.stubserver.UpdateServer;
import com.transsion.commonlib.util.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostInstaller.class)
public class AppSilentJobServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private UpdateServer server;

    @Before
    public void syncApps() throws Exception {
        HostJobs.newProcess();
        server = UpdateServer.start();
        HostJobs.storage();
        HostJobs.setting("user_experience", 1);
        ConfigMedia.getInstance().syncData(null);
        // The app sync starts only after the config sync has reached check step 5. Setup then
        // waits for job 349, so every test begins with it pending.
        assertTrue(settleUntil(() -> ConfigInfoManager.getInstance().getCheckStep() == 5));
        AppUpdateMedia.getInstance().syncData(null);
        assertTrue(settleUntil(() -> scheduler().getPendingJob(349) != null));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void installsTheSilentAppTheSyncStored() throws Exception {
        // A status=2 tracking line for compass plus its installed version 7 show that both the
        // download and the install happened. The job is then rescheduled with a 1,800,000 ms (30
        // minute) delay.
        assertTrue(HostJobs.run(349));
        assertTrue(settleUntil(() -> ShadowLog.getLogsForTag("Athena").stream().anyMatch(log -> log.msg.startsWith("track app_download_status")
                && log.msg.contains("app_pkg=com.example.compass") && log.msg.contains("status=2"))));
        assertEquals(7, installedVersion("com.example.compass"));
        assertEquals(1800000, scheduler().getPendingJob(349).getMinLatencyMillis());
    }

    @Test
    public void skipsAnAppInstalledSinceAndRetriesInAnHourWithoutNetwork() throws Exception {
        // With no active network the run cannot download, so job 349 is rescheduled with a
        // 3,600,000 ms minimum latency and a 3,660,000 ms deadline, which is one hour plus one
        // minute.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        HostJobs.run(349);
        assertTrue(settleUntil(() -> scheduler().getPendingJob(349) != null && scheduler().getPendingJob(349).getMinLatencyMillis() == 3600000));
        assertEquals(3660000, scheduler().getPendingJob(349).getMaxExecutionDelayMillis());

        // Once compass is installed at version 7, the job finds nothing to install, logs an empty
        // list and tracks no download status.
        HostJobs.installed("com.example.compass", 7);
        HostJobs.run(349);
        assertTrue(settleUntil(() -> ShadowLog.getLogsForTag("TMS_UPDATE").stream().anyMatch(log -> log.msg.endsWith("need silent apps ：[]"))));
        assertFalse(ShadowLog.getLogsForTag("Athena").stream().anyMatch(log -> log.msg.startsWith("track app_download_status")));
    }
    @Test
    public void startsNoDownloadOnANetworkTheConfigDoesNotAllow() throws Exception {
        // The stored config allows only wifi, and updateConfigInfo reloads it so the run sees it.
        // The test device's default active network is not wifi.
        SpUtil.getSP().putString("APP_CONFIG_INFO", "{\"network\":\"wifi\"}");
        ConfigInfoManager.getInstance().updateConfigInfo();
        HostJobs.run(349);
        // There is no positive event to wait for, so background work is given 2000 ms before the
        // test checks that the forced-upgrade log line never appeared and compass is absent.
        long end = System.currentTimeMillis() + 2000;
        settleUntil(() -> System.currentTimeMillis() > end);
        assertFalse(ShadowLog.getLogsForTag("TMS_UPDATE").stream().anyMatch(log -> log.msg.equals("开始强制升级")));
        assertEquals(0, installedVersion("com.example.compass"));
    }

    private JobScheduler scheduler() {
        return app.getSystemService(JobScheduler.class);
    }

    /**
     * Returns the installed version code, or 0 when getPackageInfo throws because the package is
     * not installed.
     */
    private long installedVersion(String name) {
        try {
            return app.getPackageManager().getPackageInfo(name, 0).getLongVersionCode();
        } catch (Exception notInstalled) {
            return 0;
        }
    }
}
