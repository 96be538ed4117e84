/*
 * Classifies the active network for download decisions. Every check goes through
 * getActiveNetworkInfo, which yields null for a null context or a missing connectivity service,
 * and each caller treats that null as no network. getNetworkType maps the network to a server
 * token, and isAllowNetWork matches that token against a comma-separated allow list.
 */
package com.transsion.appupdate.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.transsion.core.CoreUtil;

public class NetworkUtil {

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * True when the connected network is cellular, so a download would use data traffic.
     */
    public static boolean isMobileData(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * The current network as one of the server's tokens: "wifi", "2g", "3g", "4g" or "other"
     * (no network, or a kind the server does not name).
     */
    public static String getNetworkType() {
        // The context comes from CoreUtil.getContext(); when that is null the result is "other".
        NetworkInfo info = getActiveNetworkInfo(CoreUtil.getContext());
        // A network that exists but is not connected counts as none.
        if (info == null || !info.isConnected()) {
            return "other";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Mobile is checked after wifi so that Ethernet, Bluetooth and other types end as "other"
        // rather than being read by subtype.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "other";
        }
        // The subtype is a TelephonyManager NETWORK_TYPE constant; any subtype not listed, such as
        // UNKNOWN, falls to "other".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4g";
            default:
                return "other";
        }
    }

    /**
     * True when the current network type is one of the comma-separated tokens in networkList; an
     * empty list allows nothing.
     */
    public static boolean isAllowNetWork(String networkList) {
        if (TextUtils.isEmpty(networkList)) {
            return false;
        }
        String type = getNetworkType();
        // Tokens are trimmed and compared ignoring case: " WIFI, 4g" allows a wifi network.
        // Because an offline device reports "other", a list naming "other" also allows no network
        // at all.
        for (String allowed : networkList.split(",")) {
            if (type.equalsIgnoreCase(allowed.trim())) {
                return true;
            }
        }
        return false;
    }
}
