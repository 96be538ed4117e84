/*
 * Tests the two server syncs and the database writes behind them. Each test starts a fresh local
 * update server. Results of syncData are read from SharedPreferences and the database only after
 * settleUntil sees them appear, and a timeout fails the assertion. The last test calls the
 * DBManager save and delete methods directly to show that rows sharing a value or an app ID stay
 * separate.
 */
package com.transsion.appupdate.media;

import static com.transsion.appupdate.host.AppStart.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.transsion.appupdate.database.DBManager;
import com.transsion.appupdate.host.HostJobs;
import com.transsion.appupdate.manager.ConfigInfoManager;
import com.transsion.appupdate.stubserver.UpdateServer;
import com.transsion.common.bean.AppDetailInfo;
import com.transsion.common.bean.CreativeIndex;
import com.transsion.common.bean.CreativeInfo;
import com.transsion.json.Tson;
import com.transsion.commonlib.util.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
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
        // CONFIG_LAST_TIME turning positive marks the sync as stored; the three values below are
        // what the server's config supplies.
        assertTrue(settleUntil(() -> SpUtil.getSP().getLong("CONFIG_LAST_TIME", 0L) > 0));
        assertEquals(5, ConfigInfoManager.getInstance().getCheckStep());
        assertEquals(3600, ConfigInfoManager.getInstance().getReqServerInterval());
        assertEquals(3, ConfigInfoManager.getInstance().getApkDownloadRetryTimes());
        long synced = SpUtil.getSP().getLong("CONFIG_LAST_TIME", 0L);

        // A second sync inside the 3600-second interval must leave the timestamp unchanged. The
        // sleep and the always-true settle give any background request time to finish before the
        // comparison.
        ConfigMedia.getInstance().syncData(null);
        Thread.sleep(500);
        settleUntil(() -> true);
        assertEquals(synced, SpUtil.getSP().getLong("CONFIG_LAST_TIME", 0L));
    }

    @Test
    public void creativeSyncRegistersThenStoresTheValidCreatives() throws Exception {
        CreativeMedia.getInstance().syncData(null);
        // Both calls are guarded because getAllCachedCreativeIndex may still return null before
        // the sync writes anything.
        assertTrue(settleUntil(() -> DBManager.getInstance().getAllCachedCreativeIndex() != null
                && DBManager.getInstance().getAllCachedCreativeIndex().size() == 2));
        // The register step leaves its own timestamp besides the stored creatives.
        assertTrue(SpUtil.getSP().getLong("CREATIVE_REGISTER_TIME", 0L) > 0);
        // A TreeSet sorts the IDs, so the string comparison does not depend on the row order the
        // database returns.
        Set<Integer> ids = new TreeSet<>();
        for (CreativeIndex index : DBManager.getInstance().getAllCachedCreativeIndex()) {
            ids.add(index.getCreativeID());
        }
        assertEquals("[1, 2]", ids.toString());
        assertEquals(1, DBManager.getInstance().getCreativeInfoById(1).getCreativeType());
        assertEquals(2, DBManager.getInstance().getCreativeInfoById(2).getCreativeType());
        assertEquals("com.example.music", DBManager.getInstance().getAppDetailInfobyAppId("104").getPkgName());
    }

    @Test
    public void savingOrDeletingOneCreativeOrLabAppLeavesTheRowsOfOthers() {
        DBManager db = DBManager.getInstance();
        // Both creatives first share one icon URL. Re-saving only creative 1 with a new icon must
        // not rewrite creative 2's icon row.
        db.saveOrUpdateCreativeList(Arrays.asList(creative(1, "shared.png"), creative(2, "shared.png")));
        db.saveOrUpdateCreativeList(Arrays.asList(creative(1, "own.png")));
        assertEquals("shared.png", db.getCreativeInfoById(2).getIcon().getUrl());
        assertEquals("own.png", db.getCreativeInfoById(1).getIcon().getUrl());

        // The same app, appId 7, goes into the lab table with download URL lab.apk and into the
        // regular app table with app.apk. Deleting the lab row by URL can then be checked against
        // the regular row.
        String lab = "{\"appId\":7,\"pkgName\":\"com.example.lab.nightlight\",\"title\":\"Night light\",\"md5\":\"0\",\"downloadUrl\":\"lab.apk\""
                + ",\"icon\":{\"url\":\"i.png\"},\"apkScreenshotImgList\":[{\"url\":\"i.png\"}],\"images\":[{\"url\":\"i.png\"}]}";
        db.saveOrUpdateOsLabAppDetailList(Arrays.asList(Tson.fromJson(lab, AppDetailInfo.class)), 0L);
        db.saveOrUpdateAppDetailList(Arrays.asList(Tson.fromJson(lab.replace("lab.apk", "app.apk"), AppDetailInfo.class)), 0L);
        db.deleteOsLabAppDetailByUrl("lab.apk");
        // The lab lookup returns null, not an empty list, once no row matches.
        assertEquals(null, db.getOsLabAppDetailListByAppIdList(Collections.singletonList("7")));
        assertEquals("com.example.lab.nightlight", db.getAppDetailInfobyAppId("7").getPkgName());
    }

    /**
     * Builds a creative of type 2 at version 1 from JSON, with the icon ID equal to the creative
     * ID.
     */
    private static CreativeInfo creative(int id, String icon) {
        return Tson.fromJson("{\"creativeIndex\":{\"creativeID\":" + id + ",\"creativeVersion\":1},\"creativeType\":2"
                + ",\"icon\":{\"id\":" + id + ",\"url\":\"" + icon + "\",\"md5\":\"0\"}}", CreativeInfo.class);
    }
}
