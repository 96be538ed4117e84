// Stand-in for Firebase Remote Config: values come from remote_config.properties shipped next to this class.
package com.google.firebase.remoteconfig;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig sInstance;

    private final Properties mValues = new Properties();

    private FirebaseRemoteConfig() {
        try (InputStream in = FirebaseRemoteConfig.class.getResourceAsStream("remote_config.properties")) {
            if (in != null) {
                mValues.load(in);
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot read remote_config.properties", e);
        }
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    /**
     * A missing or unreadable value gives 0, as Firebase's static default does.
     */
    public long getLong(String key) {
        try {
            return Long.parseLong(mValues.getProperty(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * A missing value gives false.
     */
    public boolean getBoolean(String key) {
        // Only "true", in any case, gives true here, whereas Firebase also reads values such as
        // "1", "yes" or "on" as true.
        return Boolean.parseBoolean(mValues.getProperty(key, "false").trim());
    }

    /**
     * A missing value gives "".
     */
    public String getString(String key) {
        return mValues.getProperty(key, "").trim();
    }
}
