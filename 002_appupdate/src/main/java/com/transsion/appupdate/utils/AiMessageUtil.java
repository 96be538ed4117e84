package com.transsion.appupdate.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.transsion.osupdate.Logger;

public class AiMessageUtil {

    public static final int TIP_FLAG_HIDE = 0;
    public static final int TIP_FLAG_SHOW = 1;
    private static final Uri SETTINGS_URI = Uri.parse("content://com.android.settings.IvoiceProvider");
    private static final String AUTHORITY = "com.android.settings.IvoiceProvider";

    /**
     * 修改系统设置返回主界面 应用图标的红点数量
     *
     * @param context  上下文对象
     * @param pkg      发送小红点的应用包名
     * @param activity 发送小红点的应用类名
     * @param number   修改的小红点数量：应用图标显示的红点个数，0代表不展示红点，小于0时不做处理
     */
    public static void setChangeBudge(Context context, String pkg, String activity, int number) {
        // Negative counts are dropped without a call; zero is still sent so the badge can be
        // cleared.
        if (number < 0) {
            return;
        }
        try {
            Logger.d("AiMessageUtil setChangeBudge", "pkg = " + pkg + " ,activity = " + activity + " ,flag = " + number);
            Bundle bundle = new Bundle();
            bundle.putString("package", pkg);//String: 应用包名
            bundle.putString("class", activity);//String: 应用主界面类名
            // The count uses the same "flag" key that setTipBudge uses for show/hide.
            bundle.putInt("flag", number);//Int:  number>=0
            // Any exception from the provider call, such as the provider being absent, is caught
            // below and only printed, so callers get no failure signal.
            context.getApplicationContext().getContentResolver().call(SETTINGS_URI, "change_badge", null, bundle);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * 设置系统设置内部的tips红点的显示和隐藏
     *
     * @param context  上下文对象
     * @param pkg      发送小红点的应用包名
     * @param activity 发送小红点的应用类名
     * @param flag     0代表不展示小红点，1代表展示小红点
     */
    public static void setTipBudge(Context context, String pkg, String activity, int flag) {
        // Unlike setChangeBudge, flag is not range-checked; the documented values are
        // TIP_FLAG_HIDE and TIP_FLAG_SHOW.
        try {
            Logger.d("AiMessageUtil  setTipBudge", "pkg = " + pkg + " ,activity = " + activity + " ,flag = " + flag);
            Bundle bundle = new Bundle();
            bundle.putString("package", pkg);//String: 应用包名
            bundle.putString("class", activity);//String: 应用主界面类名
            bundle.putInt("flag", flag);//Int: 0代表不展示小红点，1代表展示小红点
            context.getApplicationContext().getContentResolver().call(SETTINGS_URI, "key_menu_tip", null, bundle);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
