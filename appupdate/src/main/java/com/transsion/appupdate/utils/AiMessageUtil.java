package com.transsion.appupdate.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.transsion.common.log.CS;
import com.transsion.osupdate.Logger;

public class AiMessageUtil {
    /**
     * Both methods reach this provider through ContentResolver.call, using the method names
     * "change_badge" and "key_menu_tip".
     */
    private static final String AUTHORITY = "com.android.settings.IvoiceProvider";
    private static final Uri SETTINGS_URI = Uri.parse("content://" + AUTHORITY);
    /**
     * Values for the flag argument.
     */
    public static final int TIP_FLAG_HIDE = 0;
    public static final int TIP_FLAG_SHOW = 1;

    /**
     * Sends a badge flag for the given component to the settings provider.
     * @param context any context; its application context is used
     * @param packageName component's package name
     * @param className component's class name
     * @param flag show or hide; negative values are ignored
     */
    public static void setChangeBadge(Context context, String packageName, String className, int flag) {
        if (flag < 0) return;
        try {
            CS.log.d("AiMessageUtil setChangeBadge", "pkg = " + packageName + " ,activity = " + className + " ,flag = " + flag);
            final Bundle extras = new Bundle();
            extras.putString("package", packageName);
            extras.putString("class", className);
            extras.putInt("flag", flag);
            // Any exception, including a missing provider, is printed and swallowed.
            context.getApplicationContext().getContentResolver().call(SETTINGS_URI, "change_badge", null, extras);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike setChangeBadge, any flag value is sent, including negatives. Failures are printed and
     * swallowed.
     */
    public static void setTipBadge(Context context, String packageName, String className, int flag) {
        try {
            Logger.d("AiMessageUtil  setTipBadge", "pkg = " + packageName + " ,activity = " + className + " ,flag = " + flag);
            final Bundle extras = new Bundle();
            extras.putString("package", packageName);
            extras.putString("class", className);
            extras.putInt("flag", flag);
            context.getApplicationContext().getContentResolver().call(SETTINGS_URI, "key_menu_tip", null, extras);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
