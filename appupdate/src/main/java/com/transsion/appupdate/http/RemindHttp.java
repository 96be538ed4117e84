/*
 * Sends POST requests to the remind and update servers over HTTPS, using an SSLSocketFactory that
 * SSLUtil builds once from the Certificate PEM text. getStormHttp lazily creates the single
 * instance, so every request reuses that factory. Each request method picks the test or production
 * host from CSLib.SERVE_DEBUG at call time and appends an endpoint path. HttpClient executes the
 * request, and the caller's StringCallback receives the response.
 */
package com.transsion.appupdate.http;

import com.transsion.appupdate.http.security.Certificate;
import com.transsion.appupdate.utils.SSLUtil;
import com.transsion.common.log.CS;
import com.transsion.commonlib.config.CSLib;
import com.transsion.http.HttpClient;
import com.transsion.http.impl.StringCallback;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

public class RemindHttp implements IPushHost {

    /**
     * The field is volatile so that, under the double-checked locking in getStormHttp, another
     * thread never sees a reference to a half-built instance.
     */
    private static volatile RemindHttp mInstance;

    private SSLSocketFactory sslSocketFactory;

    private RemindHttp(){

        // The certificate text is read only here, once per process. Which PEM block it holds was
        // fixed when Certificate was initialized, so later changes to SERVE_DEBUG switch the hosts
        // but not this factory.
        InputStream cerInputStream = new ByteArrayInputStream(Certificate.CERTIFICATE.getBytes());
        sslSocketFactory = SSLUtil.getSSLSocketFactory(cerInputStream);
    }

    public static RemindHttp getStormHttp() {
        // The outer check skips the lock once the instance exists. The inner check, made under the
        // lock, stops two threads that both saw null from each building one.
        if (mInstance == null) {
            synchronized (RemindHttp.class) {
                if (mInstance == null) {
                    mInstance = new RemindHttp();
                }
            }
        }
        return mInstance;
    }


    @Override
    public void requestServerTime(StringCallback callback) {
        String serverHost = CSLib.SERVE_DEBUG ? "https://test-poll.example/admaster-poll-api" : "https://poll.example/admaster-poll-api";
        // A fresh map is used here, so the only form parameter sent is interfaceVersion.
        Map<String,String> commonParamsMap = new HashMap<>();
        commonParamsMap.put("interfaceVersion", "1.0.0");
        HttpClient.post()
                .url(serverHost + "/api/checkSystemTime")
                .log(CS.DEBUG_LOG)
                .sslSocketFactory(sslSocketFactory)
                .params(commonParamsMap)
                .build()
                .execute(callback);

    }

    @Override
    public void requestData(Map pushParamsMap, StringCallback callback) {
        String serverHost = CSLib.SERVE_DEBUG ? "https://test-poll.example/admaster-poll-api" : "https://poll.example/admaster-poll-api";
        // This writes into the caller's map, so the map must be mutable. Any interfaceVersion
        // already in it is overwritten with 1.0.0.
        pushParamsMap.put("interfaceVersion", "1.0.0");
        CS.log.d("TMS_UPDATE", "request json:" + pushParamsMap.toString());

        HttpClient.post()
                .url(serverHost + "/api/getRemindMessage")
                .log(CS.DEBUG_LOG)
                .params(pushParamsMap)
                .sslSocketFactory(sslSocketFactory)
                .build()
                .execute(callback);
    }

    @Override
    public void reportData(String data, String reportType, StringCallback callback) {
        String serverHost = CSLib.SERVE_DEBUG ? "https://test-poll.example/admaster-poll-api" : "https://poll.example/admaster-poll-api";
        // data and reportType are sent through addEncodeParam rather than a params map. No
        // interfaceVersion is added.
        HttpClient.post()
                .url(serverHost + "/api/report")
                .log(CS.DEBUG_LOG)
                .addEncodeParam("data", data)
                .addEncodeParam("reportType", reportType)
                .sslSocketFactory(sslSocketFactory)
                .build()
                .execute(callback);
    }

    /**
     * This method is not part of IPushHost. It posts to the app-update host pair instead of the
     * poll hosts, and it sends only the data field.
     */
    public void reportDataWithoutType(String data, StringCallback callback) {
        String serverHost = CSLib.SERVE_DEBUG ? "http://test-update.example:90/app-update-api" : "https://update.example/appUpdate";
        HttpClient.post()
                .url(serverHost + "/api/report")
                .log(CS.DEBUG_LOG)
                .addEncodeParam("data", data)
                .sslSocketFactory(sslSocketFactory)
                .build()
                .execute(callback);
    }
}
