/*
 * Drives JupiterActivity directly with an intent carrying a host package and a creative's JSON.
 * One test checks what it shows over the installed host app and when its countdown closes it; the
 * other checks that a missing image file closes it at once. installHostApps supplies the host
 * app's label.
 */
package com.transsion.appupdate.jupiter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.transsion.appupdate.jupiter.R;
import com.transsion.appupdate.jupiter.TestCreative;
import com.transsion.appupdate.jupiter.host.MainAppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JupiterActivityTest {

    @Test
    public void showsTheAdItIsGivenOverTheHostAppAndClosesOnCountdown() throws Exception {
        new MainAppHost().installHostApps();
        Intent intent = new Intent().putExtra("package_name", "com.transsion.phonemaster")
                .putExtra("data", TestCreative.json("Given ad"));
        Activity ad = Robolectric.buildActivity(JupiterActivity.class, intent).setup().get();
        // 500 ms lets the views fill and the image load from its file URI.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("Given ad", ((TextView) ad.findViewById(R.id.apk_title)).getText().toString());
        assertEquals("An app", ((TextView) ad.findViewById(R.id.apk_summary)).getText().toString());
        assertEquals("Phone Helper", ((TextView) ad.findViewById(R.id.app_name)).getText().toString());
        assertNotNull(((ImageView) ad.findViewById(R.id.image)).getDrawable());

        // With the earlier 500 ms this is 5 s after setup and the ad is still open; after 1 s more
        // it is finishing, so the countdown ends between 5 and 6 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertFalse(ad.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(ad.isFinishing());

        // An intent with neither package nor data finishes the activity during setup.
        assertTrue(Robolectric.buildActivity(JupiterActivity.class, new Intent()).setup().get().isFinishing());
    }

    @Test
    public void aMissingImageFileClosesTheAd() throws Exception {
        new MainAppHost().installHostApps();
        Intent intent = new Intent().putExtra("package_name", "com.transsion.phonemaster");
        // Only the image path is redirected, to a file that was never written; the icon stays
        // valid.
        String missing = TestCreative.json("Gone ad").replaceFirst("image\\.png", "missing.png");
        Activity ad = Robolectric.buildActivity(JupiterActivity.class, intent.putExtra("data", missing)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(ad.isFinishing());
    }
}
