/*
 * Tests the list page that shows every lab download task with start and stop buttons. One task is
 * stored in INITIAL state, and the page shows it as a single row labelled with its name and
 * package. The buttons move the stored task to DOWNLOADING and then to PAUSE. An install-commit
 * broadcast without a package must leave the paused row alone.
 */
package com.transsion.appupdate.oslabui.api_test;

import static com.transsion.appupdate.host.AppStart.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.transsion.appupdate.R;
import com.transsion.appupdate.download.AppDownloadTaskManager;
import com.transsion.appupdate.download.DownloadState;
import com.transsion.appupdate.download.task.OsLabAppDownLoadTask;
import com.transsion.appupdate.stubserver.UpdateServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class OsLabAppListActivityOnlyTestTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The server starts in the field initializer, once per test instance, and stop shuts it down
     * after each test.
     */
    private final UpdateServer server = UpdateServer.start();

    @After
    public void stop() {
        System.clearProperty("stubserver.apkRate");
        server.stop();
    }

    @Test
    public void everyTaskIsListedAndItsButtonsStartAndStopIt() throws Exception {
        // The rate property is set before the download starts and cleared in stop, so the download
        // is still running when the stop button is tapped.
        System.setProperty("stubserver.apkRate", "50");
        // The root path gets free blocks before the download runs, so its storage queries report
        // space.
        ShadowStatFs.registerStats("/", 2 * 1024 * 1024, 1024 * 1024, 1024 * 1024);
        AppDownloadTaskManager tasks = AppDownloadTaskManager.getInstance(app);
        // Clearing existing lab tasks makes the inserted one the only row, so the list has exactly
        // one child.
        for (OsLabAppDownLoadTask task : tasks.getAllTask(OsLabAppDownLoadTask.obtain())) tasks.deleteDownload(task);
        String url = UpdateServer.BASE_URL + "/files/apk/com.example.lab.gestures.apk";
        tasks.insertDownload(new OsLabAppDownLoadTask(url, "", 0, app.getFilesDir() + "/gestures.apk", DownloadState.INITIAL,
                "com.example.lab.gestures", "", "Smart Gestures", 201, true, "0.2", 2, 2, "", ""));
        OsLabAppListActivityOnlyTest page = Robolectric.buildActivity(OsLabAppListActivityOnlyTest.class).setup().get();
        RecyclerView list = page.findViewById(R.id.rv_os_lab_list);
        assertTrue(settleUntil(() -> list.getChildCount() == 1));
        // The label joins the app name and the package with " / ".
        assertEquals("Smart Gestures / com.example.lab.gestures", ((TextView) page.findViewById(R.id.app_name)).getText().toString());

        page.findViewById(R.id.btn_start).performClick();
        // Task state is read back by URL through a fresh lookup object, so the check sees the
        // stored row and not the inserted instance.
        assertTrue(settleUntil(() -> tasks.queryByUrl(new OsLabAppDownLoadTask(url)).downloadState == DownloadState.DOWNLOADING));
        page.findViewById(R.id.btn_stop).performClick();
        assertTrue(settleUntil(() -> tasks.queryByUrl(new OsLabAppDownLoadTask(url)).downloadState == DownloadState.PAUSE));
        // The status text starts with the state name, PAUSE here.
        assertTrue(((TextView) page.findViewById(R.id.app_status)).getText().toString().startsWith("PAUSE"));

        app.sendBroadcast(new Intent("com.transsion.appupdate.ACTION_INSTALL_COMMIT")); // an aborted commit names no package
        // Idling the main looper delivers the broadcast before the status is read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) page.findViewById(R.id.app_status)).getText().toString().startsWith("PAUSE"));
    }
}
