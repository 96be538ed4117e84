/*
 * Requests the command config for one app and tells the callback when its permission list allows
 * silent install. syncData turns the SdkAppID into JSON and sends it through HttpTool. On a "200"
 * code it passes the response's sdkAppConfig string to parseData, which runs directly in the HTTP
 * callback rather than as a pool task. The callback is held in a field of the shared instance, so
 * a later syncData call replaces it for any response still pending.
 */
package com.transsion.appupdate.media;

import android.text.TextUtils;

import com.transsion.appupdate.http.HttpTool;
import com.transsion.common.bean.SdkAppConfig;
import com.transsion.common.bean.SdkAppID;
import com.transsion.common.log.CS;
import com.transsion.http.impl.StringCallback;
import com.transsion.json.Tson;

import org.json.JSONObject;

public class CmdMedia {

    /**
     * Created lazily on the first getInstance call and then reused.
     */
    private static CmdMedia cmdMedia = null;
    /**
     * Kept separately here because this class does not extend BaseMedia.
     */
    private static final String SUCCESS_CODE = "200";
    private IMediaCallback callback = null;

    public static CmdMedia getInstance() {
        if(null == cmdMedia) {
            cmdMedia = new CmdMedia();
        }
        return cmdMedia;
    }

    public void syncData(SdkAppID sdkApp, IMediaCallback callback) {
        this.callback = callback;
        String json = Tson.toJson(sdkApp);
        CS.log.d("TMS_MEDIA", "ConfigMedia request: Json ->" + json);
        HttpTool.getTool().getCmd(json, new StringCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                CS.log.d("TMS_MEDIA", "ConfigMedia onSuccess: s->" + response);
                try {
                    // An empty response, or any code other than "200", ends without calling either
                    // callback method.
                    if(!TextUtils.isEmpty(response)) {
                        JSONObject object = new JSONObject(response);
                        String code = object.optString("code");
                        if(SUCCESS_CODE.equals(code)) {
                            String data = object.optString("sdkAppConfig");
                            CmdMedia.this.parseData(data);
                        }

                    }
                } catch (Exception e) {
                    CS.log.v("TMS_MEDIA", "ConfigMedia Error:" + e.toString());
                    if (null != CmdMedia.this.callback) {
                        CmdMedia.this.callback.onRequestFailed(e.toString());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMessage, Throwable throwable) {
                CS.log.v("TMS_MEDIA", "ConfigMedia Error:" + errorMessage);
                if(null != CmdMedia.this.callback) {
                    CmdMedia.this.callback.onRequestFailed(errorMessage);
                }
            }
        });
    }

    /**
     * onRequestSuccess fires only when the lowercased permission list contains "silentinstall".
     * For example, "Install,SilentInstall" becomes "install,silentinstall" and matches. An empty
     * list, a null parse result or an empty jsonData string produces no callback at all.
     */
    private void parseData(String jsonData) {
        if(!TextUtils.isEmpty(jsonData)) {
            try {
                // With no callback set, the JSON is not parsed at all.
                if(null != callback) {
                    SdkAppConfig data = Tson.fromJson(jsonData, SdkAppConfig.class);
                    if (null != data && !TextUtils.isEmpty(data.getPermissionList())) {
                        String permission = data.getPermissionList().toLowerCase();
                        if (permission.contains("silentinstall")) {
                            callback.onRequestSuccess(null);
                        }
                    }
                }
            } catch (Exception e) {
                callback.onRequestFailed(null);
                CS.log.v("TMS_APP", "解析Config Error:" + e.toString());
            }
        }
    }
}
