/*
 * Plays the system package installer for a Robolectric install session. openWrite hands the app a
 * temp file to stream the APK into. commit later parses that file, adds the package to the shadow
 * package manager and launcher apps, and reports the outcome to the session's status receiver.
 * openWrite must come before commit, since commit installs whatever file the last openWrite
 * created. The result always arrives on a separate thread, after commit has returned.
 */
package com.transsion.appupdate.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.shadows.ShadowPackageParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The phone's package installer, which Robolectric leaves out: a committed session's APK is added to
 * the package manager at its own package name and version, and the result goes to the session's
 * status receiver as the system's installer would send it.
 */
@Implements(PackageInstaller.Session.class)
public class HostInstaller extends ShadowPackageInstaller.ShadowSession {

    /**
     * Holds the file from the latest openWrite; a second openWrite on the same session replaces
     * it.
     */
    private File apk;

    @Override
    @Implementation
    protected OutputStream openWrite(String name, long offsetBytes, long lengthBytes) throws IOException {
        apk = File.createTempFile("session", ".apk");
        // The file is removed when the JVM exits, so test runs leave no session files behind.
        apk.deleteOnExit();
        return new FileOutputStream(apk);
    }

    /**
     * As the system's installer, works after commit returns: parses the APK, installs it with its
     * activities and intent filters, and sends the result a moment later from its own thread.
     */
    @Override
    @Implementation
    protected void commit(IntentSender statusReceiver) {
        Context context = RuntimeEnvironment.getApplication();
        // The file is captured now, so the install thread uses this commit's file even if
        // openWrite runs again in the meantime.
        File committed = apk;
        new Thread(() -> {
            Intent result = new Intent();
            try {
                // The pause keeps the result from arriving before the app's commit call, and the
                // code that follows it, have returned.
                Thread.sleep(300);
                PackageParser.Package pkg = ShadowPackageParser.callParsePackage(committed.toPath());
                shadowOf(context.getPackageManager()).addPackageInternal(pkg);
                // Tells launcher-apps listeners about the new package, as the system does after an
                // install.
                shadowOf(context.getSystemService(LauncherApps.class)).notifyPackageAdded(pkg.packageName);
                result.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS);
                result.putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "INSTALL_SUCCEEDED");
                result.putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, pkg.packageName);
            } catch (Exception | LinkageError e) {
                result.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_INVALID);
                result.putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "INSTALL_FAILED_INVALID_APK: " + e);
            }
            try {
                statusReceiver.sendIntent(context, 0, result, null, null);
            } catch (IntentSender.SendIntentException e) {
                // If the receiver can no longer take intents, the install thread ends with this
                // exception and the app gets no status.
                throw new IllegalStateException(e);
            }
        }, "host-installer").start();
    }
}
