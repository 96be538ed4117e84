/*
 * Defines a cross-process binder interface with a single one-way call that asks the receiving side
 * to start an activity by package and class name. A service implements Stub, whose onTransact
 * unpacks incoming parcels and calls its own startActivity. Clients call asInterface on a binder
 * and get back either the local Stub or a Proxy. The Proxy writes the arguments into a parcel and
 * sends them to the remote Stub.
 */
package com.transsion.appupdate.jupiter.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IJupiterService extends IInterface {

    void startActivity(String packageName,String className,int paramType,boolean isResume) throws RemoteException;

    public static abstract class Stub extends Binder implements IJupiterService {

        private static final String DESCRIPTOR = "com.transsion.appupdate.jupiter.aidl.IJupiterService";
        /**
         * Proxy and Stub must use the same code, or onTransact falls through to super and the call
         * is dropped.
         */
        static final int TRANSACTION_startActivity = IBinder.FIRST_CALL_TRANSACTION;

        public Stub(){
            attachInterface(this,DESCRIPTOR);
        }

        public static IJupiterService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // In the same process this returns the Stub attached in the constructor, so calls run
            // directly without parcels; otherwise a Proxy wraps the remote binder.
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
                    // This checks the token written by writeInterfaceToken; the reads below must
                    // follow the Proxy's write order: two strings, an int, then the boolean.
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    String className = data.readString();
                    int paramType = data.readInt();
                    // The boolean travels as an int, 1 or 0; any nonzero value reads as true.
                    boolean isResume = 0 != data.readInt();
                    this.startActivity(packageName,className,paramType,isResume);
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
            public void startActivity(String packageName, String className, int paramType, boolean isResume) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(className);
                    data.writeInt(paramType);
                    data.writeInt(isResume?1:0);
                    // With FLAG_ONEWAY, transact returns without waiting for the remote method,
                    // and no reply parcel is used.
                    mRemote.transact(TRANSACTION_startActivity, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
