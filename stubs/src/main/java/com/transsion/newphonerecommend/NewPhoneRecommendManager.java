// Stand-in for the new-phone recommendation library: fetches the apps to recommend once and hands them to the app's job 369.
package com.transsion.newphonerecommend;

import android.app.ActivityThread;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The recommendation request is a JSON POST to {@code <host>v1/recommends}, where host is
 * {@code http://test.update-api.example:90/tms2-api/} when the system property
 * {@code cslib.SERVE_DEBUG} is "true", else {@code https://api.update-api.example/tms2-api/}.
 * <pre>
 * request: {"brand":"<Build.BRAND>","model":"<Build.MODEL>","language":"<language tag, e.g. en-US>"}
 * answer:  {"code":"200","data":[ {"appDetailInfoList":[ app, ... ]}, ... ]}
 * app:     {"appId":12,"title":"...","description":"...","downloadUrl":"http://.../x.apk","pkgName":"com.x",
 *           "versionName":"1.2","versionCode":120,"size":123456,"md5":"<hex>",
 *           "icon":{"url":"http://.../icon.png"},"images":[{"url":"http://.../shot1.png"}]}
 * </pre>
 * Every app needs an icon: the job reads icon.url. The apps of all tasks in "data" are joined into one {"appDetailInfoList":[...]} and scheduled as
 * the "recommend_data" extra of job 369 (NewPhoneRecommendJobService). Once that is done, or the
 * answer has no apps, the recommendation is over and is not asked again.
 */
public class NewPhoneRecommendManager {
    private static final String TAG = "NewPhoneRecommend";
    private static final String TEST_HOST_NAME = "http://test.update-api.example:90/tms2-api/";
    private static final String HOST_NAME = "https://api.update-api.example/tms2-api/";
    private static final String RECOMMEND_API = "v1/recommends";
    private static final int JOB_ID = 369;
    private static final String JOB_SERVICE = "com.transsion.appupdate.service.NewPhoneRecommendJobService";
    private static final String PREFS = "new_phone_recommend";
    private static final String KEY_OVER = "over";

    private static final AtomicBoolean sWorking = new AtomicBoolean(false);

    /**
     * Starts the fetch on its own thread unless the recommendation is over or a fetch is running.
     */
    public static void backgroundWork() {
        final Context context = ActivityThread.currentApplication();
        if (context == null) {
            Log.w(TAG, "backgroundWork: no application");
            return;
        }
        if (isNewPhoneRecommendOver(context)) {
            Log.d(TAG, "backgroundWork: recommendation is over");
            return;
        }
        if (!sWorking.compareAndSet(false, true)) {
            return;
        }
        new Thread(() -> {
            try {
                fetchAndSchedule(context);
            } catch (IOException | JSONException e) {
                Log.e(TAG, "backgroundWork failed, tried again next time: " + e);
            } finally {
                sWorking.set(false);
            }
        }, TAG).start();
    }

    private static void fetchAndSchedule(Context context) throws IOException, JSONException {
        JSONObject request = new JSONObject();
        request.put("brand", Build.BRAND);
        request.put("model", Build.MODEL);
        request.put("language", Locale.getDefault().toLanguageTag());
        String host = "true".equals(System.getProperty("cslib.SERVE_DEBUG")) ? TEST_HOST_NAME : HOST_NAME;
        JSONObject answer = new JSONObject(post(host + RECOMMEND_API, request.toString()));
        if (!"200".equals(answer.optString("code"))) {
            Log.e(TAG, "recommend answer code " + answer.optString("code"));
            return;
        }
        JSONArray apps = new JSONArray();
        JSONArray tasks = answer.optJSONArray("data");
        for (int i = 0; tasks != null && i < tasks.length(); i++) {
            JSONArray list = tasks.getJSONObject(i).optJSONArray("appDetailInfoList");
            for (int j = 0; list != null && j < list.length(); j++) {
                apps.put(list.getJSONObject(j));
            }
        }
        if (apps.length() > 0) {
            String recommendData = new JSONObject().put("appDetailInfoList", apps).toString();
            PersistableBundle extras = new PersistableBundle();
            extras.putString("recommend_data", recommendData);
            JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            int result = js.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, JOB_SERVICE))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setExtras(extras)
                    .build());
            if (result != JobScheduler.RESULT_SUCCESS) {
                Log.e(TAG, "job " + JOB_ID + " not scheduled");
                return;
            }
            Log.i(TAG, "scheduled job " + JOB_ID + " with " + apps.length() + " apps");
        } else {
            Log.i(TAG, "nothing to recommend");
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_OVER, true).apply();
    }

    private static String post(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Recommended apps download only on a connected network that is not metered (Wi-Fi, not
     * mobile data).
     */
    public static boolean isNetworkAllowed(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && !cm.isActiveNetworkMetered();
    }

    /**
     * True once the recommendations were fetched and handed to the job (or there were none).
     */
    public static boolean isNewPhoneRecommendOver(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_OVER, false);
    }

    public static void trackDownloadBegin(int appId, String pkgName, int versionCode) {
        Log.i(TAG, "download begin appId=" + appId + " pkg=" + pkgName + " versionCode=" + versionCode);
    }

    public static void trackDownloadEnd(int appId, String pkgName, int versionCode, boolean success, int failType) {
        Log.i(TAG, "download end appId=" + appId + " pkg=" + pkgName + " versionCode=" + versionCode
                + " success=" + success + " failType=" + failType);
    }

    public static void trackInstallBegin(int appId, String pkgName, int versionCode) {
        Log.i(TAG, "install begin appId=" + appId + " pkg=" + pkgName + " versionCode=" + versionCode);
    }

    public static void trackInstallEnd(int appId, String pkgName, int versionCode, boolean success) {
        Log.i(TAG, "install end appId=" + appId + " pkg=" + pkgName + " versionCode=" + versionCode
                + " success=" + success);
    }

    public static void trackNotificationClick(int apkType) {
        Log.i(TAG, "notification click apkType=" + apkType);
    }
}
