// Stand-in for the maker's core library: a logger instance set up by a builder (master, console, border, header switches).
package com.transsion.core.log;

import android.util.Log;

public class ObjectLogUtils {
    private final boolean logSwitch;
    private final boolean consoleSwitch;
    private final boolean borderSwitch;
    private final boolean logHeadSwitch;

    private ObjectLogUtils(Builder builder) {
        logSwitch = builder.logSwitch;
        consoleSwitch = builder.consoleSwitch;
        borderSwitch = builder.borderSwitch;
        logHeadSwitch = builder.logHeadSwitch;
    }

    public void v(String tag, String msg) {
        print(Log.VERBOSE, tag, msg);
    }

    public void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public void i(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public void w(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }

    public void e(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    private void print(int priority, String tag, String msg) {
        if (!logSwitch || !consoleSwitch) {
            return;
        }
        String text = String.valueOf(msg);
        if (logHeadSwitch) {
            text = "[" + Thread.currentThread().getName() + "] " + text;
        }
        if (borderSwitch) {
            text = "----------------\n" + text + "\n----------------";
        }
        Log.println(priority, tag, text);
    }

    public static class Builder {
        private boolean logSwitch = true;
        private boolean consoleSwitch = true;
        private boolean borderSwitch;
        private boolean logHeadSwitch;

        public Builder setLogSwitch(boolean logSwitch) {
            this.logSwitch = logSwitch;
            return this;
        }

        public Builder setConsoleSwitch(boolean consoleSwitch) {
            this.consoleSwitch = consoleSwitch;
            return this;
        }

        public Builder setBorderSwitch(boolean borderSwitch) {
            this.borderSwitch = borderSwitch;
            return this;
        }

        public Builder setLogHeadSwitch(boolean logHeadSwitch) {
            this.logHeadSwitch = logHeadSwitch;
            return this;
        }

        public ObjectLogUtils create() {
            return new ObjectLogUtils(this);
        }
    }
}
