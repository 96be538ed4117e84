/*
 * Declares the contract for a separate push and report service that fetches remind messages,
 * reports data and reads the server time. It provides test and release host constants, path
 * constants and three methods that answer through a StringCallback.
 */
package com.transsion.appupdate.http;

import com.transsion.http.impl.StringCallback;

import java.util.Map;

public interface IPushHost {
    /**
     * These hosts have no trailing slash and the paths begin with one, which is the reverse of
     * IHostName, so appending a path directly still yields a single slash.
     */
    public static final String RELEASE_HOST_NAME = "https://poll.poll-host.example/admaster-poll-api";
    public static final String TEST_HOST_NAME = "https://test.push-host.example/admaster-poll-api";
    public static final String API_VERSION = "1.0.0";
    public static final String REQUEST_API = "/api/getRemindMessage";
    public static final String REPORT_API = "/api/report";
    public static final String REQUEST_SERVER_TIME = "/api/checkSystemTime";

    /**
     * Reports have their own test and release hosts, both plain HTTP and separate from the poll
     * hosts above.
     */
    public static final String REPORT_TEST_HOST_NAME = "http://test.report-host.example:90/app-update-api";
    public static final String REPORT_RELEASE_HOST_NAME = "http://app.push-host.example/appUpdate";

    /**
     * The parameters come as a raw Map, so their keys and value types are not checked at compile
     * time.
     */
    void requestData(Map pushParamsMap, final StringCallback callback);

    void reportData(String data, String reportType, final StringCallback callback);

    void requestServerTime(StringCallback callback);
}
