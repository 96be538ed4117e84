/*
 * Runs job 353 after a config sync sets the data-center report interval to 86400. It checks that
 * one data_report_phone_info tracking line names the app's own package and that one
 * data_report_phone_pkg line is logged per reported package. Of the four installed packages only
 * notes is reported besides the app itself, while the gms, keyboard and camera packages are left
 * out. The job must also reschedule itself at that interval in milliseconds.
 */
package com.transsion.appupdate.service;

import static com.transsion.appupdate.host.AppStart.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobScheduler;

import com.transsion.appupdate.host.HostJobs;
import com.transsion.appupdate.manager.ConfigInfoManager;
import com.transsion.appupdate.media.ConfigMedia;
import com.transsion.appupdate.stubserver.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DataCenterReportJobServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private UpdateServer server;

    @Before
    public void start() throws Exception {
        HostJobs.newProcess();
        server = UpdateServer.start();
        HostJobs.setting("user_experience", 1);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void reportsThePhoneAndItsPackagesButKeyboardsAndGoogleAtTheConfiguredInterval() throws Exception {
        for (String name : new String[]{"com.example.notes", "com.google.android.gms", "com.android.inputmethod.latin", "com.mediatek.camera"}) {
            HostJobs.installed(name, 1);
        }
        ConfigMedia.getInstance().syncData(null);
        assertTrue(settleUntil(() -> ConfigInfoManager.getInstance().getDataCenterReportInterval() == 86400));
        HostJobs.run(353);
        assertTrue(ShadowLog.getLogsForTag("Athena").stream().anyMatch(log -> log.msg.startsWith("track data_report_phone_info")
                && log.msg.contains("pkg=com.transsion.appupdate")));
        // The regex keeps only the value after pkg= up to the next comma or closing brace, so
        // "…pkg=com.example.notes, …" becomes com.example.notes. The names are then sorted to give
        // a stable string.
        String packages = ShadowLog.getLogsForTag("Athena").stream().filter(log -> log.msg.startsWith("track data_report_phone_pkg"))
                .map(log -> log.msg.replaceAll(".*pkg=([^,}]*).*", "$1")).sorted().collect(Collectors.joining(" "));
        assertEquals("com.example.notes com.transsion.appupdate", packages);
        // The 86400-second interval becomes 86,400,000 ms, which is one day.
        assertEquals(86400000, app.getSystemService(JobScheduler.class).getPendingJob(353).getMinLatencyMillis());
    }
}
