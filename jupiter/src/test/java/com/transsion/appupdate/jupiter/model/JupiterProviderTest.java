/*
 * Tests JupiterProvider's entrance table. An insert replaces the earlier row of the same package,
 * and row URIs are not served. The table fills with the launcher activities of installed apps that
 * Jupiter's config lists, leaving other launcher apps out.
 */
package com.transsion.appupdate.jupiter.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import com.transsion.appupdate.jupiter.host.MainAppHost;
import com.transsion.appupdate.jupiter.model.JupiterContract.Entrance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JupiterProviderTest {

    @Test
    public void insertKeepsOneEntrancePerPackageAndRowUrisAreIgnored() {
        // setupContentProvider registers the provider under AUTHORITY and returns it, so this test
        // calls the provider directly rather than through a resolver.
        JupiterProvider provider = Robolectric.setupContentProvider(JupiterProvider.class, JupiterContract.AUTHORITY);
        provider.insert(Entrance.CONTENT_URI, entrance("com.example.game", "com.example.game.Splash"));
        // Same package with a new class: the second insert replaces the first, so one row remains,
        // with com.example.game.Main.
        provider.insert(Entrance.CONTENT_URI, entrance("com.example.game", "com.example.game.Main"));

        try (Cursor c = provider.query(Entrance.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("com.example.game.Main", c.getString(c.getColumnIndex(Entrance.CLASS_NAME)));
        }
        // A URI with a row ID appended isn't matched, and query gives null rather than a cursor.
        assertNull(provider.query(Uri.withAppendedPath(Entrance.CONTENT_URI, "1"), null, null, null, null));
    }

    @Test
    public void theEntrancesAreTheLauncherActivitiesOfTheInstalledListedApps() throws Exception {
        new MainAppHost().installHostApps();
        // A launcher app that isn't in include_packages has to stay out of the table.
        ComponentName unlisted = new ComponentName("com.example.other", "com.example.other.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(unlisted);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(unlisted, launcher);

        String listed = "[com.transsion.phonemaster/com.transsion.phonemaster.MainActivity, "
                + "com.transsion.weathers/com.transsion.weathers.MainActivity]";
        // The table is filled asynchronously, so the check is polled; the expected string is in
        // package-name order, because entrances() sorts by package.
        assertTrue(MainAppHost.settleUntil(() -> listed.equals(entrances())));
    }

    private static String entrances() {
        List<String> rows = new ArrayList<>();
        // If the resolver returns a null cursor, moveToNext throws, and the exception leaves
        // settleUntil instead of counting as not ready yet.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Entrance.CONTENT_URI, null, null, null, Entrance.PACKAGE_NAME)) {
            while (c.moveToNext()) {
                rows.add(c.getString(c.getColumnIndex(Entrance.PACKAGE_NAME)) + "/" + c.getString(c.getColumnIndex(Entrance.CLASS_NAME)));
            }
        }
        return rows.toString();
    }

    private static ContentValues entrance(String pkg, String cls) {
        ContentValues cv = new ContentValues();
        cv.put(Entrance.PACKAGE_NAME, pkg);
        cv.put(Entrance.CLASS_NAME, cls);
        return cv;
    }
}
