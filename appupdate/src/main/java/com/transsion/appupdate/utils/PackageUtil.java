/*
 * Answers questions about installed packages through the PackageManager, each returning a neutral
 * value ("", 0, null or false) instead of throwing when the context, name or package is missing.
 * getPackageInfo is the shared lookup behind the version and existence checks, and getPackageName
 * strips the "|alias" suffix that getSignWrap accepts.
 */
package com.transsion.appupdate.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.transsion.common.log.CS;
import com.transsion.core.CoreUtil;

import java.security.MessageDigest;

public class PackageUtil {

    /**
     * Separates a TMS caller's package from its SDK alias, as in "<package>|<alias>".
     */
    private static final String WRAP_SEPARATOR = "|";

    /**
     * Null when the package is not installed.
     */
    public static PackageInfo getPackageInfo(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return null;
        }
        // Lookup failures such as NameNotFoundException become null here, so callers only check
        // for null.
        try {
            return context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * This app's own package name; a null context falls back to the application context.
     */
    public static String getSelfPackageName(Context context) {
        Context ctx = context != null ? context : CoreUtil.getContext();
        return ctx != null ? ctx.getPackageName() : null;
    }

    public static String getVersionName(Context context) {
        // A null context still gives "": the name falls back, but getPackageInfo itself returns
        // null without a context.
        PackageInfo info = getPackageInfo(context, getSelfPackageName(context));
        return info != null ? info.versionName : "";
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, getSelfPackageName(context));
        return info != null ? info.versionCode : 0;
    }

    /**
     * True when the package is installed at any version.
     */
    public static boolean checkApkExist(Context context, String pkgName) {
        return getPackageInfo(context, pkgName) != null;
    }

    /**
     * True when the package is installed at versionCode or a later version; a lower installed
     * version still needs the update, so it gives false.
     */
    public static boolean checkApkExist(Context context, String pkgName, int versionCode) {
        PackageInfo info = getPackageInfo(context, pkgName);
        // Installed 12 with versionCode 12 gives true; with 13 it gives false.
        return info != null && info.versionCode >= versionCode;
    }

    /**
     * The package a caller name "<package>|<alias>" stands for (the part before '|'); a plain
     * package name comes back unchanged.
     */
    public static String getPackageName(String pkgName) {
        if (pkgName == null) {
            return null;
        }
        int index = pkgName.indexOf(WRAP_SEPARATOR);
        // "a.b|c" has '|' at index 3 and gives "a.b"; "|c" gives "", which getSignWrap then
        // answers with "".
        return index >= 0 ? pkgName.substring(0, index) : pkgName;
    }

    /**
     * SHA-1 of the signing certificate of the package that pkgName (plain or "<package>|<alias>")
     * names, as 40 lower-case hex digits; "" when the package or its signature is not found.
     */
    public static String getSignWrap(Context context, String pkgName) {
        String realPkgName = getPackageName(pkgName);
        if (context == null || TextUtils.isEmpty(realPkgName)) {
            return "";
        }
        try {
            // GET_SIGNATURES is needed or the signatures array comes back null.
            PackageInfo info = context.getPackageManager().getPackageInfo(realPkgName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // Only the first certificate is hashed; SHA-1 gives 20 bytes.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a byte such as -1 into 255, printed "ff", so every byte
                // yields exactly two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            CS.log.e("PackageUtil", "getSignWrap " + pkgName + ": " + e);
            return "";
        }
    }

    /**
     * Opens the package's launcher activity in a new task; does nothing when it has none.
     */
    public static void startApp(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return;
        }
        // Null when the package is missing or has no launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (intent == null) {
            CS.log.d("PackageUtil", "no launch intent for " + pkgName);
            return;
        }
        // Needed so that a context that is not an activity, such as the application, can start the
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // A start failure such as ActivityNotFoundException is only recorded, never thrown to
            // the caller.
            context.startActivity(intent);
        } catch (Exception e) {
            CS.log.e("PackageUtil", "startApp " + pkgName + ": " + e);
        }
    }
}
