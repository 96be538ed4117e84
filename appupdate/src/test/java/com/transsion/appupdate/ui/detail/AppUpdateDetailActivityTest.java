/*
 * Tests AppUpdateDetailActivity with the install step handled by the HostInstaller shadow. The
 * first test opens the screen from the service with a silent-install item and a stub server, wifi
 * and free space available. The item's download and install must then finish on their own, after
 * which the button launches the installed app. The second test sends a new intent and checks that
 * only install results for the new item's package raise the failure toast. It also checks that
 * destroying the activity leaves no InstallCompleteReceiver registered. item() builds AppItems
 * whose download URL and apk path point at the stub server and the app's download folder.
 */
package com.transsion.appupdate.ui.detail;

import static com.transsion.appupdate.host.AppStart.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.transsion.appupdate.R;
import com.transsion.appupdate.download.AppDownloadTaskManager;
import com.transsion.appupdate.download.task.AppDownLoadTask;
import com.transsion.appupdate.entity.AppItem;
import com.transsion.appupdate.host.HostInstaller;
import com.transsion.appupdate.stubserver.UpdateServer;
import com.transsion.appupdate.utils.FileUtil;
import com.transsion.appupdate.utils.UpdateConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostInstaller.class)
public class AppUpdateDetailActivityTest {

    @Test
    public void openedByTheServiceItDownloadsAndInstallsTheAppThenItsButtonOpensIt() throws Exception {
        UpdateServer server = UpdateServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Registers storage stats for "/" so free-space checks see available blocks during the
        // download.
        ShadowStatFs.registerStats("/", 2 * 1024 * 1024, 1024 * 1024, 1024 * 1024);
        // An active, connected wifi network, so the download can run without a mobile-data prompt.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AppDownloadTaskManager manager = AppDownloadTaskManager.getInstance(app);
        // The task manager outlives a single test, so earlier tasks are deleted first.
        for (AppDownLoadTask task : manager.getAllTask(new AppDownLoadTask())) manager.deleteDownload(task);
        Intent intent = new Intent(app, AppUpdateDetailActivity.class).putExtra("item_info", item("com.example.weather")).putExtra("from_tms_service", true);
        ActivityController<AppUpdateDetailActivity> controller = Robolectric.buildActivity(AppUpdateDetailActivity.class, intent).setup();

        // Waits for both signs that the flow ended: the download task list is empty again, and the
        // package has a launch intent.
        assertTrue(settleUntil(() -> manager.getAllTask(new AppDownLoadTask()).isEmpty()
                && app.getPackageManager().getLaunchIntentForPackage("com.example.weather") != null));
        // With the app installed, the action button now launches it.
        controller.get().findViewById(R.id.pb_download_button).performClick();
        assertEquals("com.example.weather/.MainActivity",
                shadowOf(app).getNextStartedActivity().getComponent().flattenToShortString());
        controller.destroy();
        server.stop();
    }

    @Test
    public void aNewIntentsItemTakesOverTheInstallResultsFromThePreviousOne() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<AppUpdateDetailActivity> controller = Robolectric.buildActivity(AppUpdateDetailActivity.class,
                new Intent(app, AppUpdateDetailActivity.class).putExtra("item_info", item("com.example.weather"))).setup();
        // After the new intent, the activity tracks the music item in place of the weather item.
        controller.newIntent(new Intent(app, AppUpdateDetailActivity.class).putExtra("item_info", item("com.example.music")));
        // A failure for the previous package must not show a toast; the same failure for the
        // current one must show install_fail.
        installFailed(app, "com.example.weather");
        assertNull(ShadowToast.getTextOfLatestToast());
        installFailed(app, "com.example.music");
        assertEquals(app.getString(R.string.install_fail), ShadowToast.getTextOfLatestToast());
        controller.destroy();
        // After destroy, no InstallCompleteReceiver instance may stay registered with the
        // application.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(receiver -> receiver.broadcastReceiver instanceof AppUpdateDetailPresenter.InstallCompleteReceiver));
    }

    private static void installFailed(Application app, String pkgName) {
        // Sends the commit action with the package name and a failure message; the looper is then
        // idled so receivers run before toasts are checked.
        app.sendBroadcast(new Intent("com.transsion.appupdate.ACTION_INSTALL_COMMIT").putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, pkgName)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "INSTALL_FAILED_INVALID_APK"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AppItem item(String pkgName) {
        AppItem item = new AppItem();
        item.pkgName = pkgName;
        // The app name is the last package segment, e.g. "com.example.weather" gives "weather".
        item.appName = pkgName.substring(pkgName.lastIndexOf('.') + 1);
        item.appVersionName = "2.1";
        item.appVersionCode = 12;
        item.apkUrl = UpdateServer.BASE_URL + "/files/apk/" + pkgName + ".apk";
        // The apk path is derived from the URL by FileUtil, so the download and the later install
        // use the same file.
        item.apkPath = FileUtil.createApkDownloadPath(RuntimeEnvironment.getApplication(), item.apkUrl);
        item.isSilentInstall = true;
        item.state = UpdateConstants.STATE_INITIAL;
        item.type = 2;
        return item;
    }
}
