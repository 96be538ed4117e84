/*
 * Sends the update module's server requests through one shared instance. The five POST methods
 * follow one pattern: stop if the device has no connection, pick the test or release base URL from
 * CSLib.SERVE_DEBUG, append the endpoint path and post the caller's JSON string, with the response
 * going to the caller's callback. tracker instead issues a GET to a complete URL from the main
 * thread and only logs the result.
 */
package com.transsion.appupdate.http;

import android.os.Handler;
import android.os.Looper;

import com.transsion.appupdate.utils.NetworkUtil;
import com.transsion.common.log.CS;
import com.transsion.commonlib.config.CSLib;
import com.transsion.core.CoreUtil;
import com.transsion.http.HttpClient;
import com.transsion.http.builder.GetRequestBuilder;
import com.transsion.http.builder.PostJsonBuilder;
import com.transsion.http.impl.HttpCallbackImpl;

public class HttpTool implements IHostName {

    /**
     * The field is volatile so that a thread reading a non-null reference outside the lock also
     * sees a fully constructed HttpTool, which the double-checked locking in getTool relies on.
     */
    private static volatile HttpTool mInstance = null;

    /**
     * The constructor is private, so getTool is the only way to obtain an instance.
     */
    private HttpTool() {
    }

    /**
     * The first check runs without the lock to keep later calls cheap, and the second check runs
     * inside it, so two threads racing on the first call still create only one instance.
     */
    public static HttpTool getTool() {
        if (null == mInstance) {
            synchronized (HttpTool.class) {
                if (null == mInstance) {
                    mInstance = new HttpTool();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void getConfig(String param, HttpCallbackImpl callback) {
        // When offline, the method only logs and returns without calling the callback, so a caller
        // waiting on onSuccess or onFailure gets neither.
        if (!NetworkUtil.isConnected(CoreUtil.getContext())) {
            CS.log.d("report", "当前没有网络,取消同步数据...");
            return;
        }
        // Base URLs end in a slash and endpoint paths do not start with one, so the two join with
        // exactly one slash.
        String apiUrl = CSLib.SERVE_DEBUG ? TEST_HOST_NAME : HOST_NAME;
        CS.log.v("TMS_MEDIA", "getConfig ->" + apiUrl + CONFIG_API);
        PostJsonBuilder builder = HttpClient.postJson().url(apiUrl + CONFIG_API);
        builder = builder.log(CS.DEBUG_LOG);
        // The param string is sent unchanged as the JSON body; this method neither builds nor
        // checks it.
        builder.content(param).build().execute(callback);
    }

    @Override
    public void getCreative(String param, HttpCallbackImpl callback) {
        if (!NetworkUtil.isConnected(CoreUtil.getContext())) {
            CS.log.d("report", "当前没有网络,取消同步数据...");
            return;
        }
        String apiUrl = CSLib.SERVE_DEBUG ? TEST_HOST_NAME : HOST_NAME;
        CS.log.v("TMS_MEDIA", "getCreative ->" + apiUrl + CREATIVE_API);
        PostJsonBuilder builder = HttpClient.postJson().url(apiUrl + CREATIVE_API);
        builder = builder.log(CS.DEBUG_LOG);
        builder.content(param).build().execute(callback);
    }

    @Override
    public void getApps(String param, HttpCallbackImpl callback) {
        if (!NetworkUtil.isConnected(CoreUtil.getContext())) {
            CS.log.d("report", "当前没有网络,取消同步数据...");
            return;
        }
        String apiUrl = CSLib.SERVE_DEBUG ? TEST_HOST_NAME : HOST_NAME;
        CS.log.v("TMS_MEDIA", "getApps ->" + apiUrl + APP_API);
        PostJsonBuilder builder = HttpClient.postJson().url(apiUrl + APP_API);
        builder = builder.log(CS.DEBUG_LOG);
        builder.content(param).build().execute(callback);
    }

    /**
     * This method follows the same steps as getConfig but does not log the target URL.
     */
    @Override
    public void getCmd(String param, HttpCallbackImpl callback) {
        if (!NetworkUtil.isConnected(CoreUtil.getContext())) {
            CS.log.d("report", "当前没有网络,取消同步数据...");
            return;
        }
        String apiUrl = CSLib.SERVE_DEBUG ? TEST_HOST_NAME : HOST_NAME;
        PostJsonBuilder builder = HttpClient.postJson().url(apiUrl + CMD_API);
        builder = builder.log(CS.DEBUG_LOG);
        builder.content(param).build().execute(callback);
    }

    /**
     * This method follows the same steps as getConfig with the labs endpoint, and it does not log
     * the target URL.
     */
    @Override
    public void getOSLabApps(String param, HttpCallbackImpl callback) {
        if (!NetworkUtil.isConnected(CoreUtil.getContext())) {
            CS.log.d("report", "当前没有网络,取消同步数据...");
            return;
        }
        String apiUrl = CSLib.SERVE_DEBUG ? TEST_HOST_NAME : HOST_NAME;
        PostJsonBuilder builder = HttpClient.postJson().url(apiUrl + OS_LAB_APP_API);
        builder = builder.log(CS.DEBUG_LOG);
        builder.content(param).build().execute(callback);
    }

    /**
     * Posting to the main looper makes the GET start from the main thread whichever thread calls
     * tracker. Unlike the POST methods, it has no connectivity check, and the caller receives no
     * outcome because success and failure are only logged with the URL.
     */
    @Override
    public void tracker(final String url) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GetRequestBuilder builder = HttpClient.get().url(url);
                builder.build().execute(new HttpCallbackImpl() {

                    @Override
                    public void onSuccess(int statusCode, byte[] body) {
                        CS.log.v("TMS_MEDIA", "tracker onSuccess : " + url);
                    }

                    @Override
                    public void onFailure(int statusCode, byte[] body, Throwable error) {
                        CS.log.v("TMS_MEDIA", "tracker onFailure : " + url);
                    }
                });
            }
        });
    }

}
