/*
 * Binds JupiterService in-process and calls it through IJupiterService as a host app's launch
 * would, with the main app installed alongside and TmsService answering. The first test runs the
 * whole path: with nothing stored, a launch only makes Jupiter known to the main app; after the
 * main app syncs from UpdateServer, the next launch shows the ad and stores it, and a click opens
 * the main app's detail page. The second test shows a creative stored in preferences and checks
 * which launches show it and how it ends. Events are read back from the Firebase log tag.
 */
package com.transsion.appupdate.jupiter.service;

import static com.transsion.appupdate.jupiter.host.MainAppHost.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.transsion.appupdate.database.DBManager;
import com.transsion.appupdate.entity.AppItem;
import com.transsion.appupdate.jupiter.R;
import com.transsion.appupdate.jupiter.TestCreative;
import com.transsion.appupdate.jupiter.aidl.IJupiterService;
import com.transsion.appupdate.jupiter.host.MainAppHost;
import com.transsion.appupdate.stubserver.UpdateServer;
import com.transsion.appupdate.ui.detail.AppUpdateDetailActivity;
import com.transsion.commonlib.util.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JupiterServiceTest {

    private static final String HOST = "com.transsion.phonemaster";
    private static final String ENTRANCE = HOST + ".MainActivity";

    private final Application app = RuntimeEnvironment.getApplication();
    private final MainAppHost host = new MainAppHost();
    private IJupiterService jupiter;

    @Before
    public void start() throws Exception {
        MainAppHost.fresh();
        host.installHostApps();
        host.startMainApp();
        // The service is built and bound directly; no system bind is involved.
        jupiter = IJupiterService.Stub.asInterface(Robolectric.buildService(JupiterService.class).create().get().onBind(new Intent()));
    }

    @After
    public void fresh() {
        MainAppHost.fresh();
    }

    @Test
    public void withNothingStoredTheAdComesFromTmsAndAClickReachesTmsService() throws Exception {
        // UpdateServer must be running for syncMainApp, which fetches from it; the finally block
        // stops it even when an assertion fails.
        UpdateServer server = UpdateServer.start();
        try {
            jupiter.startActivity(HOST, ENTRANCE, 0, false);
            // The first launch only makes Jupiter's package known to the main app: an SDK app
            // config row for it appears in DBManager, and no dialog is shown.
            assertTrue(settleUntil(() -> DBManager.getInstance().getSdkAppConfigByPkgName(app.getPackageName(), "") != null));
            assertNull(ShadowDialog.getLatestDialog());
            // The sync also fetches the configs of recorded callers, Jupiter included, and caches
            // the two creatives with their images.
            host.syncMainApp();

            jupiter.startActivity(HOST, ENTRANCE, 0, false);
            Dialog ad = shownAd();
            assertEquals("Music Player", text(ad, R.id.apk_title));
            assertEquals("Plays the music on your phone.", text(ad, R.id.apk_summary));
            assertEquals("Phone Helper", text(ad, R.id.app_name));
            assertNotNull(((ImageView) ad.findViewById(R.id.image)).getDrawable());
            assertNotNull(((ImageView) ad.findViewById(R.id.apk_icon)).getDrawable());
            // The shown creative is stored under sp_ad_data_1000000001, the key the second test
            // fills by hand.
            assertTrue(settleUntil(() -> SpUtil.getSP().getString("sp_ad_data_1000000001").contains("Music Player")));

            // Clicking the title closes the ad, starts AppUpdateDetailActivity for the creative's
            // app and logs an aaf event with reason click.
            ad.findViewById(R.id.apk_title).performClick();
            assertFalse(ad.isShowing());
            // A one-element array lets the lambda keep the intent, since getNextStartedActivity
            // takes it off the queue.
            Intent[] page = new Intent[1];
            assertTrue(settleUntil(() -> (page[0] = shadowOf(app).getNextStartedActivity()) != null));
            assertEquals(AppUpdateDetailActivity.class.getName(), page[0].getComponent().getClassName());
            assertEquals("com.example.music", ((AppItem) page[0].getParcelableExtra("item_info")).pkgName);
            assertTrue(event("aaf").contains("reason=click"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void theStoredCreativeShowsOnlyForAnIncludedEntranceAndEndsOnCountdownOrSkip() throws Exception {
        // A stored creative is shown without asking TmsService; neither a non-entrance class of
        // the host nor a package outside the list shows it.
        SpUtil.getSP().putString("sp_ad_data_1000000001", TestCreative.json("Stored ad"));
        jupiter.startActivity(HOST, HOST + ".Settings", 0, false);
        jupiter.startActivity("com.example.other", ENTRANCE, 0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        jupiter.startActivity(HOST, ENTRANCE, 0, true);
        Dialog ad = shownAd();
        assertEquals("Stored ad", text(ad, R.id.apk_title));
        // shownAd already idled 300 ms, so the ad is still up at about 4.8 s and gone by 5.4 s,
        // ending with reason end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertTrue(ad.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(ad.isShowing());
        assertTrue(event("aaf").contains("reason=end"));

        // Another launch shows the stored creative again; the skip button ends it at once, with
        // reason skip.
        jupiter.startActivity(HOST, ENTRANCE, 0, false);
        Dialog again = shownAd();
        again.findViewById(R.id.skip).performClick();
        assertFalse(again.isShowing());
        assertTrue(event("aaf").contains("reason=skip"));
    }

    /** The ad dialog, once shown and filled. */
    private static Dialog shownAd() throws InterruptedException {
        // Waits for a dialog that is showing, then 300 ms more so its texts and images are bound.
        assertTrue(settleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The last analytics event of that name. */
    private static String event(String name) {
        // Starts empty, so a missing event gives "" and the contains() assertions fail instead of
        // throwing.
        String last = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Firebase")) {
            if (item.msg.contains(name + " {")) last = item.msg;
        }
        return last;
    }
}
