// Stand-in for the Athena analytics SDK: each event is written to the log (tag "Athena") instead of being sent.
package com.transsion.ga;

import android.content.Context;
import android.util.Log;

import com.transsion.athena.data.TrackData;

import java.util.ArrayList;
import java.util.List;

public class AthenaAnalytics {
    private static final String TAG = "Athena";

    private static boolean sEnabled = true;
    private static final List<String> sPending = new ArrayList<>();

    private static final AthenaAnalytics sInstance = new AthenaAnalytics();

    private AthenaAnalytics() {
    }

    public static void init(Context context, String appTag, int appId, boolean debug, boolean enable) {
        sEnabled = enable;
        Log.i(TAG, "init appTag=" + appTag + " appId=" + appId + " debug=" + debug + " enable=" + enable);
    }

    public static void setTest(boolean test) {
        Log.i(TAG, "setTest " + test);
    }

    /**
     * One instance serves every tid; each track call names the event's own tid.
     */
    public static AthenaAnalytics getInstance(int tid) {
        return sInstance;
    }

    /**
     * While tracking is disabled the event is dropped. Otherwise it is logged and held until
     * submitAll.
     */
    public void track(String eventName, TrackData data, int tid) {
        String event = eventName + " tid=" + tid + " " + data;
        if (!sEnabled) {
            Log.d(TAG, "dropped (disabled): " + event);
            return;
        }
        Log.i(TAG, "track " + event);
        synchronized (sPending) {
            sPending.add(event);
        }
    }

    public static void submitAll() {
        synchronized (sPending) {
            Log.i(TAG, "submitAll: " + sPending.size() + " events");
            sPending.clear();
        }
    }

    public static void enable(boolean enable) {
        sEnabled = enable;
        Log.i(TAG, "enable " + enable);
    }
}
