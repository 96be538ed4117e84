/*
 * Builds one shared PhoneInfo about this app and device and serializes it to JSON for requests.
 * The private constructor, run on the first getInstance call, fills the package, version, device
 * IDs, screen size and density, model, brand, SDK level and build version once. getPhoneInfo
 * refills the other fields on every call and returns that same static object, so every caller
 * holds one shared instance. getPhoneInfoJson refreshes those fields before serializing.
 */
package com.transsion.appupdate.manager;

import android.content.Context;
import android.os.Build;

import com.transsion.appupdate.utils.MeasureUtil;
import com.transsion.appupdate.utils.NetworkUtil;
import com.transsion.appupdate.utils.PackageUtil;
import com.transsion.appupdate.utils.PhoneUtil;
import com.transsion.common.bean.PhoneInfo;
import com.transsion.common.log.CS;
import com.transsion.core.CoreUtil;
import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.json.Tson;

import java.util.Locale;

public class PhoneInfoManager {

    private static PhoneInfoManager phoneInfoManager;

    private static PhoneInfo phoneInfo;

    /**
     * This instance field is initialized before the constructor body runs, so the constructor can
     * already pass it to the utility calls.
     */
    Context appContext = CoreUtil.getContext();

    public static PhoneInfoManager getInstance() {
        if (null == phoneInfoManager) {
            phoneInfoManager = new PhoneInfoManager();
        }
        return phoneInfoManager;
    }

    private PhoneInfoManager() {
        phoneInfo = new PhoneInfo();

        //应用包名及版本
        phoneInfo.setPkgName(CoreUtil.getContext().getPackageName());
        phoneInfo.setVersionName(PackageUtil.getVersionName(appContext));
        phoneInfo.setVersionCode(PackageUtil.getVersionCode(appContext));

        phoneInfo.setGaid(DeviceInfo.getGAId());
        phoneInfo.setIuid(DeviceInfo.getIMEI());
        phoneInfo.setAndroidID(DeviceInfo.getAndroidID());

        phoneInfo.setScreenWidth(MeasureUtil.getDisplayWidth(appContext));
        phoneInfo.setScreenHeight(MeasureUtil.getDisplayHeight(appContext));
        phoneInfo.setDpi(MeasureUtil.getDensityDpi(appContext));
        //设备信息
        phoneInfo.setModel(Build.MODEL);
        phoneInfo.setBrand(Build.BRAND);
        phoneInfo.setOsVersion(Build.VERSION.SDK_INT);
        phoneInfo.setBuildVersion(PhoneUtil.getBuildVersion());

    }

    public PhoneInfo getPhoneInfo() {
        // These fields are recomputed on every call rather than fixed in the constructor.
        phoneInfo.setMmc(DeviceInfo.getIMSI());

        // Latitude and longitude are always sent as empty strings.
        phoneInfo.setLatitude("");
        phoneInfo.setLongitude("");

        //获取基站信息
        phoneInfo.setLac(PhoneUtil.getLac(appContext));

        phoneInfo.setCid(PhoneUtil.getCid(appContext));

        // Country comes from the resources' configuration locale, while language comes from the
        // default Locale, so the two can describe different locales.
        phoneInfo.setCountry(appContext.getResources().getConfiguration().locale.getCountry());
        phoneInfo.setLanguage(Locale.getDefault().getLanguage());
        phoneInfo.setNetwork(NetworkUtil.getNetworkType());
        return phoneInfo;
    }

    public String getPhoneInfoJson() {
        // This call is made only for its side effect of refreshing the shared phoneInfo before it
        // is serialized.
        getPhoneInfo();
        String paramJson = Tson.toJson(phoneInfo);
        CS.log.d("TMS_APP", "PhoneInfo :" + paramJson);
        return paramJson;
    }
}
