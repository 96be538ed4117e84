/*
 * Reports whether a tap comes within 800 ms of the previous one, with one timestamp shared by all
 * callers.
 */
package com.transsion.appupdate.utils;

public class ButtonUtil {

    private static final int MIN_CLICK_DELAY_TIME = 800;
    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
        long curClickTime = System.currentTimeMillis();
        boolean flag = (curClickTime - lastClickTime) < MIN_CLICK_DELAY_TIME;
        lastClickTime = curClickTime;
        return flag;
    }
}
