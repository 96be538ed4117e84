// Stand-in for the maker's core library: holds the application context for the other stand-ins.
package com.transsion.core;

import android.content.Context;

public class CoreUtil {
    private static Context sContext;
    private static boolean sDebug;

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        sContext = app != null ? app : context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }
}
