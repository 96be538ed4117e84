/*
 * Builds a new ConfigInfo on every call from Firebase Remote Config: the entrance list is parsed
 * from its JSON string, and the four scalar settings are then copied onto the result.
 */
package com.transsion.appupdate.jupiter.utils;

import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.transsion.appupdate.jupiter.model.ConfigInfo;
import com.transsion.json.Tson;

/**
 * Reads the ad config from remote config. Each ConfigInfo field is the remote key of the same name,
 * the keys JupiterActivity reads too; "include_packages" holds a JSON array of
 * {"pkg", "classname", "id"} entries, where id is the placement id of that entrance.
 */
public class ConfigUtil {

    private static final String KEY_LAYOUT_TYPE = "layout_type";
    private static final String KEY_CLICK_RESPOND_STRATEGY = "click_respond_strategy";
    private static final String KEY_AD_DURATION = "ad_duration";
    private static final String KEY_IS_SHOW_AD_LABEL = "is_show_ad_label";
    private static final String KEY_INCLUDE_PACKAGES = "include_packages";

    private ConfigUtil() {
    }

    public static ConfigInfo getConfig() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        ConfigInfo configInfo = null;
        String includePackages = remoteConfig.getString(KEY_INCLUDE_PACKAGES);
        if (!TextUtils.isEmpty(includePackages)) {
            // Parsed as ConfigInfo's own field, so the list gets its element type.
            configInfo = Tson.fromJson("{\"" + KEY_INCLUDE_PACKAGES + "\":" + includePackages + "}", ConfigInfo.class);
        }
        // A missing list, or a parse that gives null, still yields a ConfigInfo, so the scalar
        // settings below are always set.
        if (configInfo == null) {
            configInfo = new ConfigInfo();
        }

        // Remote Config returns 0 or false for keys it has no value for; the long values are
        // narrowed to int.
        configInfo.setLayout_type((int) remoteConfig.getLong(KEY_LAYOUT_TYPE));
        configInfo.setClick_respond_strategy((int) remoteConfig.getLong(KEY_CLICK_RESPOND_STRATEGY));
        configInfo.setAd_duration((int) remoteConfig.getLong(KEY_AD_DURATION));
        configInfo.setIs_show_ad_label(remoteConfig.getBoolean(KEY_IS_SHOW_AD_LABEL));
        return configInfo;
    }
}
