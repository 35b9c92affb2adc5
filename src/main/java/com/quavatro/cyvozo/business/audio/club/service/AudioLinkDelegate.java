/*
 * Carries the client's commands into the link service. The client holds an AudioLinkDelegate, and
 * the service extends Stub and implements the 23 methods; asInterface decides whether calls reach
 * that Stub directly or through Proxy. Each Proxy method writes the interface token and its
 * arguments into a Parcel. It sends them under FIRST_CALL_TRANSACTION plus the method's zero-based
 * place in the declaration list, then waits for the reply. onTransact subtracts the same base,
 * reads the arguments in the same order and calls the service method. Adding, removing or
 * reordering a method must therefore change the declaration list, the Stub cases and the Proxy
 * offsets together.
 */
package com.quavatro.cyvozo.business.audio.club.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.List;

/**
 * Calls from the client (AudioLinkClient) into AudioLinkService, which plays the linked users'
 * streams and sends the own one (AIDL interface, written in the generated form: Stub in the
 * service, Proxy when the service runs in another process).
 */
public interface AudioLinkDelegate extends IInterface {
    /**
     * A null list arrives as null on the service side; the long is sent as is, after the list.
     */
    void updateLinks(List<AudioLinkInfo> links, long myUid) throws RemoteException;
    /**
     * A null liveModel is sent as a 0 marker alone and arrives as null.
     */
    void updateLinksForLive(List<AudioLinkInfo> links, LiveModel liveModel) throws RemoteException;
    void setLinkEnabled(boolean enabled) throws RemoteException;
    void setMicEnabled(boolean enabled) throws RemoteException;
    void setVolume(float volume) throws RemoteException;
    /**
     * Only this and isLinked return a value; the boolean travels in the reply as the int 1 or 0,
     * after the exception marker.
     */
    boolean verifyLink(String token, String channelId, int roomMode) throws RemoteException;
    boolean isLinked() throws RemoteException;
    void setSpeaking(boolean speaking) throws RemoteException;
    void setMusicGain(int gain) throws RemoteException;
    void setMusicTone(int tone) throws RemoteException;
    void setVoiceGain(int gain) throws RemoteException;
    void setVoiceEnvironment(int environment) throws RemoteException;
    void setAudioEffectParams(String params) throws RemoteException;
    void playMusic(String path) throws RemoteException;
    void resumeMusic(String path) throws RemoteException;
    void pauseMusic() throws RemoteException;
    void stopMusic() throws RemoteException;
    void lockSeat(int index) throws RemoteException;
    void requestSeat(int index) throws RemoteException;
    void clearLinks() throws RemoteException;
    /**
     * A null callback crosses as a null binder and reaches the service as null.
     */
    void setCallback(AudioLinkCallback callback) throws RemoteException;
    void startForeground() throws RemoteException;
    void stopForeground() throws RemoteException;

