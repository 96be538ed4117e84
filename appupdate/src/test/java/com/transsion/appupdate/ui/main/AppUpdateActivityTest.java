/*
 * Tests AppUpdateActivity against the stub server with the HostInstaller shadow. Setup installs
 * notes at version 1 so an update is offered, clears leftover tasks, resets "time_millis" to 0,
 * and waits for the list to show "Music Player". The tests read the screen through helpers that
 * find a row by its app name and read its detail text or tap its action button. They cover the
 * list groups, a full download and install, pause and resume, and the mobile-data prompt. Each
 * test destroys the activity, clears the rate property and stops the server.
 */
package com.transsion.appupdate.ui.main;

import static com.transsion.appupdate.host.AppStart.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.transsion.appupdate.R;
import com.transsion.appupdate.download.AppDownloadTaskManager;
import com.transsion.appupdate.download.DownloadState;
import com.transsion.appupdate.download.task.AppDownLoadTask;
import com.transsion.appupdate.host.HostInstaller;
import com.transsion.appupdate.service.UiService;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostInstaller.class)
public class AppUpdateActivityTest {

    /**
     * Tasks are looked up by this URL to check their stored state.
     */
    private static final String NOTES_URL = UpdateServer.BASE_URL + "/files/apk/com.example.notes.apk";

    private UpdateServer server;
    private Application app;
    private AppDownloadTaskManager manager;
    private ActivityController<AppUpdateActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = UpdateServer.start();
        app = RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats("/", 2 * 1024 * 1024, 1024 * 1024, 1024 * 1024);
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.versionCode = 1;
        // Version 1 is below the version 3 the stub server offers, so Notes appears in the update
        // group.
        shadowOf(app.getPackageManager()).installPackage(notes);
        manager = AppDownloadTaskManager.getInstance(app);
        for (AppDownLoadTask task : manager.getAllTask(new AppDownLoadTask())) manager.deleteDownload(task);
        SpUtil.getSP().putLong("time_millis", 0L);
        controller = Robolectric.buildActivity(AppUpdateActivity.class).setup();
        assertTrue(settleUntil(() -> texts().contains("Music Player")));
    }

    @After
    public void tearDown() {
        controller.destroy();
        // Cleared so a rate set by one test doesn't slow the downloads of later ones.
        System.clearProperty("stubserver.apkRate");
        server.stop();
    }

    @Test
    public void listShowsTheSyncedUpdateAndRecommendationGroups() {
        List<String> shown = texts();
        // "New version" detail lines are dropped before comparing, so only headers, the button and
        // app names are checked.
        shown.removeIf(text -> text.startsWith("New version"));
        assertEquals(List.of("1 app can be updated", "Update all", "Notes", "2 recommended apps", "Weather", "Music Player"), shown);
    }

    @Test
    public void downloadRunsToAnInstalledAppAndDeletesTheApk() throws Exception {
        // Wifi is set first, so no mobile-data prompt appears; the prompt test leaves it unset.
        wifi();
        tapButton("Notes");
        assertTrue(settleUntil(() -> detail("Notes").equals("Installed")));
        // The install replaced version 1 with the downloaded version 3.
        assertEquals(3, app.getPackageManager().getPackageInfo("com.example.notes", 0).versionCode);
        assertFalse(new File(app.getFilesDir(), "download/com.example.notes.apk").exists());
        assertTrue(settleUntil(() -> manager.queryByUrl(new AppDownLoadTask(NOTES_URL)).url == null));
        assertEquals("0 app can be updated", texts().get(0));
        List<Integer> uiServiceActions = new ArrayList<>();
        // Drains the shadow's started-service queue and keeps only UiService starts, which must be
        // exactly one add followed by one finish.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            if (UiService.class.getName().equals(service.getComponent().getClassName())) {
                uiServiceActions.add(service.getIntExtra(UiService.PARAM_KEY_TASK_ACTION, -1));
            }
        }
        assertEquals(List.of(UiService.PARAM_VALUE_TASK_ADD, UiService.PARAM_VALUE_TASK_FINISH), uiServiceActions);
        // The download notification is posted under id 11 with the app name as its title.
        assertEquals("Notes", shadowOf(app.getSystemService(NotificationManager.class)).getNotification(11)
                .extras.getCharSequence("android.title").toString());
    }

    @Test
    public void aClickStartsPausesAndResumesTheDownload() throws Exception {
        // Set before the tap so the download is still running when the second tap comes.
        System.setProperty("stubserver.apkRate", "400");
        wifi();
        tapButton("Notes");
        // A "/" in the detail text shows download progress has begun.
        assertTrue(settleUntil(() -> detail("Notes").contains("/")));
        // Lets some bytes arrive so the tmp file is non-empty when the download is paused.
        Thread.sleep(800);
        tapButton("Notes");
        assertEquals("Paused", detail("Notes"));
        assertTrue(settleUntil(() -> manager.queryByUrl(new AppDownLoadTask(NOTES_URL)).downloadState == DownloadState.PAUSE));
        assertTrue(new File(app.getFilesDir(), "download/com.example.notes.apk.tmp").length() > 0);
        Thread.sleep(800);
        tapButton("Notes");
        assertTrue(settleUntil(() -> detail("Notes").equals("Installed")));
    }

    @Test
    public void onMobileDataTheFirstDownloadAsksAndDontRemindTodayAsksNoMore() throws Exception {
        // No network is set as wifi here, so the first download asks first; until confirmed, the
        // row still reads "New version".
        tapButton("Weather");
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertTrue(detail("Weather").startsWith("New version"));
        // Ticks the check box, then confirms with the positive button.
        prompt.findViewById(R.id.check_prompt).performClick();
        prompt.findViewById(android.R.id.button1).performClick();
        assertTrue(settleUntil(() -> detail("Weather").equals("Installed")));
        Thread.sleep(800);
        // The latest dialog is still the first prompt, which shows the check box stopped a second
        // prompt.
        tapButton("Music Player");
        assertEquals(prompt, ShadowDialog.getLatestDialog());
        assertTrue(settleUntil(() -> detail("Music Player").equals("Installed")));
    }

    private void wifi() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Searches only the RecyclerView's attached children, so the row must be on screen. It returns
     * null otherwise, which makes callers throw.
     */
    private View row(String name) {
        RecyclerView list = controller.get().findViewById(R.id.recycler_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.text_app_name);
            if (title != null && name.equals(title.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    private void tapButton(String name) {
        row(name).findViewById(R.id.btn_app_action).performClick();
        // Idling runs work the click posted to the main thread before the caller reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String detail(String name) {
        return ((TextView) row(name).findViewById(R.id.text_app_detail)).getText().toString();
    }

    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        RecyclerView list = controller.get().findViewById(R.id.recycler_list);
        collect(list, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Skips hidden views with their subtrees and empty texts, and collects depth-first in
        // child order, e.g. a group header before its rows.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
