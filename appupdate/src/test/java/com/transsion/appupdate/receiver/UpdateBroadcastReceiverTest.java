/*
 * Checks the handling of the INSTALL_ACTION_OS broadcast. The app installs each apk in the folder
 * that OSFileUtil.getParentFile names, leaves that folder empty and logs a track oie line naming
 * the installed package. It then broadcasts INSTALL_ACTION to the system-update package, passing
 * the SUCCESSVERSION extra through unchanged. The apk is fetched from the local UpdateServer, and
 * HostInstaller is registered as a shadow so the install can finish inside the test.
 */
package com.transsion.appupdate.receiver;

import static com.transsion.appupdate.host.AppStart.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.transsion.appupdate.host.HostInstaller;
import com.transsion.appupdate.host.HostJobs;
import com.transsion.appupdate.stubserver.UpdateServer;
import com.transsion.osupdate.util.OSFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostInstaller.class)
public class UpdateBroadcastReceiverTest {

    @Test
    public void installsEveryApkInTheOsUpdateFolderThenTellsTheSystemUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostJobs.setting("user_experience", 1);
        // mkdirs creates the folder if it is missing, because Files.copy fails when the target's
        // parent directory does not exist.
        File folder = new File(OSFileUtil.getParentFile(app));
        folder.mkdirs();
        UpdateServer server = UpdateServer.start();
        try (InputStream apk = new URL(UpdateServer.BASE_URL + "/files/apk/com.example.notes.apk").openStream()) {
            Files.copy(apk, new File(folder, "notes.apk").toPath());
        } finally {
            server.stop();
        }
        // A non-apk file also sits in the folder, and the later empty-folder check shows that it
        // is removed too.
        Files.write(new File(folder, "notes.txt").toPath(), "release notes".getBytes());

        app.sendBroadcast(new Intent("INSTALL_ACTION_OS").putExtra("SUCCESSVERSION", "OS 2.1"));
        // settleUntil keeps checking until the done broadcast has been sent and a package besides
        // the app itself is installed.
        assertTrue(settleUntil(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(sent -> "INSTALL_ACTION".equals(sent.getAction()))
                && app.getPackageManager().getInstalledPackages(0).size() > 1));
        Intent done = shadowOf(app).getBroadcastIntents().stream().filter(sent -> "INSTALL_ACTION".equals(sent.getAction())).findFirst().get();
        assertEquals("com.transsion.systemupdate", done.getPackage());
        assertEquals("OS 2.1", done.getStringExtra("SUCCESSVERSION"));
        // The installed notes package must report version code 3.
        assertEquals(3, app.getPackageManager().getPackageInfo("com.example.notes", 0).getLongVersionCode());
        assertEquals(0, folder.list().length);
        assertTrue(ShadowLog.getLogsForTag("Athena").stream().anyMatch(log -> log.msg.startsWith("track oie ")
                && log.msg.contains("com.example.notes")));
    }
}
