package com.transsion.appupdate.jupiter.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IJupiterService extends IInterface {

    void startActivity(String packageName,String className,int paramType,boolean is_resume) throws RemoteException;

    public static abstract class Stub extends Binder implements IJupiterService {

        private static final String DESCRIPTOR = "com.transsion.appupdate.jupiter.aidl.IJupiterService";
        static final int TRANSACTION_startActivity = IBinder.FIRST_CALL_TRANSACTION;

        public Stub(){
            attachInterface(this,DESCRIPTOR);
        }

        public static IJupiterService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && (iInterface instanceof IJupiterService)) {
                return (IJupiterService) iInterface;
            }
            return new IJupiterService.Stub.Proxy(binder);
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
                case TRANSACTION_startActivity: {
                    data.enforceInterface(DESCRIPTOR);
                    String pckName = data.readString();
                    String activityName = data.readString();
                    int paramType = data.readInt();
                    boolean is_resume = 0 != data.readInt();
                    this.startActivity(pckName,activityName,paramType,is_resume);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IJupiterService {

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
            public void startActivity(String pckName, String className, int flag, boolean reattach) throws RemoteException {
                Parcel localParcel = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    localParcel.writeString(pckName);
                    localParcel.writeString(className);
                    localParcel.writeInt(flag);
                    localParcel.writeInt(reattach?1:0);
                    mRemote.transact(TRANSACTION_startActivity, localParcel, null, FLAG_ONEWAY);
                } finally {
                    localParcel.recycle();
                }
            }
        }
    }
}
