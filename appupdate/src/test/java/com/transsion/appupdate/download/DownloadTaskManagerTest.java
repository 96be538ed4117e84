/*
 * Robolectric tests for how the download manager handles a failed download. Each test starts one
 * task against the local update server and waits until the stored row reaches FAILED. It then
 * checks the recorded fail type and retry count, starts the same URL again, and waits for the row
 * to disappear. setUp clears every stored task so counts begin at zero, and tearDown resets the
 * stored app config so a checkStep set by one test does not reach the next.
 */
package com.transsion.appupdate.download;

import static com.transsion.appupdate.host.AppStart.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.transsion.appupdate.download.task.AppDownLoadTask;
import com.transsion.appupdate.host.HostJobs;
import com.transsion.appupdate.manager.ConfigInfoManager;
import com.transsion.appupdate.stubserver.UpdateServer;
import com.transsion.commonlib.util.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskManagerTest {

    private UpdateServer server;
    private AppDownloadTaskManager manager;
    private File dir;

    @Before
    public void setUp() throws Exception {
        HostJobs.newProcess();
        server = UpdateServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Registers the root path with 2,097,152 blocks, of which 1,048,576 are free and 1,048,576
        // available, so storage queries on "/" during the download report free space.
        ShadowStatFs.registerStats("/", 2 * 1024 * 1024, 1024 * 1024, 1024 * 1024);
        manager = AppDownloadTaskManager.getInstance(app);
        // Deleting every stored task first keeps reDownloadTimes from earlier runs out of the
        // counts asserted below.
        for (AppDownLoadTask task : manager.getAllTask(new AppDownLoadTask())) manager.deleteDownload(task);
        dir = new File(app.getFilesDir(), "download");
    }

    @After
    public void tearDown() {
        // updateConfigInfo follows the write, as in the test itself, so the reset reaches the
        // loaded config and not only the stored string.
        SpUtil.getSP().putString("APP_CONFIG_INFO", "{}");
        ConfigInfoManager.getInstance().updateConfigInfo();
        server.stop();
    }

    @Test
    public void aWrongMd5FailsTheDownloadDeletesTheFileAndCountsTheCheckStepTowardsTheLimit() throws Exception {
        // With checkStep 5 and a limit of 10, the failed check adds 5 to reDownloadTimes, and the
        // second start brings it to the limit of 10. The row is then gone, which stored reports as
        // a null url.
        SpUtil.getSP().putString("APP_CONFIG_INFO", "{\"checkStep\":5}");
        ConfigInfoManager.getInstance().updateConfigInfo();
        AppDownLoadTask task = task("com.example.weather.apk", "00000000000000000000000000000000", 10);

        manager.startDownload(task);
        assertTrue(settleUntil(() -> stored(task).downloadState == DownloadState.FAILED));
        // Fail type 3 is what this check failure records, against 0 for the fetch failure in the
        // next test.
        assertEquals(3, stored(task).downloadFailType);
        assertEquals(5, stored(task).reDownloadTimes);
        assertFalse(new File(task.filePath).exists());

        manager.startDownload(task("com.example.weather.apk", task.md5, 10));
        assertTrue(settleUntil(() -> stored(task).url == null));
    }

    @Test
    public void aFailedFetchCountsOneRetryAndTheLastRetryRemovesTheTask() throws Exception {
        // A fetch of a file the server does not have adds only 1 to the count, so with a limit of
        // 2 the second start is the last retry.
        AppDownLoadTask task = task("missing.apk", "", 2);

        manager.startDownload(task);
        assertTrue(settleUntil(() -> stored(task).downloadState == DownloadState.FAILED));
        assertEquals(0, stored(task).downloadFailType);
        assertEquals(1, stored(task).reDownloadTimes);

        manager.startDownload(task("missing.apk", "", 2));
        assertTrue(settleUntil(() -> stored(task).url == null));
    }

    /**
     * Builds a task for a file under the server's apk path, saved in the download directory, with
     * the given retry limit. The other constructor values stay fixed across tests.
     */
    private AppDownLoadTask task(String file, String md5, int maxTimes) {
        AppDownLoadTask task = new AppDownLoadTask(UpdateServer.BASE_URL + "/files/apk/" + file, md5, 0,
                new File(dir, file).getPath(), DownloadState.WAITING, "com.example.weather", null, "Weather", 102, true,
                "2.1", 12, 2, "", null);
        task.reDownloadMaxTimes = maxTimes;
        return task;
    }

    /**
     * Looks the row up by URL alone; when no row exists, the tests expect a task whose url is
     * null.
     */
    private AppDownLoadTask stored(AppDownLoadTask task) {
        return manager.queryByUrl(new AppDownLoadTask(task.url));
    }
}
