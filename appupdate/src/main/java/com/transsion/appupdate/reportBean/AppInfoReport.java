/*
 * Carries a package name, version name and code, and a system app flag, all fixed at construction,
 * and turns them into a tracking Bundle.
 */
package com.transsion.appupdate.reportBean;

import android.os.Bundle;

public class AppInfoReport implements SubBundleData {
    private String pkg_name;
    private String version_name;
    private int version_code;
    private boolean is_system;

    public AppInfoReport(String pkg_name, String version_name, int version_code, boolean is_system) {
        this.pkg_name = pkg_name;
        this.version_name = version_name;
        this.version_code = version_code;
        this.is_system = is_system;
    }

    /**
     * Keys are shortened to pkg, vn, vc and is_system.
     */
    @Override
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("pkg", pkg_name);
        bundle.putString("vn", version_name);
        bundle.putInt("vc", version_code);
        bundle.putBoolean("is_system", is_system);
        return bundle;
    }
}
