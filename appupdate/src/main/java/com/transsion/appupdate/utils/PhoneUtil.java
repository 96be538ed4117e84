package com.transsion.appupdate.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.PowerManager;
import android.support.v7.app.AppCompatDelegate;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.transsion.appupdate.R;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers that read device, call, screen and build state for update checks and reports.
 */
public class PhoneUtil {
    final private static String CUSTOM_BUILD_VERSION_PROPERTY = "ro.mediatek.version.release";

    public static boolean isScreenOn(Context context) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn;
        // isInteractive() exists from API 20; older releases only offer the deprecated
        // isScreenOn().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            isScreenOn = power.isInteractive();
        } else {
            isScreenOn = power.isScreenOn();
        }

        return isScreenOn;
    }

    public static boolean isCalling(Context context) {
        boolean res = false;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService((Context.TELEPHONY_SERVICE));
        // Both an active call (off-hook) and an incoming call (ringing) count as calling; idle is
        // the only false case.
        if (TelephonyManager.CALL_STATE_OFFHOOK == telephonyManager.getCallState() ||
                TelephonyManager.CALL_STATE_RINGING == telephonyManager.getCallState()) {
            res = true;
        }
        return res;
    }

    public static boolean isScreenLock(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null ? keyguardManager.isKeyguardLocked() : false;
    }

    public static String getTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        if (null != tz) {
            // Gives the standard-time short name (daylight flag false), e.g. "GMT+08:00", even
            // during daylight time.
            return tz.getDisplayName(false, TimeZone.SHORT);
        }
        return "";
    }

    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    /**
     * mobile phone type(tablet or phone)
     */
    public static String getPlatform() {
        return "AndroidPhone";
    }


    public static String getScreenSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));
        // Real metrics include the system bars, so the size is the full panel.
        wm.getDefaultDisplay().getRealMetrics(dm);
        // Height comes first, e.g. "2340x1080" for a portrait 1080-wide screen.
        return dm.heightPixels + "x" + dm.widthPixels;
    }

    /**
     * Returns {launcher package, launcher versionName}; either entry stays null when unresolved or
     * on any exception.
     */
    public static String[] getLaunchInfo(Context context) {
        String[] launchInfo = new String[2];
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            ResolveInfo res = context.getPackageManager().resolveActivity(intent, 0);
            if (null != res && null != res.activityInfo && null != res.activityInfo.packageName) {
                // With several home apps and no default chosen, resolution lands on the system
                // chooser in package "android", which is not a launcher.
                if (!TextUtils.equals("android", res.activityInfo.packageName)) {
                    launchInfo[0] = res.activityInfo.packageName;
                    launchInfo[1] = context.getPackageManager().getPackageInfo(launchInfo[0], 0).versionName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return launchInfo;
    }

    /**
     * Returns -1 when no cell id can be read.
     */
    public static int getCid(Context context) {
        int cid = -1;
        TelephonyManager tel = null;

        try {
            tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            GsmCellLocation location = (GsmCellLocation) tel.getCellLocation();

            // A GSM location that is unknown also reports -1, which sends it to the CDMA path
            // below.
            cid = location.getCid();
        } catch (Exception e) {
            // falls back to CDMA below
        } finally {
            //gsm cdma 都兼容
            if (cid == -1) {
                try {
                    // The cast fails on a GSM location, and the exception is swallowed so -1 is
                    // returned.
                    CdmaCellLocation cdmaLocation = (CdmaCellLocation) tel.getCellLocation();

                    cid = cdmaLocation.getBaseStationId();
                } catch (Exception e) {

                }
            }
        }

        return cid;
    }

    /**
     * Same GSM-then-CDMA fallback as getCid; the CDMA network id stands in for the LAC.
     */
    public static int getLac(Context context) {
        int lac = -1;
        TelephonyManager tel = null;

        try {
            tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            GsmCellLocation location = (GsmCellLocation) tel.getCellLocation();
            lac = location.getLac();
        } catch (Exception e) {
            // falls back to CDMA below
        } finally {
            //gsm cdma 都兼容
            if (lac == -1) {
                try {
                    CdmaCellLocation cdmaLocation = (CdmaCellLocation) tel.getCellLocation();

                    lac = cdmaLocation.getNetworkId();
                } catch (Exception e) {

                }
            }
        }

        return lac;
    }

    public static String getBuildVersion() {
        String value = null;
        try {
            // SystemProperties is not in the public SDK, so it is reached by reflection.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(c, CUSTOM_BUILD_VERSION_PROPERTY, ""));
        } catch (Exception e) {
            value = null;
            e.printStackTrace();
        } finally {
            // Both an empty property and a failed lookup fall back to Build.DISPLAY, so the result
            // is never null or empty here.
            if (null == value || value.isEmpty()) {
                value = Build.DISPLAY;
            }
        }
        return value;
    }


    public static void setStatusBarAndNavigation(Activity activity, boolean transWindow) {
        Window window = activity.getWindow();
        // Bars are recolored only on API 28+ with night mode following the system; otherwise the
        // window is left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
            window.getDecorView();
            // Fully transparent, letting content draw behind the bar.
            window.setStatusBarColor(transWindow ? Color.TRANSPARENT : activity.getResources().getColor(R.color.status_bar_color, null));
            window.setNavigationBarColor(transWindow ? Color.TRANSPARENT : activity.getResources().getColor(R.color.navigation_bar_color, null));
        }
    }
}
