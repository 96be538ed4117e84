/*
 * Tests job 369, which NewPhoneRecommendManager.backgroundWork schedules. The first run, on the
 * default mobile network, stores two download tasks with apkType 5 and begins no download. After
 * the active network becomes wifi, a follow-up run downloads and installs both from the stored
 * tasks, with HostInstaller as the installer shadow.
 */
package com.transsion.appupdate.service;

import static com.transsion.appupdate.host.AppStart.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.transsion.appupdate.download.AppDownloadTaskManager;
import com.transsion.appupdate.download.task.AppDownLoadTask;
import com.transsion.appupdate.host.HostInstaller;
import com.transsion.appupdate.host.HostJobs;
import com.transsion.appupdate.stubserver.UpdateServer;
import com.transsion.newphonerecommend.NewPhoneRecommendManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostInstaller.class)
public class NewPhoneRecommendJobServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private UpdateServer server;

    @Before
    public void start() throws Exception {
        HostJobs.newProcess();
        server = UpdateServer.start();
        HostJobs.storage();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void storesTheRecommendationsAndInstallsThemOnWifiOnly() throws Exception {
        NewPhoneRecommendManager.backgroundWork();
        // backgroundWork schedules job 369 asynchronously, so the test waits until it is pending.
        assertTrue(settleUntil(() -> app.getSystemService(JobScheduler.class).getPendingJob(369) != null));
        HostJobs.run(369); // on mobile data
        assertTrue(settleUntil(() -> ShadowLog.getLogsForTag("TMS_UPDATE").stream().anyMatch(log -> log.msg.startsWith("开始下载, list"))));
        // apkType 5 picks the recommended tasks out of whatever else is in the store.
        assertEquals(2, AppDownloadTaskManager.getInstance(app).getAllDownloadTask(AppDownLoadTask.obtain()).stream()
                .filter(task -> task.apkType == 5).count());
        assertFalse(ShadowLog.getLogsForTag("NewPhoneRecommend").stream().anyMatch(log -> log.msg.startsWith("download begin")));

        // Builds a connected TYPE_WIFI network info and makes it the active network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        HostJobs.run(369); // the follow-up run, which carries no list
        // Two install end lines with success=true are expected, one per stored task. Weather must
        // then be installed at version code 12.
        assertTrue(settleUntil(() -> ShadowLog.getLogsForTag("NewPhoneRecommend").stream()
                .filter(log -> log.msg.startsWith("install end") && log.msg.endsWith("success=true")).count() == 2));
        assertEquals(12, app.getPackageManager().getPackageInfo("com.example.weather", 0).getLongVersionCode());
    }
}
