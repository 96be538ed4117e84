/*
 * Defines the update API's base URLs, endpoint paths and the request methods that HttpTool
 * implements. Interface fields are implicitly public static final, so implementers and callers can
 * use them directly.
 */
package com.transsion.appupdate.http;

import com.transsion.http.impl.HttpCallbackImpl;

public interface IHostName {
    /**
     * The test base uses plain HTTP on port 90, while the release base uses HTTPS; both end in a
     * slash so endpoint paths can be appended directly.
     */
    public static final String TEST_HOST_NAME = "http://test.update-api.example:90/tms2-api/";
    public static final String HOST_NAME = "https://api.update-api.example/tms2-api/";
    public static final String CONFIG_API = "v1/configs";
    public static final String CREATIVE_API = "v1/creatives";
    public static final String APP_API = "v1/apps";
    public static final String OS_LAB_APP_API = "v1/labs";
    public static final String CMD_API = "v1/cmd";

    /**
     * Each request method takes a ready-made JSON body and a callback for the response.
     */
    void getConfig(String param, HttpCallbackImpl callback);

    void getCreative(String param, HttpCallbackImpl callback);

    void getApps(String param, HttpCallbackImpl callback);

    void getOSLabApps(String param, HttpCallbackImpl callback);

    void getCmd(String param, HttpCallbackImpl callback);

    /**
     * This method takes a complete URL rather than an endpoint path, so no base URL is added in
     * front of it.
     */
    void tracker(String url);
}
