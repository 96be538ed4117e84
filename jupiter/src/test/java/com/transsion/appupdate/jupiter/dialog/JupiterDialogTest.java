/*
 * Shows JupiterDialog with a creative from TestCreative after the main app has started, and steers
 * it through FirebaseRemoteConfig values set by reflection in its mValues Properties. One test
 * reads which views got click listeners for each click_respond_strategy; the other finds the
 * layout chosen for layout_type in the analytics log.
 */
package com.transsion.appupdate.jupiter.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.transsion.appupdate.jupiter.R;
import com.transsion.appupdate.jupiter.TestCreative;
import com.transsion.appupdate.jupiter.host.MainAppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JupiterDialogTest {

    @Before
    public void start() throws Exception {
        MainAppHost.fresh();
        new MainAppHost().startMainApp();
    }

    @After
    public void fresh() {
        MainAppHost.fresh();
        // FirebaseRemoteConfig is a static singleton; dropping it discards the values edited by
        // remote() before the next test.
        ReflectionHelpers.setStaticField(FirebaseRemoteConfig.class, "sInstance", null);
    }

    @Test
    public void theLowTwoBitsOfTheClickStrategyPickTheViewsThatRespond() throws Exception {
        // By the low two bits: 1 (01) gives the ad area alone, 3 (11) and 7 (111, low bits 11)
        // give the action button, and 2 (10) and 4 (100, low bits 00) give every content view.
        assertEquals("[ad_area]", responding("1"));
        assertEquals("[action]", responding("3"));
        assertEquals("[action]", responding("7"));
        assertEquals("[image, apk_icon, apk_title, apk_summary, action]", responding("2"));
        assertEquals("[image, apk_icon, apk_title, apk_summary, action]", responding("4"));
    }

    @Test
    public void theLayoutTypeOfTheConfigPicksTheLayout() throws Exception {
        remote("layout_type", "2");
        show();
        boolean curtain = false;
        // Analytics events are logged under the Firebase tag; the aas event has to carry
        // layout=curtain, the layout AdvertiseStrategyFactoryTest ties to type 2.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Firebase")) {
            curtain |= item.msg.contains("aas {") && item.msg.contains("layout=curtain");
        }
        assertTrue(curtain);
    }

    private static String responding(String strategy) throws Exception {
        remote("click_respond_strategy", strategy);
        JupiterDialog dialog = show();
        StringBuilder ids = new StringBuilder();
        // The result lists resource entry names in this array's order, for example [image,
        // apk_icon, apk_title, apk_summary, action] for strategy 2.
        int[] views = {R.id.ad_area, R.id.image, R.id.apk_icon, R.id.apk_title, R.id.apk_summary, R.id.action};
        for (int id : views) {
            if (dialog.findViewById(id).hasOnClickListeners()) {
                ids.append(ids.length() == 0 ? "" : ", ").append(RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
            }
        }
        // Dismissing clears the way for the next show() in the same test.
        dialog.dismiss();
        return "[" + ids + "]";
    }

    private static JupiterDialog show() throws Exception {
        JupiterDialog dialog = new JupiterDialog(RuntimeEnvironment.getApplication(), "com.transsion.phonemaster", TestCreative.json("An ad"), 1000000001);
        dialog.show();
        // 300 ms lets the dialog bind the creative and set its listeners before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return dialog;
    }

    private static void remote(String key, String value) {
        Properties values = ReflectionHelpers.getField(FirebaseRemoteConfig.getInstance(), "mValues");
        values.setProperty(key, value);
    }
}
