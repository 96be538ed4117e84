/*
 * Exposes a bound binder interface through which a client can ask for app-update data, read the
 * privacy-policy agreement flag and record agreement. onBind hands out the stub held in
 * coreInterface. Both update requests go to the MediaManager singleton with an IMediaCallback that
 * passes the outcome on to the caller's ICoreDataCallback whenever MediaManager invokes it. The
 * privacy calls run directly on the calling binder thread.
 */
package com.transsion.appupdate.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.transsion.appupdate.Tracker;
import com.transsion.appupdate.media.IMediaCallback;
import com.transsion.appupdate.media.MediaManager;
import com.transsion.appupdate.utils.PrivacyPolicyUtil;
import com.transsion.common.log.CS;

/**
 * description：CoreService
 * 核心服务 ：提供公共数据分享服务
 */
public class CoreService extends Service {


    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same stub instance, created when the service object is constructed.
        return coreInterface;
    }

    private ICoreAidl.Stub coreInterface = new ICoreAidl.Stub() {
        @Override
        public void requestAppUpdateData(final ICoreDataCallback callback) throws RemoteException {
            MediaManager.getInstance().forceSyncAppUpdate(new IMediaCallback() {
                @Override
                public void onRequestSuccess(Object result) {
                    try {
                        // Any non-String result reaches the client as a null success, so clients
                        // must accept null data.
                        if (result instanceof String) {
                            String data = (String) result;
                            callback.onSuccess(data);
                        } else {
                            callback.onSuccess(null);
                        }
                    } catch (RemoteException e) {
                        // If the client's callback fails, for example because its process died,
                        // the exception is only logged and not passed back into MediaManager's
                        // callback.
                        CS.log.e("TMS_APP", e.getMessage());
                    }
                }

                @Override
                public void onRequestFailed(String error) {
                    try {
                        callback.onFail(error);
                    } catch (RemoteException e) {
                        CS.log.e("TMS_APP", e.getMessage());
                    }
                }
            });
        }

        @Override
        public void requestOslabAppUpdateData(final ICoreDataCallback callback) throws RemoteException {
            // Same relay as requestAppUpdateData, but started through the OS-lab sync call.
            MediaManager.getInstance().forceSyncOsLabAppUpdate(new IMediaCallback() {
                @Override
                public void onRequestSuccess(Object result) {
                    try {
                        if (result instanceof String) {
                            String data = (String) result;
                            callback.onSuccess(data);
                        } else {
                            callback.onSuccess(null);
                        }
                    } catch (RemoteException e) {
                        CS.log.e("TMS_APP", e.getMessage());
                    }
                }

                @Override
                public void onRequestFailed(String error) {
                    try {
                        callback.onFail(error);
                    } catch (RemoteException e) {
                        CS.log.e("TMS_APP", e.getMessage());
                    }
                }
            });
        }

        @Override
        public void getPrivacyPolicyState(final ICoreDataCallback callback) throws  RemoteException{
            boolean agreed = PrivacyPolicyUtil.isUserPrivacyPolicyAgreed();
            // The boolean crosses the binder as the text "true" or "false", so the client must
            // parse it.
            callback.onSuccess(String.valueOf(agreed));
        }

        @Override
        public void setPrivacyPolicyState(boolean state) throws RemoteException {
            // Only true has an effect; false is ignored, so agreement cannot be withdrawn through
            // this call. Agreement is recorded before data tracking is enabled.
            if(state) {
                PrivacyPolicyUtil.userAgreePrivacyPolicy();
                Tracker.enableTrackData() ;
            }
        }
    };

}
