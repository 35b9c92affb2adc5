/*
 * Reacts to connectivity broadcasts by refreshing the cached network state and notifying listeners
 * on the main thread; every other action is ignored. The posted work updates
 * NetworkConfig.networkState and posts a Toggle on the default EventBus. It tells the streaming
 * SDK about the change when a network is available, then posts a NetworkStateEvent and event 2050
 * through EventManager.
 */
package com.quavatro.cyvozo.mechanism.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.quavatro.cyvozo.base.utils.android.Networks;
import com.quavatro.cyvozo.mechanism.event.EventManager;
import com.quavatro.cyvozo.mechanism.event.Toggle;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.network.NetworkStateEvent;
import com.quavatro.meelivevideo.utilities.SDKToolkit;
import de.greenrobot.event.EventBus;

/**
 * Common Broadcast Receiver
 */

public class InkeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

            // Moves to the main thread, so the state write and all posted events happen there, in
            // order, after onReceive returns.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    NetworkConfig.networkState = Network.getNetworkState(context);
                    EventBus.getDefault().post(new Toggle(Networks.getState()));

                    Network.NetworkMode mode = Network.getNetworkMode();
                    // The SDK is told only when some network remains. Its exceptions are printed,
                    // so the events below are still posted.
                    if (mode != Network.NetworkMode.NO_AVAILABLE_NETWORK) {
                        try {
                            SDKToolkit.networkChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    EventBus.getDefault().post(new NetworkStateEvent());
                    EventManager.getInstance().post(2050, 0, 0, null);
                }
            });
        }
    }
}
