/*
 * Builds a URI that can be shared for a local file, and grants another package read access to such
 * a URI. On Android N and later the URI is a FileProvider content URI; on older versions it is a
 * plain file URI. getUriByPath wraps getUriByFile for string paths and returns the URI as text.
 */
package com.transsion.appupdate.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;

import com.transsion.core.log.LogUtils;

import java.io.File;

public class FileProviderUtil {

    /**
     * Use the FileProvider to get a content URI for a file.
     */
    public static Uri getUriByFile(Context context, @NonNull File file) {
        Uri uri = null;
        // A missing file is only logged and yields null. The @NonNull annotation does not stop a
        // null argument at runtime.
        if (file == null || !file.exists()) {
            LogUtils.e("TMS_SERVER", "file is not exists");
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority is the package name plus ".fileprovider", so a provider with
                // exactly that authority must be declared in the manifest, or getUriForFile
                // throws.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            } else {
                uri = Uri.fromFile(file);
            }
        }

        return uri;
    }

    public static String getUriByPath(Context context, @NonNull String filePath) {
        File file = new File(filePath);
        Uri uri = getUriByFile(context, file);
        if (uri == null) {
            return null;
        }

        return uri.toString();
    }

    /**
     * Grants the target package read-only access to the URI.
     */
    public static void grantUriPermission(Context context, Uri uri, String targetPackageName) {
        context.grantUriPermission(targetPackageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }


}
