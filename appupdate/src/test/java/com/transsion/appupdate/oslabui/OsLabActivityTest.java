/*
 * Drives the lab feature list page against the local update server, with HostInstaller shadowing
 * installs and HostBadgeProvider recording each badge update as a "change_badge <component>
 * <count>" string in calls. start clears every stored lab task. Each test then either lets the
 * page fetch the server's feature or stores tasks itself. The tests check the rows, the badge
 * count, the download state in the task store and the activities started from a row. Download
 * state is read back through the task manager, not from the views.
 */
package com.transsion.appupdate.oslabui;

import static com.transsion.appupdate.host.AppStart.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;

import com.transsion.appupdate.R;
import com.transsion.appupdate.download.AppDownloadTaskManager;
import com.transsion.appupdate.download.DownloadState;
import com.transsion.appupdate.download.task.OsLabAppDownLoadTask;
import com.transsion.appupdate.entity.AppItem;
import com.transsion.appupdate.host.HostBadgeProvider;
import com.transsion.appupdate.host.HostInstaller;
import com.transsion.appupdate.stubserver.UpdateServer;
import com.transsion.commonlib.util.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostInstaller.class)
public class OsLabActivityTest {

    /**
     * The trailing space lets a test append the count directly, giving for example "change_badge
     * ...OsLabActivity 1".
     */
    private static final String BADGE = "com.transsion.appupdate/com.transsion.appupdate.oslabui.OsLabActivity ";
    private static final String GESTURES = "com.example.lab.gestures";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One task manager per test instance is shared by the helpers below.
     */
    private final AppDownloadTaskManager tasks = AppDownloadTaskManager.getInstance(app);
    private UpdateServer server;
    private HostBadgeProvider badges;

    @Before
    public void start() {
        server = UpdateServer.start();
        // Gives the root path free blocks so storage queries during the downloads below report
        // space.
        ShadowStatFs.registerStats("/", 2 * 1024 * 1024, 1024 * 1024, 1024 * 1024);
        badges = Robolectric.setupContentProvider(HostBadgeProvider.class, HostBadgeProvider.AUTHORITY);
        SpUtil.getSP().putLong("time_millis", System.currentTimeMillis()); // mobile data: "don't ask again today"
        // Removing all lab tasks here keeps one test's tasks from changing the next test's rows
        // and badge count.
        for (OsLabAppDownLoadTask task : tasks.getAllTask(OsLabAppDownLoadTask.obtain())) tasks.deleteDownload(task);
    }

    @After
    public void stop() {
        // The rate property is cleared here as well as set inside a test, so it does not reach
        // later tests.
        System.clearProperty("stubserver.apkRate");
        server.stop();
    }

