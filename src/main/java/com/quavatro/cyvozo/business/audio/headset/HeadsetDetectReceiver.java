/*
 * Listens for wired headset plug broadcasts, shows a toast on each plug or unplug after the first
 * broadcast, and passes the state to an optional HeadsetStateListener. register creates a receiver
 * with an unused id, registers it with the context and records it in the static receiversById map.
 * unregister reverses these steps. A receiver stays in the map until unregister removes it.
 */
package com.quavatro.cyvozo.business.audio.headset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.logger.AppLogger;

import java.util.HashMap;
import java.util.Map;

public class HeadsetDetectReceiver extends BroadcastReceiver {

    private long receiverId;
    /**
     * unregister acts only on receivers still present here, so unregistering the same receiver a
     * second time only clears its listener.
     */
    private static Map<Long, HeadsetDetectReceiver> receiversById = new HashMap<>();
    // 0:拔出，1:插入
    private int lastState = -1;
    private HeadsetStateListener listener;

    public HeadsetDetectReceiver(long receiverId) {
        this.receiverId = receiverId;
    }

    public long getReceiverId() {
        return this.receiverId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            if (intent.hasExtra("state")) {
                int state = intent.getIntExtra("state", 0);
                // lastState is -1 until the first broadcast, so that broadcast only records the
                // state and shows no toast; states other than 0 and 1 never show a toast.
                if (state == 1 && lastState != -1) {
                    ToastUtils.show("耳机已插入");
                } else if (state == 0 && lastState != -1) {
                    ToastUtils.show("耳机已拔出");
                }
                lastState = state;
                // The listener hears every broadcast that carries a state, including the first.
                if (listener != null) {
                    listener.onHeadsetStateChanged(state);
                }
            }
        }
    }

    public void setOnHeadSetChangedListener(HeadsetStateListener listener) {
        this.listener = listener;
    }

    public static HeadsetDetectReceiver register(Context context, HeadsetStateListener listener) {
        // The current time, moved past ids already in use, serves as the id and as the key in receiversById.
        long id = System.currentTimeMillis();
        // For example, two registrations in the same millisecond t get the ids t and t+1.
        while (receiversById.containsKey(id)) {
            id++;
        }
        HeadsetDetectReceiver headsetReceiver = new HeadsetDetectReceiver(id);
        headsetReceiver.setOnHeadSetChangedListener(listener);
        IntentFilter filter = new IntentFilter();
        filter.addAction(android.content.Intent.ACTION_HEADSET_PLUG);
        context.registerReceiver(headsetReceiver, filter);
        receiversById.put(id, headsetReceiver);
        return headsetReceiver;
    }

    public static void unregister(Context context, HeadsetDetectReceiver listener) {
        if (listener != null) {
            // The listener is cleared first so no callback reaches it even if unregistering fails.
            listener.setOnHeadSetChangedListener(null);
            if (receiversById.containsKey(listener.getReceiverId())) {
                try {
                    context.unregisterReceiver(listener);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLogger.e("HeadsetDetectReceiver", "unregisterHeadReceiver error ");
                }
                // Removed from the map even when unregisterReceiver threw.
                receiversById.remove(Long.valueOf(listener.getReceiverId()));
            }
        }
    }
}
