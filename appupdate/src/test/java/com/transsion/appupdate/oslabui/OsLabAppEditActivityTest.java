/*
 * Tests the lab edit page that lists downloads and deletes the selected ones. The test stores
 * three tasks in PAUSE, FAILED and INITIAL state. The page lists two of them, and the count label
 * shows selected over listed. Each delete goes through a confirmation dialog and removes the
 * chosen tasks from the task manager, and the page closes once its list is empty.
 */
package com.transsion.appupdate.oslabui;

import static com.transsion.appupdate.host.AppStart.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.transsion.appupdate.R;
import com.transsion.appupdate.download.AppDownloadTaskManager;
import com.transsion.appupdate.download.DownloadState;
import com.transsion.appupdate.download.task.OsLabAppDownLoadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OsLabAppEditActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDownloadTaskManager tasks = AppDownloadTaskManager.getInstance(app);

    @Test
    public void selectingAPausedDownloadAndDeletingItRemovesItsTaskAndClosesThePage() throws Exception {
        // Clearing all lab tasks first makes the three stored below the only ones, so the row and
        // task counts are exact.
        for (OsLabAppDownLoadTask task : tasks.getAllTask(OsLabAppDownLoadTask.obtain())) tasks.deleteDownload(task);
        store("com.example.lab.paused", DownloadState.PAUSE);
        store("com.example.lab.failed", DownloadState.FAILED);
        store("com.example.lab.new", DownloadState.INITIAL);
        OsLabAppEditActivity edit = Robolectric.buildActivity(OsLabAppEditActivity.class).setup().get();
        RecyclerView list = edit.findViewById(R.id.recycler_edit);
        // Waits for the rows to appear before the count label is read.
        assertTrue(settleUntil(() -> list.getChildCount() == 2));
        TextView count = edit.findViewById(R.id.text_count);
        assertEquals("0/2", count.getText().toString());

        // Tapping the first row selects it, turning 0/2 into 1/2.
        list.getChildAt(0).performClick();
        assertEquals("1/2", count.getText().toString());
        delete(edit);
        // One of the three tasks is deleted, leaving 2 stored. The label drops to 0/1 because the
        // deleted row leaves the selection and the list.
        assertTrue(settleUntil(() -> tasks.getAllTask(OsLabAppDownLoadTask.obtain()).size() == 2));
        assertNull(tasks.queryByPkgName(OsLabAppDownLoadTask.obtain(), "com.example.lab.paused").url);
        assertEquals("0/1", count.getText().toString());

        // The select-all checkbox picks the remaining row. Deleting it empties the list, the page
        // finishes, and only the one unlisted task stays stored.
        edit.findViewById(R.id.check_select).performClick();
        delete(edit);
        assertTrue(settleUntil(edit::isFinishing));
        assertEquals(1, tasks.getAllTask(OsLabAppDownLoadTask.obtain()).size());
    }

    /**
     * Taps the first option in the footer, waits for the confirmation dialog to show, then presses
     * its positive button, android.R.id.button1.
     */
    private static void delete(OsLabAppEditActivity edit) throws InterruptedException {
        ((ViewGroup) edit.findViewById(R.id.foot_opt_container)).getChildAt(0).performClick();
        assertTrue(settleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
    }

    /**
     * Stores a lab task whose URL points at a fixed host; no server runs in this class, since only
     * the task rows are used.
     */
    private void store(String pkg, DownloadState state) {
        tasks.insertDownload(new OsLabAppDownLoadTask("http://test.update-api.example:90/files/apk/" + pkg + ".apk", "", 100,
                "/" + pkg + ".apk", state, pkg, "", pkg, pkg.hashCode(), true, "1", 1, 2, "", ""));
    }
}
