/*
 * Defines the remote API of the background service together with its binder plumbing. Stub is the
 * receiving side that the service subclasses, and Proxy is the sending side that a client gets
 * from asInterface when the binder lives in another process. Each method maps to a transaction
 * code. The proxy writes the interface token and any arguments into a Parcel, transacts, then
 * reads an exception marker and the result. onTransact checks the token, calls the real method,
 * and writes the marker and result in that same order. Both sides must agree on codes, descriptor
 * and field order.
 */
package com.elravo.fzmobile.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each method declares RemoteException because callers may reach it through Proxy across
 * processes, where the transaction itself can fail.
 */
public interface FzServiceInterface extends IInterface {

    boolean isLoggedIn() throws RemoteException;

    boolean isAlive() throws RemoteException;

    String getHost() throws RemoteException;

    void addListener(FzServiceListener listener) throws RemoteException;

    void removeListener(FzServiceListener listener) throws RemoteException;

    void onResume() throws RemoteException;

    void onPause() throws RemoteException;

    boolean isPaused() throws RemoteException;

    /**
     * Base class for the implementing side; extending Binder lets the system route incoming
     * transactions to onTransact.
     */
    public static abstract class Stub extends Binder implements FzServiceInterface {

        /**
         * Codes must match between Proxy and onTransact; changing one on only one side sends calls
         * to the wrong method.
         */
        static final int TRANSACTION_isLoggedIn = 1;
        static final int TRANSACTION_isAlive = 2;
        static final int TRANSACTION_getHost = 3;
        static final int TRANSACTION_addListener = 4;
        static final int TRANSACTION_removeListener = 5;
        static final int TRANSACTION_onResume = 6;
        static final int TRANSACTION_onPause = 7;
        static final int TRANSACTION_isPaused = 8;
        /**
         * Interface token written by every proxy call and checked by onTransact; it is also the
         * key used to find a local implementation.
         */
        private static final String DESCRIPTOR = "com.elravo.fzmobile.service.FzServiceInterface";

        /**
         * Registering this object under the descriptor lets queryLocalInterface hand it back
         * directly to same-process callers.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when the binder is local, and
         * otherwise a Proxy that marshals each call.
         */
        public static FzServiceInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // This finds an object only when the binder was created in this process by a Stub
            // subclass; for a remote binder it returns null.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof FzServiceInterface) {
                return (FzServiceInterface) iInterface;
            }
            return new FzServiceInterface.Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches one incoming call by code; returning true tells the binder layer that the
         * code was handled and the reply is filled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                default:
                    // Codes not listed here go to Binder, which handles the system's standard
                    // codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
                // Answers a descriptor query without a token check, so a caller can learn which
                // interface this binder implements.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_isLoggedIn: {
                    // Throws SecurityException when the token in data differs from DESCRIPTOR, so
                    // a Parcel built for another interface is rejected before any method runs.
                    data.enforceInterface(DESCRIPTOR);
                    boolean isLoggedIn = this.isLoggedIn();
                    // The no-exception marker must come before the result because Proxy calls
                    // readException before reading the value; booleans travel as the ints 1 or 0.
                    reply.writeNoException();
                    reply.writeInt(isLoggedIn ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isAlive: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean isAlive = this.isAlive();
                    reply.writeNoException();
                    reply.writeInt(isAlive ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getHost: {
                    data.enforceInterface(DESCRIPTOR);
                    String host = this.getHost();
                    reply.writeNoException();
                    reply.writeString(host);
                    return true;
                }
                case TRANSACTION_addListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // The listener arrives as a binder reference and is wrapped by the listener
                    // Stub, which gives a Proxy when the listener lives in the client process; a
                    // null binder yields a null listener.
                    FzServiceListener listener = FzServiceListener.Stub.asInterface(data.readStrongBinder());
                    this.addListener(listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeListener: {
                    data.enforceInterface(DESCRIPTOR);
                    FzServiceListener listener = FzServiceListener.Stub.asInterface(data.readStrongBinder());
                    this.removeListener(listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onResume: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onResume();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPause: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onPause();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isPaused: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean isPaused = this.isPaused();
                    reply.writeNoException();
                    reply.writeInt(isPaused ? 1 : 0);
                    return true;
                }
            }
        }

        /**
         * Client-side implementation that turns each method into one synchronous transaction on
         * the remote binder.
         */
        private static class Proxy implements FzServiceInterface {
            /**
             * Binder of the remote Stub; every call goes through it.
             */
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

            /**
             * Pattern shared by every proxy method: obtain pooled Parcels, write the token,
             * transact, rethrow any remote exception, read the result, and recycle both Parcels in
             * finally even when transact or readException throws.
             */
            @Override
            public boolean isLoggedIn() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call two-way, so this thread blocks until the remote
                    // onTransact returns and the reply is filled.
                    mRemote.transact(TRANSACTION_isLoggedIn, data, reply, 0);
                    // Rethrows, in this process, an exception that the remote side wrote in place
                    // of the no-exception marker; it must run before the result is read.
                    reply.readException();
                    // Any nonzero int counts as true, which matches the 1 or 0 written by
                    // onTransact.
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean isAlive() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isAlive, data, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public String getHost() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getHost, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void addListener(FzServiceListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder, which the Stub side turns back
                    // into a null listener.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_addListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeListener(FzServiceListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_removeListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onResume() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onResume, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPause() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onPause, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isPaused() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isPaused, data, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }
}
