/*
 * Checks that AdvertiseStrategyFactory maps layout types 0, 1 and 2 to the card, banner and
 * curtain strategies and every other type to the card, and checks the pixel image sizes each
 * strategy computes.
 */
package com.transsion.appupdate.jupiter.presenter;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import com.transsion.appupdate.jupiter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AdvertiseStrategyFactoryTest {

    @Test
    public void theLayoutTypePicksTheStrategyAndAnyOtherGivesTheCard() {
        assertEquals(R.layout.activity_layout_card, AdvertiseStrategyFactory.getAdvertiseStrategy(0).getLayoutResId());
        assertEquals(R.layout.activity_layout_banner, AdvertiseStrategyFactory.getAdvertiseStrategy(1).getLayoutResId());
        assertEquals(R.layout.activity_layout_curtain, AdvertiseStrategyFactory.getAdvertiseStrategy(2).getLayoutResId());
        assertEquals(R.layout.activity_layout_card, AdvertiseStrategyFactory.getAdvertiseStrategy(3).getLayoutResId());
        assertEquals(R.layout.activity_layout_card, AdvertiseStrategyFactory.getAdvertiseStrategy(-1).getLayoutResId());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void imageSizesAreTheDimensScaledByTheDensityAndTheCurtainSpansTheScreen() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        IAdvertiseStrategy card = new CardLayoutStrategy();
        IAdvertiseStrategy banner = new BannerLayoutStrategy();
        IAdvertiseStrategy curtain = new CurtainLayoutStrategy();
        // Card and banner are dp sizes doubled (600x314 from 300x157 dp, 640x200 from 320x100 dp);
        // the curtain takes the full 720 px screen width and 480 px height.
        assertEquals("600x314", card.getImageWidth(res) + "x" + card.getImageHeight(res));
        assertEquals("640x200", banner.getImageWidth(res) + "x" + banner.getImageHeight(res));
        assertEquals("720x480", curtain.getImageWidth(res) + "x" + curtain.getImageHeight(res));
    }
}
