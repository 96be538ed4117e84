/*
 * Tests the download editor with one paused download whose 100-byte ".tmp" file sits next to its
 * apk path. After the editor shows "0/1", the test selects the row and confirms delete in the
 * dialog. It then checks that the editor finishes, the tmp file is gone and no task remains for
 * the URL.
 */
package com.transsion.appupdate.ui.edit;

import static com.transsion.appupdate.host.AppStart.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.transsion.appupdate.R;
import com.transsion.appupdate.download.AppDownloadTaskManager;
import com.transsion.appupdate.download.DownloadState;
import com.transsion.appupdate.download.task.AppDownLoadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppEditActivityTest {

    @Test
    public void deletingTheSelectedPausedDownloadRemovesItsRowAndTmpFileAndClosesTheEmptyEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDownloadTaskManager manager = AppDownloadTaskManager.getInstance(app);
        // The task manager outlives a single test, so earlier tasks are cleared to make the count
        // start at one row.
        for (AppDownLoadTask task : manager.getAllTask(new AppDownLoadTask())) manager.deleteDownload(task);
        File apk = new File(app.getFilesDir(), "download/notes.apk");
        // Partial data sits in the apk path plus ".tmp", and deleting the task must remove this
        // file.
        File tmp = new File(apk.getPath() + ".tmp");
        tmp.getParentFile().mkdirs();
        Files.write(tmp.toPath(), new byte[100]);
        manager.insertDownload(new AppDownLoadTask("http://apps.example/notes.apk", "", 624, apk.getPath(),
                DownloadState.PAUSE, "com.example.notes", null, "Notes", 101, true, "1.3", 3, 1, "", null));
        AppEditActivity editor = Robolectric.buildActivity(AppEditActivity.class).setup().get();
        TextView count = editor.findViewById(R.id.text_count);
        // The counter reads selected/total, so "0/1" shows the row has loaded with nothing
        // selected.
        assertTrue(settleUntil(() -> "0/1".contentEquals(count.getText())));

        editor.findViewById(R.id.check_select).performClick();
        assertEquals("1/1", count.getText().toString());
        ((View) editor.findViewById(R.id.foot_opt_item_text).getParent()).performClick();
        // The delete dialog appears only after the main looper runs; button1 is its positive
        // button.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();

        assertTrue(settleUntil(editor::isFinishing));
        assertFalse(tmp.exists());
        // queryByUrl returns a task whose url is null when no row matches, which is how removal is
        // checked.
        assertNull(manager.queryByUrl(new AppDownLoadTask("http://apps.example/notes.apk")).url);
    }
}
