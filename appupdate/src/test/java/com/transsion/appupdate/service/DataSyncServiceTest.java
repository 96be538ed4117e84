/*
 * Sends task lists to DataSyncService and OsLabDataSyncService as Tson JSON in intent extras, then
 * checks the download-task store. For DataSyncService the media extra chooses the action: 1 only
 * refreshes tasks already stored, 2 adds, and 3 deletes. For OsLabDataSyncService, an oslab_media
 * of 1 adds the lab tasks. Every send is followed by HostJobs.services() before the store is read.
 */
package com.transsion.appupdate.service;

import static com.transsion.appupdate.host.AppStart.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.transsion.appupdate.download.AppDownloadTaskManager;
import com.transsion.appupdate.download.DownloadState;
import com.transsion.appupdate.download.task.AppDownLoadTask;
import com.transsion.appupdate.download.task.OsLabAppDownLoadTask;
import com.transsion.appupdate.entity.AppDownloadTaskData;
import com.transsion.appupdate.entity.OsLabAppDownloadTaskData;
import com.transsion.appupdate.host.HostJobs;
import com.transsion.json.Tson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DataSyncServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        HostJobs.newProcess();
        // Each test starts with no recorded started services, so only the intents sent here are
        // there to run.
        shadowOf(app).clearStartedServices();
    }

    @Test
    public void mediaOneOnlyRefreshesKnownTasksTwoAddsThreeDeletes() throws Exception {
        // Media 1 for weather, which is not stored, changes nothing, while media 2 adds music.
        // After both run, the store holds only music.
        send(1, task(102, "com.example.weather", "Forecasts"));
        send(2, task(104, "com.example.music", "Plays music"));
        HostJobs.services();
        assertTrue(settleUntil(() -> "com.example.music".equals(stored())));

        // Media 1 for the now stored music replaces its description, which is read from the first
        // and only task.
        send(1, task(104, "com.example.music", "Plays your music"));
        HostJobs.services();
        assertTrue(settleUntil(() -> AppDownloadTaskManager.getInstance(app).getAllDownloadTask(AppDownLoadTask.obtain())
                .get(0).description.equals("Plays your music")));

        // Media 3 deletes the music task, so the joined name string becomes empty.
        send(3, task(104, "com.example.music", "Plays your music"));
        HostJobs.services();
        assertTrue(settleUntil(() -> stored().isEmpty()));
    }

    @Test
    public void osLabMediaOneAddsTheLabTasks() throws Exception {
        OsLabAppDownloadTaskData data = new OsLabAppDownloadTaskData();
        data.setTaskList(List.of(new OsLabAppDownLoadTask("http://test.update-api.example:90/files/apk/com.example.lab.gestures.apk",
                "00", 1, "/tmp/g.apk", DownloadState.INITIAL, "com.example.lab.gestures", "icon", "Smart Gestures", 201, false, "0.2", 2, 2, "d", null)));
        app.startService(new Intent(app, OsLabDataSyncService.class).putExtra("oslab_media", 1).putExtra("oslab_taskList", Tson.toJson(data)));
        HostJobs.services();
        assertTrue(settleUntil(() -> AppDownloadTaskManager.getInstance(app).getAllDownloadTask(OsLabAppDownLoadTask.obtain()).size() == 1));
        assertEquals("com.example.lab.gestures", AppDownloadTaskManager.getInstance(app).getAllDownloadTask(OsLabAppDownLoadTask.obtain()).get(0).pkgName);
    }

    /**
     * Wraps one task in an AppDownloadTaskData and starts DataSyncService with it under taskList,
     * along with the chosen media.
     */
    private void send(int media, AppDownLoadTask task) {
        AppDownloadTaskData data = new AppDownloadTaskData();
        data.setTaskList(List.of(task));
        app.startService(new Intent(app, DataSyncService.class).putExtra("media", media).putExtra("taskList", Tson.toJson(data)));
    }

    /**
     * The URL and path come from the package name. For com.example.music they are
     * …/files/apk/com.example.music.apk and /tmp/com.example.music.apk, and the other fields stay
     * fixed.
     */
    private static AppDownLoadTask task(int appId, String pkg, String description) {
        return new AppDownLoadTask("http://test.update-api.example:90/files/apk/" + pkg + ".apk", "00", 1, "/tmp/" + pkg + ".apk",
                DownloadState.INITIAL, pkg, "icon", pkg, appId, true, "1", 1, 2, description, null);
    }

    /**
     * Joins the stored package names with spaces, and gives an empty string when no task is
     * stored.
     */
    private String stored() {
        return AppDownloadTaskManager.getInstance(app).getAllDownloadTask(AppDownLoadTask.obtain()).stream()
                .map(task -> task.pkgName).collect(Collectors.joining(" "));
    }
}
