/*
 * Holds one process-wide binding to CoreService and exposes its AIDL interface. open binds the
 * service. When the connection arrives, the interface is stored, and every queued open callback
 * runs once and is then dropped, so callbacks must be added before the connection arrives. close
 * unbinds, and isBind reports whether a live binder is held.
 */
package com.transsion.appupdate.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.transsion.appupdate.service.CoreService;
import com.transsion.appupdate.service.ICoreAidl;
import com.transsion.core.CoreUtil;

import java.util.ArrayList;
import java.util.List;

public class CoreServiceTools {

    private static CoreServiceTools sInstance = null;
    private ICoreAidl mCoreAidl = null;
    /**
     * Callbacks added after the connection wait for the next onServiceConnected.
     */
    private List<ICoreOpenCallback> mOpenCallbackList = new ArrayList<>();

    private CoreServiceTools() {

    }

    public static CoreServiceTools getTools() {
        if (sInstance == null) {
            sInstance = new CoreServiceTools();
        }
        return sInstance;
    }

    public void open() {
        Context context = CoreUtil.getContext();
        Intent intent = new Intent(context, CoreService.class);
        context.bindService(intent, mConn, Context.BIND_AUTO_CREATE);
    }

    public void close() {
        Context context = CoreUtil.getContext();
        context.unbindService(mConn);
    }

    private ServiceConnection mConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mCoreAidl = ICoreAidl.Stub.asInterface(service);
            for (ICoreOpenCallback callback : mOpenCallbackList) {
                callback.onSuccess();
            }
            mOpenCallbackList.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The next connection restores the interface; until then getCoreAidl returns null.
            mCoreAidl = null;
        }
    };

    public boolean isBind() {
        // A binder whose process has died counts as unbound, even before onServiceDisconnected
        // clears the field.
        return mCoreAidl != null && mCoreAidl.asBinder() != null && mCoreAidl.asBinder().isBinderAlive();
    }

    public ICoreAidl getCoreAidl() {
        return mCoreAidl;
    }

    public void addOpenCallback(ICoreOpenCallback callback) {
        mOpenCallbackList.add(callback);
    }

    public interface ICoreOpenCallback {

        void onSuccess();

        void onFailed();
    }
}
