/*
 * Tests two reactions of the app to system events through Robolectric. A settings change turns
 * reporting on, which shows as a log line. A package install starts a scan activity, but only once
 * the scanner package at version 51 is installed.
 */
package com.transsion.appupdate.multiprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.os.Looper;

import com.transsion.appupdate.host.HostJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppAdapterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theUserExperienceSettingTurnsReportingOn() {
        // Checks first that the log line is absent, so the later match comes from the setting.
        assertFalse(ShadowLog.getLogsForTag("Athena").stream().anyMatch(log -> log.msg.equals("enable true")));
        HostJobs.setting("user_experience", 1);
        // Idling the main looper runs the settings callback before the logs are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("Athena").stream().anyMatch(log -> log.msg.equals("enable true")));
    }

    @Test
    public void aNewPackageIsScannedWhenAScannerOfVersion51IsInstalled() {
        added("com.example.notes");
        // Without the scanner installed, adding a package starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        HostJobs.installed("com.clover.secscanner", 51);
        added("com.example.notes");
        Intent scan = shadowOf(app).getNextStartedActivity();
        assertEquals("com.clover.secscanner.ScanActivity", scan.getComponent().getClassName());
        assertEquals("pkg://com.example.notes", scan.getDataString());
    }

    /**
     * Reports a package as added through the LauncherApps shadow, then idles the main looper so
     * the callback posted there runs before the caller checks started activities.
     */
    private void added(String name) {
        shadowOf(app.getSystemService(LauncherApps.class)).notifyPackageAdded(name);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
