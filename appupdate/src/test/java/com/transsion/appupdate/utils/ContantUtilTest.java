/*
 * Exercises three outcomes of ContantUtil.createIntent for an ad link: falling back to an in-app
 * page, opening a browser, or making no intent at all.
 */
package com.transsion.appupdate.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContantUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void linkAdFallsBackFromUnresolvedDeepLinkToTheWebViewPage() {
        // The deep link resolves to no activity, so with target "webView" the intent opens the
        // passed Activity class and carries the web address as "url".
        Intent intent = ContantUtil.createIntent(context, "nosuchscheme://open", "https://example.com/ad", "webView", Activity.class);
        assertEquals(Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://example.com/ad", intent.getStringExtra("url"));

        // A named browser package that is not installed still gives a view intent, with no package
        // set, so any matching handler may open it.
        Intent browser = ContantUtil.createIntent(context, null, "https://example.com/ad", "com.missing.browser", Activity.class);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertNull(browser.getPackage());

        // With no deep link, no target and an ftp address, createIntent returns null.
        assertNull(ContantUtil.createIntent(context, null, "ftp://example.com", null, Activity.class));
    }
}
