/*
 * Tests job 357, which downloads creative images. Setup syncs the config until it reports 3 image
 * download retries, then syncs creatives until the database lists 8 uncached images and job 357 is
 * pending. With the server up, one run caches all 8 images under the file provider. With the
 * server stopped, each run fails all 8, and after 3 runs the creatives are deleted.
 */
package com.transsion.appupdate.service;

import static com.transsion.appupdate.host.AppStart.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobScheduler;

import com.transsion.appupdate.database.DBManager;
import com.transsion.appupdate.host.HostJobs;
import com.transsion.appupdate.manager.ConfigInfoManager;
import com.transsion.appupdate.media.ConfigMedia;
import com.transsion.appupdate.media.CreativeMedia;
import com.transsion.appupdate.stubserver.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheJobServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private UpdateServer server;

    @Before
    public void syncCreatives() throws Exception {
        HostJobs.newProcess();
        server = UpdateServer.start();
        HostJobs.storage();
        HostJobs.setting("user_experience", 1);
        ConfigMedia.getInstance().syncData(null);
        assertTrue(settleUntil(() -> ConfigInfoManager.getInstance().getImageDownloadRetryTimes() == 3));
        CreativeMedia.getInstance().syncData(null);
        // The uncached list can come back null, so the null check guards the size call. The cache
        // test waits for exactly that null.
        assertTrue(settleUntil(() -> DBManager.getInstance().getNotCachedImgInfoListByWeight() != null
                && DBManager.getInstance().getNotCachedImgInfoListByWeight().size() == 8
                && app.getSystemService(JobScheduler.class).getPendingJob(357) != null));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void cachesEveryCreativeImageUnderTheFileProvider() throws Exception {
        assertTrue(HostJobs.run(357));
        assertTrue(settleUntil(() -> DBManager.getInstance().getNotCachedImgInfoListByWeight() == null));
        // The cached path is a content URI under the app's file provider, while the file itself
        // lies in files/download.
        assertEquals("content://com.transsion.appupdate.fileprovider/download/creative2-logo.png",
                DBManager.getInstance().getCreativeInfoById(2).getLogo().getCachedFilePath());
        assertTrue(new File(app.getFilesDir(), "download/creative1-icon.png").isFile());
        // One status=1 tracking line is expected per image, which makes 8.
        assertEquals(8, ShadowLog.getLogsForTag("Athena").stream().filter(log -> log.msg.startsWith("track img_cache_status")
                && log.msg.contains("status=1")).count());
    }

    @Test
    public void dropsTheCreativesWhoseImagesFailTheConfiguredNumberOfTimes() throws Exception {
        // Stopping the server makes every image download fail.
        server.stop();
        // Each run adds 8 failures, so the counts awaited are 8, 16 and 24. Creative 1 must still
        // exist before each run and is gone only after the third, matching the retry count of 3.
        for (int run = 1; run <= 3; run++) {
            assertNotNull(DBManager.getInstance().getCreativeInfoById(1));
            assertTrue(HostJobs.run(357));
            final int failures = run * 8;
            assertTrue(settleUntil(() -> ShadowLog.getLogsForTag("TMS_DOWNLOAD").stream()
                    .filter(log -> log.msg.startsWith("失败数据库更新状态")).count() == failures));
        }
        assertNull(DBManager.getInstance().getCreativeInfoById(1));
        assertNull(DBManager.getInstance().getCreativeInfoById(2));
        // Dropping a creative is tracked with status=-3.
        assertTrue(ShadowLog.getLogsForTag("Athena").stream().anyMatch(log -> log.msg.startsWith("track img_cache_status")
                && log.msg.contains("status=-3")));
    }
}
