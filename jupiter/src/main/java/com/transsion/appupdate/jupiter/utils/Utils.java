/*
 * Two PackageManager lookups for an installed package, its icon and its display label; both throw
 * NameNotFoundException when the package is not installed.
 */
package com.transsion.appupdate.jupiter.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class Utils {

    private Utils() {
    }

    /**
     * The launcher icon of an installed package.
     */
    public static Drawable getAppIcon(Context context, String packageName) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationIcon(packageName);
    }

    /**
     * The label of an installed package, as the launcher shows it.
     */
    public static String getAppName(Context context, String packageName) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        // Flags 0 asks for no extra metadata; getApplicationLabel returns a CharSequence, hence
        // toString.
        ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
        return pm.getApplicationLabel(applicationInfo).toString();
    }
}
