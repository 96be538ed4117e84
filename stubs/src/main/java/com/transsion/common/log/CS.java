// Stand-in for the maker's core library: the shared logger (to android.util.Log) and its debug switch.
package com.transsion.common.log;

import android.util.Log;

import com.transsion.commonlib.config.CSLib;

public class CS {
    public static boolean DEBUG_LOG = CSLib.DEBUG_LOG;

    // android.util.Log refuses a null message, and callers pass e.getMessage(); String.valueOf makes it "null".
    public static final ILog log = new ILog() {
        @Override
        public void v(String tag, String msg) {
            Log.v(tag, String.valueOf(msg));
        }

        @Override
        public void d(String tag, String msg) {
            Log.d(tag, String.valueOf(msg));
        }

        @Override
        public void i(String tag, String msg) {
            Log.i(tag, String.valueOf(msg));
        }

        @Override
        public void w(String tag, String msg) {
            Log.w(tag, String.valueOf(msg));
        }

        @Override
        public void e(String tag, String msg) {
            Log.e(tag, String.valueOf(msg));
        }
    };
}
