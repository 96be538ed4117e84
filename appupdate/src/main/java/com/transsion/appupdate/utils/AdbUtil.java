/*
 * Installs an APK through the pm shell command and collects the command's output. install starts
 * the process and returns it. getCommandResult then reads its standard output and error on a pool
 * thread and hands both to a callback on the main thread.
 */
package com.transsion.appupdate.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.transsion.common.log.CS;
import com.transsion.core.CoreUtil;
import com.transsion.core.pool.TranssionPoolManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AdbUtil {

    public static Process install(Context context, String apkPath) {
        Process process = null;
        try {
            // From API 24 the install also names this app as installer via -i and targets user 0.
            // In both branches -r replaces an existing install.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String pkgName = context.getPackageName();
                process = Runtime.getRuntime().exec("pm install -r -i " + pkgName + " --user 0 " + apkPath);
            } else {
                process = Runtime.getRuntime().exec("pm install -r " + apkPath);
            }
        } catch (IOException e) {
            CS.log.d("download", "apk install exception: " + e.getLocalizedMessage());
        }
        // This is null when exec threw, so callers must check it before passing it on.
        return process;
    }

    public interface CommandResultCallback {
        void onResult(String[] result);
    }

    public static void getCommandResult(final Process process, final CommandResultCallback callback) {
        // On API 19 nothing is scheduled and the callback is never called.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
            TranssionPoolManager.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    String success = getStreamContent(process.getInputStream());
                    final String fail = getStreamContent(process.getErrorStream());

                    // Index 0 holds standard output and index 1 holds standard error; either may
                    // be empty.
                    final String[] commandResult = new String[]{success, fail};
                    new Handler(CoreUtil.getContext().getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(commandResult);
                        }
                    });
                }
            });
        }
    }

    private static String getStreamContent(InputStream inputStream) {
        BufferedReader reader = null;
        String result = null;
        reader = new BufferedReader(new InputStreamReader(inputStream));
        if (reader == null) return result;
        StringBuffer content = new StringBuffer();
        char[] buffer = new char[4096];
        int count;
        try {
            // read returns -1 at end of stream, so this blocks until the process closes the
            // stream.
            while ((count = reader.read(buffer)) > 0) {
                content.append(buffer, 0, count);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After a read error, the text collected before it is still returned.
        result = content.toString();
        return result;
    }
}
