package com.transsion.appupdate.media;

import static com.transsion.appupdate.host.AppStart.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.transsion.appupdate.database.DBManager;
import com.transsion.appupdate.host.HostJobs;
import com.transsion.appupdate.manager.ConfigInfoManager;
import com.transsion.appupdate.stubserver.UpdateServer;
import com.transsion.common.bean.CreativeIndex;
import com.transsion.commonlib.util.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class MediaSyncTest {

    private UpdateServer server;

    @Before
    public void startServer() throws Exception {
        HostJobs.newProcess();
        server = UpdateServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void configSyncStoresTheServersConfigAndWaitsOutItsInterval() throws Exception {
        ConfigMedia.getInstance().syncData(null);
        assertTrue(settleUntil(() -> SpUtil.getSP().getLong("CONFIG_LAST_TIME", 0L) > 0));
        assertEquals(5, ConfigInfoManager.getInstance().getCheckStep());
        assertEquals(3600, ConfigInfoManager.getInstance().getReqServerInterval());
        assertEquals(3, ConfigInfoManager.getInstance().getApkDownloadRetryTimes());
        long synced = SpUtil.getSP().getLong("CONFIG_LAST_TIME", 0L);

        ConfigMedia.getInstance().syncData(null);
        Thread.sleep(500);
        settleUntil(() -> true);
        assertEquals(synced, SpUtil.getSP().getLong("CONFIG_LAST_TIME", 0L));
    }

    @Test
    public void creativeSyncRegistersThenStoresTheValidCreatives() throws Exception {
        CreativeMedia.getInstance().syncData(null);
        assertTrue(settleUntil(() -> DBManager.getInstance().getAllCachedCreativeIndex() != null
                && DBManager.getInstance().getAllCachedCreativeIndex().size() == 2));
        assertTrue(SpUtil.getSP().getLong("CREATIVE_REGISTER_TIME", 0L) > 0);
        Set<Integer> ids = new TreeSet<>();
        for (CreativeIndex index : DBManager.getInstance().getAllCachedCreativeIndex()) {
            ids.add(index.getCreativeID());
        }
        assertEquals("[1, 2]", ids.toString());
        assertEquals(1, DBManager.getInstance().getCreativeInfoById(1).getCreativeType());
        assertEquals(2, DBManager.getInstance().getCreativeInfoById(2).getCreativeType());
        assertEquals("com.example.music", DBManager.getInstance().getAppDetailInfobyAppId("104").getPkgName());
    }
}
