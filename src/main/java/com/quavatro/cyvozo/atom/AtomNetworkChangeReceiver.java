package com.quavatro.cyvozo.atom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On a connectivity change, refreshes the connection type and Wi-Fi fields of the common parameters.
 */
public class AtomNetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DeviceInfoManager.getInstance().refreshWifiParams();
    }
}
