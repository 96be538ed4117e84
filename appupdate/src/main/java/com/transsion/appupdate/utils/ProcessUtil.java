/*
 * Finds the current process's name, directly on Android P and later, and otherwise by matching
 * this process id against the running app processes.
 */
package com.transsion.appupdate.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.List;

public class ProcessUtil {

    /**
     * Name of the process this code runs in, or null when it cannot be found.
     */
    public static String getCurrentProcessName(Context context) {
        // Application.getProcessName exists only from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        // Below P the context must not be null; an empty or null process list gives null.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
