package com.transsion.appupdate.jupiter.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.transsion.appupdate.jupiter.model.JupiterContract.Entrance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JupiterProviderTest {

    @Test
    public void insertKeepsOneEntrancePerPackageAndRowUrisAreIgnored() {
        JupiterProvider provider = Robolectric.setupContentProvider(JupiterProvider.class, JupiterContract.AUTHORITY);
        provider.insert(Entrance.CONTENT_URI, entrance("com.example.game", "com.example.game.Splash"));
        provider.insert(Entrance.CONTENT_URI, entrance("com.example.game", "com.example.game.Main"));

        try (Cursor c = provider.query(Entrance.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("com.example.game.Main", c.getString(c.getColumnIndex(Entrance.CLASS_NAME)));
        }
        assertNull(provider.query(Uri.withAppendedPath(Entrance.CONTENT_URI, "1"), null, null, null, null));
    }

    private static ContentValues entrance(String pkg, String cls) {
        ContentValues cv = new ContentValues();
        cv.put(Entrance.PACKAGE_NAME, pkg);
        cv.put(Entrance.CLASS_NAME, cls);
        return cv;
    }
}
