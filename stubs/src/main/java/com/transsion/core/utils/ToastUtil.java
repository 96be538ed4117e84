// Stand-in for the maker's core library: toasts with the application context, shown on the main thread.
package com.transsion.core.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.transsion.core.CoreUtil;

public class ToastUtil {
    public static void showToast(int resId) {
        show(CoreUtil.getContext().getText(resId), Toast.LENGTH_SHORT);
    }

    public static void showLongToast(int resId) {
        show(CoreUtil.getContext().getText(resId), Toast.LENGTH_LONG);
    }

    public static void showLongToast(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final CharSequence text, final int duration) {
        final Context context = CoreUtil.getContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, duration).show());
        }
    }
}
