// Stand-in for the OS-component update library's log: writes to android.util.Log.
package com.transsion.osupdate;

import android.util.Log;

public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
