/*
 * Reports whether a wired or Bluetooth headset is in use, checking wired first.
 */
package com.quavatro.cyvozo.business.audio.headset;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;

public class HeadsetUtil {

    /**
     * 耳机类型
     * 1:有线
     * 2:蓝牙
     * -1:无
     */
    public static int getHeadsetType(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // No audio service, or no Bluetooth adapter below, yields -1 instead of an error.
        if (audioManager == null) {
            return -1;
        }
        if (audioManager.isWiredHeadsetOn()) {
            return 1;
        } else {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                return -1;
            }
            // When Bluetooth is off, the method falls through to -1.
            if (bluetoothAdapter.isEnabled()) {
                int a2dp = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
                int headSet = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
                int health = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH);
                int type = -1;
                // a2dp is reused for the combined result of A2DP, then HEADSET, then HEALTH: it
                // ends as STATE_CONNECTED if any of them is connected, otherwise -1. For example,
                // A2DP disconnected and HEADSET connected returns 2.
                if (a2dp != BluetoothProfile.STATE_CONNECTED) {
                    if (headSet == BluetoothProfile.STATE_CONNECTED) {
                        a2dp = headSet;
                    } else {
                        if (health == BluetoothProfile.STATE_CONNECTED) {
                            a2dp = health;
                        } else {
                            a2dp = type;
                        }
                    }
                }
                if (a2dp != type) {
                    return 2;
                }
            }
        }
        return -1;
    }

    public static boolean isHeadsetConnected(Context context) {
        // True for types 1 and 2, false for -1.
        return getHeadsetType(context) > -1;
    }
}
