package com.transsion.appupdate.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;

import com.android.internal.content.PackageHelper;
import com.transsion.common.log.CS;
import com.transsion.core.CoreUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class InstallUtil {
    public static final int IGNORE_REQUEST_CODE = 1;
    /**
     * Starts above IGNORE_REQUEST_CODE so that caller-supplied intents never share a PendingIntent
     * with the default commit intent.
     */
    private static int sNextRequestCode = IGNORE_REQUEST_CODE + 1;

    /**
     * getField only resolves public fields, including inherited ones. Pass obj as null for static
     * fields.
     */
    private static Object getFieldValue(Object obj, Class<?> clazz, String fieldName) throws Throwable {
        Field f = clazz.getField(fieldName);
        return f.get(obj);
    }

    public static boolean pmInstall(Context context, String apkPath) {
        return pmInstall(context, apkPath, null);
    }

    /**
     * Makes up to 3 immediate attempts with no delay. This must not run on the main thread,
     * because pmInstall throws there.
     */
    public static boolean tryInstall(String filePath) {
        boolean result = false;
        for (int i = 0; i < 3; i++) {
            result = pmInstall(CoreUtil.getContext(), filePath);
            if (result) {
                break;
            }
        }
        return result;
    }

    /**
     * From the main thread, the install runs on the AsyncTask pool and the callback fires on the
     * main thread. From any other thread, both run synchronously on the caller's thread.
     */
    public static void tryInstall(String filePath, InstallCallback callback) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            new AsyncTask<String, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(String... strings) {
                    return pmInstall(CoreUtil.getContext(), strings[0]);
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    super.onPostExecute(success);
                    if (callback != null) {
                        callback.onResult(success);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePath);
        } else {
            boolean result = pmInstall(CoreUtil.getContext(), filePath);
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    /**
     * 静默安装
     */
    private static synchronized boolean pmInstall(Context context, String apkPath, Intent intent) {
        boolean result = false;
        PackageInstaller.Session session = null;
        PackageManager pm = context.getPackageManager();
        PackageInstaller packageInstaller = pm.getPackageInstaller();
        int sessionId = 0;
        // This check sits outside the try, so the RuntimeException reaches the caller instead of
        // becoming a false result.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("func must not run in main thread");
        }
        try {
            File apkFile = new File(apkPath);
            if (!apkFile.exists()) {
                return result;
            }
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            // hidden install flags, read by reflection
            Field f = PackageInstaller.SessionParams.class.getField("installFlags");
            // INSTALL_FULL_APP is optional and falls back to 0. A missing INSTALL_REPLACE_EXISTING
            // throws, and that ends in a false result.
            int installFullAppFlag = 0;
            try {
                installFullAppFlag = (int) getFieldValue(null, PackageManager.class, "INSTALL_FULL_APP");
            } catch (Throwable e) {
            }
            int installReplaceExistingFlag = (int) getFieldValue(null, PackageManager.class, "INSTALL_REPLACE_EXISTING");
            // This assigns installFlags outright, replacing whatever value the params already
            // held.
            f.set(params, installFullAppFlag | installReplaceExistingFlag);
            String pkgName = null;
            try {
                PackageParser.PackageLite pkg = PackageParser.parsePackageLite(apkFile, 0);
                params.setAppPackageName(pkg.packageName);
                pkgName = pkg.packageName;
                params.setInstallLocation(pkg.installLocation);
                params.setSize(PackageHelper.calculateInstalledSize(pkg, false, (String) getFieldValue(params, PackageInstaller.SessionParams.class, "abiOverride")));
            } catch (Exception ex) {
                // If parsing fails, the raw file length is used as the size and pkgName stays
                // null.
                params.setSize(apkFile.length());
            }
            // Caller intents need the pkg_name extra, so a failed parse aborts before any session
            // is created.
            if (intent != null && TextUtils.isEmpty(pkgName)) {
                return result;
            }
            sessionId = packageInstaller.createSession(params);
            session = packageInstaller.openSession(sessionId);
            try (InputStream in = new FileInputStream(apkFile);
                 OutputStream out = session.openWrite("PackageInstaller", 0, apkFile.length())) {
                byte[] buffer = new byte[1024 * 1024];
                int numRead;
                while ((numRead = in.read(buffer)) != -1) {
                    out.write(buffer, 0, numRead);
                }
                // Flushes the written bytes to disk before the stream closes and the session is
                // committed.
                session.fsync(out);
            }
            int requestCode;
            if (intent == null) {
                intent = new Intent(Constants.ACTION_INSTALL_COMMIT);
                // Default commits share request code 1, so with FLAG_UPDATE_CURRENT each one
                // reuses the same PendingIntent.
                requestCode = IGNORE_REQUEST_CODE;
            } else {
                intent.putExtra("pkg_name", pkgName);
                requestCode = sNextRequestCode++;
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Limits the result broadcast to this app.
            intent.setPackage(context.getPackageName());


            PendingIntent installIntent = PendingIntent.getBroadcast(context, requestCode,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            session.commit(installIntent.getIntentSender());

            result = true;
        } catch (Throwable e) {
            result = false;
        } finally {
            if (session != null) {
                session.close();
            }
            // A committed session belongs to the installer now; only an uncommitted one is abandoned.
            if (sessionId != 0 && !result) {
                packageInstaller.abandonSession(sessionId);
            }
        }
        return result;
    }

    /**
     * 静默卸载
     */
    public static boolean pmUninstall(Context context, String pkg) {
        CS.log.d("TMS_SERVER", "pkg:" + pkg + ", 是否存在：" + PackageUtil.checkApkExist(context, pkg));
        boolean result = true;
        PackageManager pm = context.getPackageManager();
        try {
            Class<?> pmClass = Class.forName(pm.getClass().getName());
            Method deletePackage = pmClass.getMethod("deletePackage", String.class, IPackageDeleteObserver.class, int.class);
            deletePackage.setAccessible(true);
            int deleteAllUsersFlag = (int) getFieldValue(null, PackageManager.class, "DELETE_ALL_USERS");
            deletePackage.invoke(pm, pkg, null, deleteAllUsersFlag);
        } catch (Throwable e) {
            e.printStackTrace();
            CS.log.d("TMS_SERVER", "packageDeleted e:" + e.getMessage());
            result = false;
        }
        return result;
    }

    public interface InstallCallback {
        void onResult(boolean success);
    }
}
