package com.transsion.appupdate.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of CoreService, used by the UI process. The two requests return at once and
 * answer later through the callback.
 */
public interface ICoreAidl extends IInterface {

    void requestAppUpdateData(ICoreDataCallback callback) throws RemoteException;

    void requestOslabAppUpdateData(ICoreDataCallback callback) throws RemoteException;

    void getPrivacyPolicyState(ICoreDataCallback callback) throws RemoteException;

    void setPrivacyPolicyState(boolean state) throws RemoteException;

    public static abstract class Stub extends Binder implements ICoreAidl {

        private static final String DESCRIPTOR = "com.transsion.appupdate.service.ICoreAidl";
        static final int TRANSACTION_requestAppUpdateData = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_requestOslabAppUpdateData = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getPrivacyPolicyState = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setPrivacyPolicyState = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICoreAidl asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && (iInterface instanceof ICoreAidl)) {
                return (ICoreAidl) iInterface;
            }
            return new ICoreAidl.Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_requestAppUpdateData: {
                    data.enforceInterface(DESCRIPTOR);
                    this.requestAppUpdateData(ICoreDataCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestOslabAppUpdateData: {
                    data.enforceInterface(DESCRIPTOR);
                    this.requestOslabAppUpdateData(ICoreDataCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPrivacyPolicyState: {
                    data.enforceInterface(DESCRIPTOR);
                    this.getPrivacyPolicyState(ICoreDataCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPrivacyPolicyState: {
                    data.enforceInterface(DESCRIPTOR);
                    this.setPrivacyPolicyState(0 != data.readInt());
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ICoreAidl {

            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void requestAppUpdateData(ICoreDataCallback callback) throws RemoteException {
                sendCallback(TRANSACTION_requestAppUpdateData, callback);
            }

            @Override
            public void requestOslabAppUpdateData(ICoreDataCallback callback) throws RemoteException {
                sendCallback(TRANSACTION_requestOslabAppUpdateData, callback);
            }

            @Override
            public void getPrivacyPolicyState(ICoreDataCallback callback) throws RemoteException {
                sendCallback(TRANSACTION_getPrivacyPolicyState, callback);
            }

            @Override
            public void setPrivacyPolicyState(boolean state) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(state ? 1 : 0);
                    mRemote.transact(TRANSACTION_setPrivacyPolicyState, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private void sendCallback(int code, ICoreDataCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
