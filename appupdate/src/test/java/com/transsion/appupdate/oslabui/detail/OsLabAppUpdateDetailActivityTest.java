/*
 * Tests the lab feature detail page, which is opened with an AppItem passed as the item_info
 * extra. Likes and dislikes are stored in SharedPreferences under OS_DETAIL_LIKE_STATE as entries
 * of the package name, 1 for like or 0 for dislike, and "##". The tests check that string after
 * the page pauses or is torn down, and check the icons when the page is reopened. Further tests
 * cover the feedback link and the download button, with HostInstaller shadowing installs and
 * HostBadgeProvider recording badge updates.
 */
package com.transsion.appupdate.oslabui.detail;

import static com.transsion.appupdate.host.AppStart.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ImageView;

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
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostInstaller.class)
public class OsLabAppUpdateDetailActivityTest {

    private static final String GESTURES = "com.example.lab.gestures";
    private final Application app = RuntimeEnvironment.getApplication();
    private UpdateServer server;

    @Before
    public void start() {
        server = UpdateServer.start();
        ShadowStatFs.registerStats("/", 2 * 1024 * 1024, 1024 * 1024, 1024 * 1024);
        SpUtil.getSP().putLong("time_millis", System.currentTimeMillis()); // mobile data: "don't ask again today"
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theLikeStaysAfterLeavingThePage() {
        // Another package's entry is stored first, to show that a like is appended and the
        // existing entry kept.
        SpUtil.getSP().putString("OS_DETAIL_LIKE_STATE", "com.example.other0##");
        ActivityController<OsLabAppUpdateDetailActivity> page = open(DownloadState.INSTALLED);
        page.get().findViewById(R.id.like_ll).performClick();
        // Tearing the page down leaves the like stored after the existing entry.
        page.pause().stop().destroy();
        assertEquals("com.example.other0##" + GESTURES + "1##", SpUtil.getSP().getString("OS_DETAIL_LIKE_STATE"));

        OsLabAppUpdateDetailActivity again = open(DownloadState.INSTALLED).get();
        // Reopening reads the stored entry back, so the like icon is in its clicked state and the
        // dislike icon normal.
        assertEquals(R.drawable.ic_like_click, drawn(again, R.id.like_iv));
        assertEquals(R.drawable.ic_dislike_normal, drawn(again, R.id.dislike_iv));
    }

    @Test
    public void dislikeReplacesTheLikeASecondTapClearsItAndAFeatureNotInstalledStoresNothing() {
        SpUtil.getSP().putString("OS_DETAIL_LIKE_STATE", GESTURES + "1##");
        ActivityController<OsLabAppUpdateDetailActivity> page = open(DownloadState.INSTALLED);
        // Dislike replaces the stored like. After only a pause the string is "
        // com.example.lab.gestures0##": the old entry is removed and a leading space is left.
        page.get().findViewById(R.id.dislike_ll).performClick();
        page.pause();
        assertEquals(" " + GESTURES + "0##", SpUtil.getSP().getString("OS_DETAIL_LIKE_STATE"));

        page = open(DownloadState.INSTALLED);
        assertEquals(R.drawable.ic_dislike_click, drawn(page.get(), R.id.dislike_iv));
        // Tapping dislike again on the reopened page clears the entry, leaving only " ".
        page.get().findViewById(R.id.dislike_ll).performClick();
        page.pause();
        assertEquals(" ", SpUtil.getSP().getString("OS_DETAIL_LIKE_STATE"));

        // With the feature in INITIAL state, not installed, a like tap stores nothing and the
        // string stays " ".
        page = open(DownloadState.INITIAL);
        page.get().findViewById(R.id.like_ll).performClick();
        page.pause();
        assertEquals(" ", SpUtil.getSP().getString("OS_DETAIL_LIKE_STATE"));
    }

    @Test
    public void feedbackOpensTheFeedbackAppForOsLab() {
        PackageInfo feedback = new PackageInfo();
        feedback.packageName = "com.rlk.feedback";
        // With the feedback package installed, the feedback link starts its edit activity.
        shadowOf(app.getPackageManager()).installPackage(feedback);
        OsLabAppUpdateDetailActivity page = open(DownloadState.INSTALLED).get();
        page.findViewById(R.id.feedback).performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals("com.rlk.feedback.FeedBackEditActivity", started.getComponent().getClassName());
        // The extras carry the item's app name, a fixed lab package name and catalog ID 7.
        assertEquals("Smart Gestures", started.getStringExtra("app_name"));
        assertEquals("com.oslab.feedback", started.getStringExtra("app_package"));
        assertEquals(7, started.getIntExtra("catalogId", 0));
    }

    @Test
    public void theButtonDownloadsAndInstallsTheFeatureAndClearsTheAppsBadge() throws Exception {
        HostBadgeProvider badges = Robolectric.setupContentProvider(HostBadgeProvider.class, HostBadgeProvider.AUTHORITY);
        AppDownloadTaskManager tasks = AppDownloadTaskManager.getInstance(app);
        OsLabAppDownLoadTask stored = OsLabAppDownLoadTask.obtain();
        stored.url = UpdateServer.BASE_URL + "/files/apk/" + GESTURES + ".apk";
        // Any stored task for the gestures URL is removed first, so the download starts fresh.
        tasks.deleteDownloadTask(stored);
        OsLabAppUpdateDetailActivity page = open(DownloadState.INITIAL).get();
        // A second page for another feature stays open to show that the like and feedback row
        // appears only on the page whose feature was installed.
        OsLabAppUpdateDetailActivity later = open("com.example.lab.nightlight", DownloadState.INITIAL).get();
        page.findViewById(R.id.pb_download_button).performClick();
        // The stored task, found by URL, reaching INSTALLED shows that both download and install
        // finished.
        assertTrue(settleUntil(() -> tasks.queryByUrl(stored).downloadState == DownloadState.INSTALLED));
        // Installing sets the lab page's badge to 0.
        assertTrue(badges.calls.contains("change_badge com.transsion.appupdate/com.transsion.appupdate.oslabui.OsLabActivity 0"));
        assertTrue(settleUntil(() -> page.findViewById(R.id.like_feedback_ll).isShown()));
        assertFalse(later.findViewById(R.id.like_feedback_ll).isShown());
    }

    private ActivityController<OsLabAppUpdateDetailActivity> open(DownloadState state) {
        return open(GESTURES, state);
    }

    /**
     * Builds an AppItem for the package, pointing at its apk on the local update server and at a
     * path under the download directory. item.state takes the state's name, and setup creates,
     * starts and resumes the activity.
     */
    private ActivityController<OsLabAppUpdateDetailActivity> open(String pkgName, DownloadState state) {
        AppItem item = new AppItem();
        item.pkgName = pkgName;
        item.appName = "Smart Gestures";
        item.appVersionName = "0.2";
        item.appVersionCode = 2;
        item.type = 2;
        item.apkUrl = UpdateServer.BASE_URL + "/files/apk/" + pkgName + ".apk";
        item.apkPath = app.getFilesDir() + "/download/" + pkgName + ".apk";
        item.allSize = 1;
        item.isSilentInstall = true;
        item.state = state.name();
        Intent intent = new Intent(app, OsLabAppUpdateDetailActivity.class).putExtra("item_info", item);
        return Robolectric.buildActivity(OsLabAppUpdateDetailActivity.class, intent).setup();
    }

    /**
     * Returns the resource ID that the ImageView's current drawable was created from, which tells
     * the clicked icon from the normal one.
     */
    private static int drawn(OsLabAppUpdateDetailActivity page, int id) {
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
