/*
 * Base TMS report: callers set an action code and an SDK app package name, and getBundle packs
 * them with the current time under action, sdk_app_pkg and ts. Subclasses call super.getBundle and
 * add their own keys to the same Bundle.
 */
package com.transsion.appupdate.reportBean;

import android.os.Bundle;

/**
 * @FileDescription tms 上报的属性值
 */
public class TmsActionData  implements SubBundleData{

    public static final int ACTION_BIND = 1;
    public static final int ACTION_UNBIND = 2;
    public static final int ACTION_CHECK_NOT_ENABLE = 3;
    public static final int ACTION_CREATIVE_GET = 4;
    public static final int ACTION_CREATIVE_SHOW = 5;
    public static final int ACTION_CREATIVE_CLICK = 6;

    /**
     * Stays 0 if setAction is never called, and 0 matches none of the ACTION_ constants.
     */
    private int action;
    private String sdkAppPkgName;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getSdkAppPkgName() {
        return sdkAppPkgName;
    }

    public void setSdkAppPkgName(String sdkAppPkgName) {
        this.sdkAppPkgName = sdkAppPkgName;
    }


    @Override
    public Bundle getBundle() {
        Bundle data = new Bundle();
        data.putInt("action", action);
        data.putString("sdk_app_pkg", sdkAppPkgName);
        data.putLong("ts", System.currentTimeMillis());
        return data;
    }
}
