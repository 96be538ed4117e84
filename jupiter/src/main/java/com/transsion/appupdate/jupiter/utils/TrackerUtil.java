/*
 * Three static methods each pack their arguments into a Bundle and send it through track as one
 * short-named Firebase Analytics event: "aas" for a shown ad, "aaf" for its close and "sgti" for a
 * creative request. track creates the FirebaseAnalytics instance on first use from CoreUtil's
 * context, so CoreUtil.init must have run first, as JupiterApplication does.
 */
package com.transsion.appupdate.jupiter.utils;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.transsion.core.CoreUtil;

/**
 * Ad events to Firebase Analytics. Whether they are collected follows the collection switch that
 * JupiterDialog sets from the user-experience setting.
 */
public class TrackerUtil {

    /**
     * Created at the first event and reused for the life of the process.
     */
    private static FirebaseAnalytics sFirebaseAnalytics;

    private TrackerUtil() {
    }

    /**
     * The ad is shown for the host package pkgName, in the named layout.
     */
    public static void trackerAas(String pkgName, String appId, String placementId, String layout) {
        Bundle bundle = new Bundle();
        bundle.putString("pkg", pkgName);
        bundle.putString("app_id", appId);
        bundle.putString("placement_id", placementId);
        bundle.putString("layout", layout);
        track("aas", bundle);
    }

    /**
     * The ad is closed: reason is "end", "skip", "click", "home", "recent" or an error message.
     */
    public static void trackerAaf(String pkgName, String appId, String placementId, String reason) {
        Bundle bundle = new Bundle();
        bundle.putString("pkg", pkgName);
        bundle.putString("app_id", appId);
        bundle.putString("placement_id", placementId);
        bundle.putString("reason", reason);
        track("aaf", bundle);
    }

    /**
     * A creative request to TMS ended: result is the app id on success, the failure message otherwise.
     */
    public static void trackerSgti(String pkgName, String extra, boolean success, String placementId, String result) {
        Bundle bundle = new Bundle();
        bundle.putString("pkg", pkgName);
        bundle.putString("extra", extra);
        // The only boolean in any event. trackerSgti("a.b", "", true, "7", "42") logs event sgti
        // with pkg a.b, extra empty, success true, placement_id 7 and result 42.
        bundle.putBoolean("success", success);
        bundle.putString("placement_id", placementId);
        bundle.putString("result", result);
        track("sgti", bundle);
    }

    private static void track(String event, Bundle bundle) {
        if (sFirebaseAnalytics == null) {
            sFirebaseAnalytics = FirebaseAnalytics.getInstance(CoreUtil.getContext());
        }
        sFirebaseAnalytics.logEvent(event, bundle);
    }
}
