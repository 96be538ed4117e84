/*
 * Builds a device information report for tracking by reading the current PhoneInfo from the
 * PhoneInfoManager singleton each time a bundle is requested, so it keeps no state of its own.
 */
package com.transsion.appupdate.reportBean;

import android.os.Bundle;

import com.transsion.appupdate.manager.PhoneInfoManager;
import com.transsion.common.bean.PhoneInfo;

/**
 * 手机信息汇报数据
 */

public class PhoneInfoReportData implements SubBundleData {
    @Override
    public Bundle getBundle() {
        // A fresh lookup on every call means two bundles taken at different times can differ, for
        // example in location or network.
        PhoneInfo phoneInfo = PhoneInfoManager.getInstance().getPhoneInfo();
        Bundle bundle = new Bundle();
        bundle.putString("pkg", phoneInfo.getPkgName());
        bundle.putInt("vc", phoneInfo.getVersionCode());
        bundle.putString("vn", phoneInfo.getVersionName());
        bundle.putString("iuid", phoneInfo.getIuid());
        bundle.putString("android_id", phoneInfo.getAndroidID());
        bundle.putInt("width", phoneInfo.getScreenWidth());
        bundle.putInt("height", phoneInfo.getScreenHeight());
        bundle.putInt("dpi", phoneInfo.getDpi());
        bundle.putString("mmc", phoneInfo.getMmc());
        bundle.putString("latitude", phoneInfo.getLatitude());
        bundle.putString("longitude", phoneInfo.getLongitude());
        bundle.putInt("lac", phoneInfo.getLac());
        // The cell identifier is written as cid, the same key that creative IDs use in other
        // report bundles.
        bundle.putInt("cid", phoneInfo.getCid());
        bundle.putString("country", phoneInfo.getCountry());
        bundle.putString("language", phoneInfo.getLanguage());
        bundle.putString("network", phoneInfo.getNetwork());
        bundle.putString("model", phoneInfo.getModel());
        bundle.putString("brand", phoneInfo.getBrand());
        bundle.putInt("os_version", phoneInfo.getOsVersion());
        bundle.putString("build_version", phoneInfo.getBuildVersion());
        return bundle;
    }
}
