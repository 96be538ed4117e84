/*
 * Checks ConfigUtil.getConfig against the FirebaseRemoteConfig defaults and against edited values.
 * The defaults give layout 0, click strategy 2, a 5 s duration, a shown label and two included
 * entrances. A removed include list gives null, and values that aren't numbers or booleans give 0
 * and false.
 */
package com.transsion.appupdate.jupiter.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.transsion.appupdate.jupiter.model.ConfigInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class ConfigUtilTest {

    @After
    public void fresh() {
        // The remote config instance is static; resetting it undoes the edits to mValues made by
        // the second test.
        ReflectionHelpers.setStaticField(FirebaseRemoteConfig.class, "sInstance", null);
    }

    @Test
    public void theConfigHoldsTheRemoteValuesAndTheIncludedEntrancesWithTheirPlacements() {
        ConfigInfo config = ConfigUtil.getConfig();
        assertEquals(0, config.getLayout_type());
        assertEquals(2, config.getClick_respond_strategy());
        assertEquals(5, config.getAd_duration());
        assertTrue(config.isIs_show_ad_label());
        assertEquals(2, config.getInclude_packages().size());
        ConfigInfo.IncludePackagesBean weather = config.getInclude_packages().get(1);
        // The second include entry is the weathers app's launcher activity, with ID 1000000002.
        assertEquals("com.transsion.weathers/com.transsion.weathers.MainActivity/1000000002",
                weather.getPkg() + "/" + weather.getClassname() + "/" + weather.getId());
    }

    @Test
    public void missingIncludesGiveNoListAndUnreadableNumbersZero() {
        Properties values = ReflectionHelpers.getField(FirebaseRemoteConfig.getInstance(), "mValues");
        values.remove("include_packages");
        values.setProperty("ad_duration", "soon");
        values.setProperty("is_show_ad_label", "yes");
        ConfigInfo config = ConfigUtil.getConfig();
        assertNull(config.getInclude_packages());
        assertEquals(0, config.getAd_duration());
        assertEquals(false, config.isIs_show_ad_label());
    }
}