    @Test
    public void theServersFeatureDownloadsInstallsAndOpensFromItsRow() throws Exception {
        OsLabActivity list = Robolectric.buildActivity(OsLabActivity.class).setup().get();
        assertTrue(settleUntil(() -> list.findViewById(R.id.oslab_download_button) != null));
        // The first badge update, made when the page loads the server's feature, counts that one
        // feature.
        assertEquals("change_badge " + BADGE + "1", badges.calls.get(0));

        list.findViewById(R.id.oslab_download_button).performClick();
        assertTrue(settleUntil(() -> state() == DownloadState.INSTALLED));
        // Once the feature is installed, the badge is set back to 0.
        assertTrue(badges.calls.contains("change_badge " + BADGE + "0"));
        // A second tap on the same button now opens the installed feature's MainActivity instead
        // of downloading.
        list.findViewById(R.id.oslab_download_button).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(GESTURES, GESTURES + ".MainActivity"), opened.getComponent());
    }

    @Test
    public void theButtonPausesAndResumesAndEditOpensWithTheDownloadsPaused() throws Exception {
        // Set before the page is built, so the download the page starts is served at this rate and
        // is still running when the button is tapped again.
        System.setProperty("stubserver.apkRate", "50");
        ActivityController<OsLabActivity> controller = Robolectric.buildActivity(OsLabActivity.class).setup();
        OsLabActivity list = controller.get();
        assertTrue(settleUntil(() -> list.findViewById(R.id.oslab_download_button) != null));
        View button = list.findViewById(R.id.oslab_download_button);
        button.performClick();
        assertTrue(settleUntil(() -> state() == DownloadState.DOWNLOADING));
        Thread.sleep(800); // a faster second tap counts as a double tap
        button.performClick();
        assertTrue(settleUntil(() -> state() == DownloadState.PAUSE));
        Thread.sleep(800);
        button.performClick();
        assertTrue(settleUntil(() -> state() == DownloadState.DOWNLOADING));

        list.findViewById(R.id.btn_overflow).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Choosing Edit from the overflow menu must open the edit page and leave the running
        // download paused.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_edit));
        assertEquals(OsLabAppEditActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settleUntil(() -> state() == DownloadState.PAUSE));
    }

    @Test
    public void storedFeaturesAreGroupedCountedForTheBadgeAndDroppedWhenUninstalled() throws Exception {
        install("com.example.lab.old", 1);
        install("com.example.lab.current", 5);
        install("com.example.lab.kept", 1);
        store("com.example.lab.old", 2, 1, DownloadState.INITIAL, false);      // update: installed below
        store("com.example.lab.gone", 2, 1, DownloadState.INITIAL, false);     // update, not installed: dropped
        store("com.example.lab.new", 1, 2, DownloadState.INITIAL, false);      // recommended
        store("com.example.lab.paused", 1, 2, DownloadState.PAUSE, false);     // recommended, not counted
        store("com.example.lab.current", 5, 2, DownloadState.INITIAL, false);  // installed at that version: dropped
        store("com.example.lab.kept", 1, 2, DownloadState.INSTALLED, true);    // an installed feature

        ActivityController<OsLabActivity> controller = Robolectric.buildActivity(OsLabActivity.class).setup();
        RecyclerView recycler = controller.get().findViewById(R.id.recycler_list);
        assertTrue(settleUntil(() -> recycler.getAdapter() != null));
        assertEquals(5, recycler.getAdapter().getItemCount()); // 4 features and the closing note
        // The badge counts 2 of the four listed features; the paused one is among those left out.
        assertEquals("change_badge " + BADGE + "2", badges.calls.get(0));

        // Removing kept's package and cycling the page through pause and resume drops its row,
        // leaving 3 features plus the note, and deletes its stored task.
        shadowOf(app.getPackageManager()).removePackage("com.example.lab.kept");
        controller.pause().resume();
        assertEquals(4, recycler.getAdapter().getItemCount());
        assertTrue(settleUntil(() -> tasks.queryByPkgName(OsLabAppDownLoadTask.obtain(), "com.example.lab.kept").url == null));
    }

    @Test
    public void anInstalledFeatureOpensByLaunchIntentElseByItsLinkElseSaysUnavailable() {
        // The row view gets an activity built without setup, and setOpen is called on it directly
        // with a bare AppItem.
        OsLabAppItemView row = new OsLabAppItemView(Robolectric.buildActivity(OsLabActivity.class).get());
        AppItem item = new AppItem();
        item.pkgName = "com.example.lab.plain";
        install(item.pkgName, 1);
        row.setOpen(item);
        assertEquals("oslab://com.example.lab.plain/open", shadowOf(app).getNextStartedActivity().getDataString());

        // Adding a MAIN/LAUNCHER activity gives the package a launch intent, which opening now
        // prefers over the link.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(item.pkgName, item.pkgName + ".Main"));
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(item.pkgName, item.pkgName + ".Main"), launcher);
        row.setOpen(item);
        assertEquals(item.pkgName + ".Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A package that is not installed starts nothing and shows the unavailable tip instead.
        item.pkgName = "com.example.lab.missing";
        row.setOpen(item);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.unavailable_tip), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads the stored state of the server's gestures feature, the task that the page's download
     * button drives.
     */
    private DownloadState state() {
        return tasks.queryByPkgName(OsLabAppDownLoadTask.obtain(), GESTURES).downloadState;
    }

    /**
     * Adds an installed package at the given version code to the shadow package manager.
     */
    private void install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Inserts a lab task whose URL is on the local update server. The package name fills several
     * fields and its hashCode another. The installed flag is written to isShowRedPoint.
     */
    private void store(String pkg, int versionCode, int apkType, DownloadState state, boolean installed) {
        OsLabAppDownLoadTask task = new OsLabAppDownLoadTask(UpdateServer.BASE_URL + "/files/apk/" + pkg + ".apk", "", 100,
                "/" + pkg + ".apk", state, pkg, "", pkg, pkg.hashCode(), true, "1", versionCode, apkType, "", "");
        task.isShowRedPoint = installed;
        tasks.insertDownload(task);
    }
}
