package com.quavatro.cyvozo.business.push.receiver;

/**
 * Switches on the app's handling of push events (AppPushReceiver, declared in the manifest for
 * the "com.quavatro.cyvozo.push.intent.RECEIVE" broadcasts of the push SDK layer). Events that
 * arrive before PushAppComponent registers are dropped.
 */
public class PushReceiverManager {

    private static volatile boolean registered;

    public static void register() {
        registered = true;
    }

    public static boolean isRegistered() {
        return registered;
    }
}
