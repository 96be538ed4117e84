// Stand-in for the maker's common library: the app's key-value store on SharedPreferences.
package com.transsion.commonlib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.transsion.core.CoreUtil;

public class SpUtil {
    private static final String NAME = "common_sp";
    private static final SpUtil INSTANCE = new SpUtil();

    public static SpUtil getSP() {
        return INSTANCE;
    }

    // The app runs in several processes; MODE_MULTI_PROCESS re-reads the file when another process changed it.
    private SharedPreferences prefs() {
        return CoreUtil.getContext().getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    // A null value removes the key.
    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
