/*
 * Checks that the auto-update switch of SettingsActivity starts on and that each tap writes its
 * new state to SpUtil's preferences under "auto_update".
 */
package com.transsion.appupdate.ui.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import com.transsion.appupdate.R;
import com.transsion.commonlib.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void theSwitchStoresAutoUpdate() {
        Switch autoUpdate = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.sw_setting_auto);
        assertTrue(autoUpdate.isChecked());
        autoUpdate.performClick();
        // Each read passes the opposite default, so the assertion can pass only when the tap
        // actually stored a value, not when the key is missing.
        assertFalse(SpUtil.getSP().getBoolean("auto_update", true));
        autoUpdate.performClick();
        assertTrue(SpUtil.getSP().getBoolean("auto_update", false));
    }
}
