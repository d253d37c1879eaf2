/*
 * Defines the callback channel the service uses to tell clients about initialization, push token
 * updates and errors. It uses the same binder plumbing as the service interface but runs in the
 * reverse direction: the client subclasses Stub, and the service holds Proxy objects produced by
 * asInterface. Only onError carries data, a single int written after the interface token.
 */
package com.elravo.fzmobile.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FzServiceListener extends IInterface {
    void onInit() throws RemoteException;

    void onPushTokenUpdated() throws RemoteException;

    void onError(int statusCode) throws RemoteException;

    /**
     * Implemented by the client; its binder is what addListener sends to the service.
     */
    public static abstract class Stub extends Binder implements FzServiceListener {

        /**
         * These codes and the descriptor must agree with Proxy below. They are independent of the
         * service interface's codes, since each binder dispatches only its own set.
         */
        static final int TRANSACTION_onInit = 1;
        static final int TRANSACTION_onPushTokenUpdated = 2;
        static final int TRANSACTION_onError = 3;
        private static final String DESCRIPTOR = "com.elravo.fzmobile.service.FzServiceListener";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives back the local listener itself when it lives in the calling process, otherwise a
         * Proxy; a null binder gives null.
         */
        public static FzServiceListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof FzServiceListener) {
                return (FzServiceListener) iInterface;
            }
            return new FzServiceListener.Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Checks the token, runs the callback, and writes the no-exception marker, which Proxy
         * reads before returning.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onInit: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onInit();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPushTokenUpdated: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onPushTokenUpdated();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read right after the token, in the same position where Proxy wrote it.
                    int statusCode = data.readInt();
                    this.onError(statusCode);
                    reply.writeNoException();
                    return true;
                }
            }
        }

        /**
         * Used by the service to call a client's listener. Because transact is called with flags
         * 0, each call blocks the calling thread until the client's callback returns.
         */
        private static class Proxy implements FzServiceListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onInit() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onInit, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPushTokenUpdated() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onPushTokenUpdated, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(int statusCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(statusCode);
                    mRemote.transact(TRANSACTION_onError, data, reply, 0);
                    // Rethrows an exception that the client side wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
