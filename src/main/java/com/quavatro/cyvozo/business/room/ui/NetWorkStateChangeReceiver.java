package com.quavatro.cyvozo.business.room.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.quavatro.cyvozo.mechanism.config.NetworkConfig;
import com.quavatro.cyvozo.mechanism.network.Network;

/**
 * Registered by the main screen for connectivity changes: keeps the network type in NetworkConfig
 * current while the screen is alive. (The app-wide InkeReceiver posts the network events.)
 */
public class NetWorkStateChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        NetworkConfig.networkType = Network.getNetworkType(context);
    }
}
