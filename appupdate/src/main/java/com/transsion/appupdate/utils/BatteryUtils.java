/*
 * Reads the current battery charge as a percentage from BatteryManager, returning 0 when the
 * service is unavailable.
 */
package com.transsion.appupdate.utils;

import android.content.Context;
import android.os.BatteryManager;

public class BatteryUtils {

    public static int getBatteryCapacity(Context context) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (null != batteryManager) {
            return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        return 0;
    }
}
