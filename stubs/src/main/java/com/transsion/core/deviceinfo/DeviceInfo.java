// Stand-in for the maker's core library: device ids from the platform, "" where there is none or no permission.
package com.transsion.core.deviceinfo;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.transsion.core.CoreUtil;

public class DeviceInfo {
    // The advertising id comes from Google Play services, which this build does not have.
    public static String getGAId() {
        return "";
    }

    public static String getIMEI() {
        try {
            return orEmpty(telephony().getImei());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getIMSI() {
        try {
            return orEmpty(telephony().getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidID() {
        try {
            return orEmpty(Settings.Secure.getString(CoreUtil.getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            return "";
        }
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) CoreUtil.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
