/*
 * Carries the link service's events back to the client over Binder. The service holds an
 * AudioLinkCallback and calls its three methods, and the client extends Stub to receive them.
 * asInterface decides how a received binder is reached: directly when the Stub lives in the
 * caller's process, through Proxy otherwise. Proxy writes each call into a Parcel under a
 * transaction code, and Stub.onTransact reads it back in the same order and calls the matching
 * method, so the codes and the write order on both sides must change together.
 */
package com.quavatro.cyvozo.business.audio.club.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;

/**
 * Events from AudioLinkService back to its client (AIDL interface, written in the generated form:
 * Stub on the receiving side, Proxy when the service runs in another process).
 */
public interface AudioLinkCallback extends IInterface {

    /**
     * linkInfo may be null; it then crosses the Binder as a 0 marker with no payload after it.
     */
    void onLinkInfoChanged(AudioLinkInfo linkInfo, int updateFlags) throws RemoteException;

    void onLinkStatusChanged(int linkStatus) throws RemoteException;

    void onLinkClosed() throws RemoteException;

    /**
     * The constructor registers the object under DESCRIPTOR, so a binder from the same process
     * resolves back to this object instead of a Proxy.
     */
    abstract class Stub extends Binder implements AudioLinkCallback {
        private static final String DESCRIPTOR = "com.quavatro.cyvozo.business.audio.club.service.AudioLinkCallback";

        /**
         * The codes follow the declaration order from FIRST_CALL_TRANSACTION on, and Proxy sends
         * these same constants; renumbering one side alone would route a call to the wrong method.
         */
        static final int TRANSACTION_onLinkInfoChanged = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onLinkStatusChanged = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onLinkClosed = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * queryLocalInterface finds the object only when it was attached in this process, and
         * calls then skip marshalling. A binder from another process gets a new Proxy, and a null
         * binder gives null.
         */
        public static AudioLinkCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof AudioLinkCallback) {
                return (AudioLinkCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // enforceInterface rejects a parcel whose leading token is not DESCRIPTOR before
                // any argument is read.
                case TRANSACTION_onLinkInfoChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    // The marker int must be read before updateFlags, because Proxy writes the
                    // flags after the AudioLinkInfo payload.
                    AudioLinkInfo info = data.readInt() != 0 ? AudioLinkInfo.CREATOR.createFromParcel(data) : null;
                    onLinkInfoChanged(info, data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onLinkStatusChanged:
                    data.enforceInterface(DESCRIPTOR);
                    onLinkStatusChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onLinkClosed:
                    data.enforceInterface(DESCRIPTOR);
                    onLinkClosed();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Transact is called with flags 0, so each method blocks the calling thread until the
         * receiver's method has returned.
         */
        private static class Proxy implements AudioLinkCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onLinkInfoChanged(AudioLinkInfo linkInfo, int updateFlags) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (linkInfo != null) {
                        data.writeInt(1);
                        linkInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(updateFlags);
                    remote.transact(TRANSACTION_onLinkInfoChanged, data, reply, 0);
                    // An exception written by the receiver into the reply is rethrown here;
                    // otherwise this consumes the no-exception marker.
                    reply.readException();
                } finally {
                    // Both parcels come from a pool and go back to it in finally, also when
                    // transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onLinkStatusChanged(int linkStatus) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(linkStatus);
                    remote.transact(TRANSACTION_onLinkStatusChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onLinkClosed() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onLinkClosed, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
