// Stand-in for Firebase Analytics: each event is written to the log (tag "Firebase") instead of being sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseAnalytics {
    private static final String TAG = "Firebase";
    private static FirebaseAnalytics sInstance;

    private boolean mCollectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        Map<String, Object> fields = new LinkedHashMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                fields.put(key, params.get(key));
            }
        }
        if (!mCollectionEnabled) {
            Log.d(TAG, "dropped (collection disabled): " + name + " " + fields);
            return;
        }
        Log.i(TAG, "logEvent " + name + " " + fields);
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        mCollectionEnabled = enabled;
        Log.i(TAG, "setAnalyticsCollectionEnabled " + enabled);
    }

    /**
     * This only writes a log line, while Firebase's resetAnalyticsData clears the app's stored
     * analytics data and resets its app instance ID.
     */
    public void resetAnalyticsData() {
        Log.i(TAG, "resetAnalyticsData");
    }
}
