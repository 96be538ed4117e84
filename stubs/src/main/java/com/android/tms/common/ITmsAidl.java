// Stand-in for the AIDL-generated ITmsAidl: the creatives service that TmsService serves to SDK apps (Jupiter among them).
package com.android.tms.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITmsAidl extends IInterface {

    boolean isEnable(String pkgName) throws RemoteException;

    void getCreativeList(String pkgName, String placementID, int creativeType, int count, ITmsCreativesCallback callback) throws RemoteException;

    void onShow(int creativeID, String pkgName) throws RemoteException;

    void onClick(int creativeID, String pkgName) throws RemoteException;

    void reportData(String pkgList, String data) throws RemoteException;

    /**
     * Transaction codes follow the method order above.
     */
    public static abstract class Stub extends Binder implements ITmsAidl {

        private static final String DESCRIPTOR = "com.android.tms.common.ITmsAidl";
        static final int TRANSACTION_isEnable = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getCreativeList = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onShow = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onClick = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_reportData = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITmsAidl asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && (iInterface instanceof ITmsAidl)) {
                return (ITmsAidl) iInterface;
            }
            return new ITmsAidl.Stub.Proxy(binder);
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
                case TRANSACTION_isEnable: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.isEnable(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getCreativeList: {
                    data.enforceInterface(DESCRIPTOR);
                    String pkgName = data.readString();
                    String placementID = data.readString();
                    int creativeType = data.readInt();
                    int count = data.readInt();
                    ITmsCreativesCallback callback = ITmsCreativesCallback.Stub.asInterface(data.readStrongBinder());
                    this.getCreativeList(pkgName, placementID, creativeType, count, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onShow: {
                    data.enforceInterface(DESCRIPTOR);
                    int creativeID = data.readInt();
                    this.onShow(creativeID, data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onClick: {
                    data.enforceInterface(DESCRIPTOR);
                    int creativeID = data.readInt();
                    this.onClick(creativeID, data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reportData: {
                    data.enforceInterface(DESCRIPTOR);
                    String pkgList = data.readString();
                    this.reportData(pkgList, data.readString());
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ITmsAidl {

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
            public boolean isEnable(String pkgName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    mRemote.transact(TRANSACTION_isEnable, data, reply, 0);
                    reply.readException();
                    return 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getCreativeList(String pkgName, String placementID, int creativeType, int count, ITmsCreativesCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    data.writeString(placementID);
                    data.writeInt(creativeType);
                    data.writeInt(count);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_getCreativeList, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onShow(int creativeID, String pkgName) throws RemoteException {
                call(TRANSACTION_onShow, creativeID, pkgName);
            }

            @Override
            public void onClick(int creativeID, String pkgName) throws RemoteException {
                call(TRANSACTION_onClick, creativeID, pkgName);
            }

            @Override
            public void reportData(String pkgList, String reportData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgList);
                    data.writeString(reportData);
                    mRemote.transact(TRANSACTION_reportData, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private void call(int code, int creativeID, String pkgName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(creativeID);
                    data.writeString(pkgName);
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
