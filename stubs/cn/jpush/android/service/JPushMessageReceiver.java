/*
 * Stand-in for the JPush SDK (cn.jpush.android, not served): receiver whose callbacks the app
 * overrides. The SDK's stand-in (JPushInterface) sends to it, and a broadcast handed to it (as a run's intent: step sends
 * one) is read the same: a registration ID extra goes to onRegister, a connection change to onConnected, a custom message
 * extra to onMessage.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String registrationId = intent.getStringExtra("cn.jpush.android.REGISTRATION_ID");
        if (registrationId != null) onRegister(context, registrationId);
        if (intent.hasExtra("cn.jpush.android.CONNECTION_CHANGE")) {
            onConnected(context, intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false));
        }
        String message = intent.getStringExtra("cn.jpush.android.MESSAGE");
        if (message != null) {
            CustomMessage customMessage = new CustomMessage();
            customMessage.message = message;
            onMessage(context, customMessage);
        }
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onMessage(Context context, CustomMessage message) {
    }
}
