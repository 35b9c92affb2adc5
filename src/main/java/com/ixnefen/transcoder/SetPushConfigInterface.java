/*
 * Declares operations for managing pushes on a stream: adding a PushConfig, removing or resetting
 * a push by id, toggling video, changing target delay, enabling, pausing and querying state.
 * CppProxy implements them by forwarding each call, with a stored native handle, to a native
 * method. Instances come from the native create factory, since no Java code shown calls CppProxy's
 * private constructor. The handle is released once, either by destroy or, if that was never
 * called, by finalize when the proxy is collected.
 */
package com.ixnefen.transcoder;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SetPushConfigInterface {
    public static final int DISABLED = 0;

    public static final int ENABLED = 1;

    public static final int NO_MORE_OPS = 0;

    public static final int MORE_OPS = 1;

    public abstract void add(int streamId, PushConfig pushConf, int enable);

    public abstract void remove(int streamId, int pushId);

    public abstract void reset(int streamId, PushConfig pushConf, int pushId);

    public abstract void enableVideo(int streamId, int pushId, int enable);

    public abstract void resetTargetDelay(int streamId, int pushId, int delayInMs);

    public abstract void usEnablePush(int streamId, int pushId, int enable);

    public abstract int usGetState(int streamId);

    public abstract void pause(int streamId, int pushId, int pause);

    /**
     * Implemented in native code; the Java side only declares the factory.
     */
    public static native SetPushConfigInterface create();

    private static final class CppProxy extends SetPushConfigInterface {
        /**
         * Opaque native handle, passed as the first argument of every native call and fixed for
         * the proxy's lifetime.
         */
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // Rejecting a zero handle at construction means a proxy never exists with a zero
            // handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public final void destroy() {
            // getAndSet swaps in true and returns the old value atomically, so only the first
            // caller sees false and calls nativeDestroy. For example, an explicit destroy()
            // followed later by finalize releases the handle once, and the second call does
            // nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        @Override
        protected final void finalize() throws Throwable {
            // Covers proxies that callers never destroyed explicitly; the destroyed flag stops
            // this from releasing an already released handle.
            destroy();
            super.finalize();
        }

        @Override
        public final void add(int streamId, PushConfig pushConf, int enable) {
            // Each override passes its arguments unchanged, prefixed by nativeRef, to the matching
            // native method, with no checks on the Java side.
            native_add(this.nativeRef, streamId, pushConf, enable);
        }

        @Override
        public final void remove(int streamId, int pushId) {
            native_remove(this.nativeRef, streamId, pushId);
        }

        @Override
        public final void reset(int streamId, PushConfig pushConf, int pushId) {
            native_reset(this.nativeRef, streamId, pushConf, pushId);
        }

        @Override
        public final void enableVideo(int streamId, int pushId, int enable) {
            native_enableVideo(this.nativeRef, streamId, pushId, enable);
        }

        @Override
        public final void resetTargetDelay(int streamId, int pushId, int delayInMs) {
            native_resetTargetDelay(this.nativeRef, streamId, pushId, delayInMs);
        }

        @Override
        public final void usEnablePush(int streamId, int pushId, int enable) {
            native_usEnablePush(this.nativeRef, streamId, pushId, enable);
        }

        @Override
        public final void pause(int streamId, int pushId, int pause) {
            native_pause(this.nativeRef, streamId, pushId, pause);
        }

        @Override
        public final int usGetState(int streamId) {
            // The only operation that returns a value; the state int comes straight from native
            // code.
            return native_usGetState(this.nativeRef, streamId);
        }

        private native void nativeDestroy(long nativeRef);
        private native void native_add(long nativeRef, int streamId, PushConfig pushConf, int enable);
        private native void native_remove(long nativeRef, int streamId, int pushId);
        private native void native_reset(long nativeRef, int streamId, PushConfig pushConf, int pushId);
        private native void native_enableVideo(long nativeRef, int streamId, int pushId, int enable);
        private native void native_resetTargetDelay(long nativeRef, int streamId, int pushId, int delayInMs);
        private native void native_usEnablePush(long nativeRef, int streamId, int pushId, int enable);
        private native void native_pause(long nativeRef, int streamId, int pushId, int pause);
        private native int native_usGetState(long nativeRef, int streamId);
    }
}
