/*
 * Reads screen size and density from the context's resources and converts sp or dp to whole
 * pixels.
 */
package com.transsion.appupdate.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class MeasureUtil {

    private static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getDisplayWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    public static int getDensityDpi(Context context) {
        return getDisplayMetrics(context).densityDpi;
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * getDisplayMetrics(context).scaledDensity + 0.5f);
    }

    /**
     * Adding 0.5 before the int cast rounds a positive value to the nearest pixel: 11 dp at
     * density 1.5 is 16.5, plus 0.5 is 17.0, so 17.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * getDisplayMetrics(context).density + 0.5f);
    }
}
