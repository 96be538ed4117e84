/*
 * Builds the creative JSON that Jupiter's activity and dialog read, with fixed creativeID 7 and
 * appId 9, the given title, and icon and image paths given as file URIs of PNGs in this app's
 * files directory.
 */
package com.transsion.appupdate.jupiter;

import android.graphics.Bitmap;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** An app creative as TMS hands it on, its icon and image cached as files of this app. */
public class TestCreative {

    public static String json(String title) throws IOException {
        return "{\"creativeIndex\":{\"creativeID\":7},\"appId\":9,\"title\":\"" + title + "\",\"description\":\"An app\","
                + "\"icon\":{\"cachedFilePath\":\"" + png("icon") + "\"},\"images\":[{\"cachedFilePath\":\"" + png("image") + "\"}]}";
    }

    /**
     * Each call rewrites the named file with a blank 8x8 PNG; json puts the title in unescaped, so
     * it must hold no quote or backslash.
     */
    private static String png(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }
}