    /**
     * The service extends this class; attaching under DESCRIPTOR lets a same-process binder
     * resolve back to the object, so no parcel is built.
     */
    abstract class Stub extends Binder implements AudioLinkDelegate {
        private static final String DESCRIPTOR = "com.quavatro.cyvozo.business.audio.club.service.AudioLinkDelegate";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process this returns the attached Stub itself. From another process each
         * call builds a new Proxy around the binder, and a null binder gives null.
         */
        public static AudioLinkDelegate asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof AudioLinkDelegate) {
                return (AudioLinkDelegate) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor query is answered before the offset switch, so it never reaches the
            // method cases.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Example: setVolume is fifth in the list, so Proxy sends FIRST_CALL_TRANSACTION + 4
            // and this switch lands on case 4. Any code whose offset falls outside 0 to 22,
            // negative ones included, goes to default.
            switch (code - IBinder.FIRST_CALL_TRANSACTION) {
                case 0: {
                    // Throws if the token Proxy wrote first names another interface, before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // The list is read before the long, the order in which Proxy.updateLinks
                    // writes them.
                    updateLinks(data.createTypedArrayList(AudioLinkInfo.CREATOR), data.readLong());
                    reply.writeNoException();
                    return true;
                }
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    // The list comes first, then the marker int; the LiveModel is read only when
                    // the marker is non-zero.
                    updateLinksForLive(data.createTypedArrayList(AudioLinkInfo.CREATOR), data.readInt() != 0 ? LiveModel.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    // Booleans travel as ints, and any non-zero value reads as true.
                    setLinkEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    setMicEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    setVolume(data.readFloat());
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    // The two strings are read before the int, as Proxy writes them. The result
                    // goes into the reply only after the no-exception marker, which Proxy reads
                    // first.
                    boolean result = verifyLink(data.readString(), data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 6: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isLinked();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 7: {
                    data.enforceInterface(DESCRIPTOR);
                    setSpeaking(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case 8: {
                    data.enforceInterface(DESCRIPTOR);
                    setMusicGain(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 9: {
                    data.enforceInterface(DESCRIPTOR);
                    setMusicTone(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 10: {
                    data.enforceInterface(DESCRIPTOR);
                    setVoiceGain(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 11: {
                    data.enforceInterface(DESCRIPTOR);
                    setVoiceEnvironment(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 12: {
                    data.enforceInterface(DESCRIPTOR);
                    setAudioEffectParams(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case 13: {
                    data.enforceInterface(DESCRIPTOR);
                    playMusic(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case 14: {
                    data.enforceInterface(DESCRIPTOR);
                    resumeMusic(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case 15: {
                    data.enforceInterface(DESCRIPTOR);
                    pauseMusic();
                    reply.writeNoException();
                    return true;
                }
                case 16: {
                    data.enforceInterface(DESCRIPTOR);
                    stopMusic();
                    reply.writeNoException();
                    return true;
                }
                case 17: {
                    data.enforceInterface(DESCRIPTOR);
                    // The seat index is handed on unchecked; any range rule lies with the service
                    // method.
                    lockSeat(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 18: {
                    data.enforceInterface(DESCRIPTOR);
                    requestSeat(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 19: {
                    data.enforceInterface(DESCRIPTOR);
                    clearLinks();
                    reply.writeNoException();
                    return true;
                }
                case 20: {
                    data.enforceInterface(DESCRIPTOR);
                    // The binder is wrapped for this process: the callback object itself when the
                    // client shares the process, a Proxy otherwise, null for a null binder.
                    setCallback(AudioLinkCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 21: {
                    data.enforceInterface(DESCRIPTOR);
                    startForeground();
                    reply.writeNoException();
                    return true;
                }
                case 22: {
                    data.enforceInterface(DESCRIPTOR);
                    stopForeground();
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes without a case go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Serves a service in another process. transact with flags 0 holds the calling thread
         * until the service method has finished and its reply is written.
         */
        private static class Proxy implements AudioLinkDelegate {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void updateLinks(List<AudioLinkInfo> links, long myUid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedList puts the element count before the items (-1 for a null list),
                    // which createTypedArrayList on the service side reads back.
                    data.writeTypedList(links);
                    data.writeLong(myUid);
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + 0, data, reply, 0);
                    // An exception thrown in the service method comes back in the reply and is
                    // rethrown here as the caller's exception.
                    reply.readException();
                } finally {
                    // Recycled in finally, so the pooled parcels go back even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateLinksForLive(List<AudioLinkInfo> links, LiveModel liveModel) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(links);
                    // Marker 1 followed by the payload, or marker 0 alone, which Stub case 1 turns
                    // back into null.
                    if (liveModel != null) {
                        data.writeInt(1);
                        liveModel.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + 1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setLinkEnabled(boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sent as 1 or 0; Stub case 2 reads any non-zero value as true.
                    data.writeInt(enabled ? 1 : 0);
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + 2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setMicEnabled(boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enabled ? 1 : 0);
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + 3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setVolume(float volume) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The float is passed unchanged; neither side checks its range.
                    data.writeFloat(volume);
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + 4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean verifyLink(String token, String channelId, int roomMode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(token);
                    data.writeString(channelId);
                    data.writeInt(roomMode);
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + 5, data, reply, 0);
                    reply.readException();
                    // readException must run first because the reply begins with the exception
                    // marker, and the boolean int follows it.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isLinked() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + 6, data, reply, 0);
                    reply.readException();
                    // No arguments go out; the answer is the int the service wrote after the
                    // marker.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setSpeaking(boolean speaking) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(speaking ? 1 : 0);
                    // Offset 7, because setSpeaking is eighth in the declaration list.
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + 7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * This method and the next three each send a single int under offsets 8 to 11, in the
             * order the interface declares them.
             */
            @Override
            public void setMusicGain(int gain) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(gain);
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + 8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setMusicTone(int tone) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(tone);
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + 9, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setVoiceGain(int gain) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(gain);
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + 10, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setVoiceEnvironment(int environment) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(environment);
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + 11, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setAudioEffectParams(String params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null string is written as such and comes back as null from readString.
                    data.writeString(params);
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + 12, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void playMusic(String path) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(path);
                    // playMusic uses offset 13 and resumeMusic offset 14; the path is the only
                    // argument of each.
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + 13, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void resumeMusic(String path) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(path);
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + 14, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pauseMusic() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Calls without arguments, such as this one, send only the interface token.
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + 15, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopMusic() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + 16, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void lockSeat(int index) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(index);
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + 17, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void requestSeat(int index) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Offset 18 for requestSeat, one past lockSeat, which sends its index the same
                    // way.
                    data.writeInt(index);
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + 18, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clearLinks() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Offset 19; like the music controls, it carries nothing but the token.
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + 19, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setCallback(AudioLinkCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the binder crosses, not the callback object; Stub case 20 rebuilds a
                    // usable callback through AudioLinkCallback.Stub.asInterface.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + 20, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startForeground() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Offsets 21 and 22 are the last in the list; a method appended to the
                    // interface would take 23 on both sides.
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + 21, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopForeground() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + 22, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
