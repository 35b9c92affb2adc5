/*
 * Registers one close-system-dialogs receiver on start and drops it on stop. The receiver field
 * doubles as the started flag, so repeated starts register only once and a stop without a start
 * does nothing.
 */
package com.quavatro.cyvozo.mechanism.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.quavatro.cyvozo.logger.AppLogger;

/**
 * Watches the home and recent-apps keys while a screen is in front (start in onResume, stop in
 * onPause) and logs when they leave the app.
 */
public class HomeWatcher {

    private final Context context;
    private BroadcastReceiver receiver;

    public HomeWatcher(Context context) {
        this.context = context;
    }

    public void startWatch() {
        if (receiver != null || context == null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                    // Only the home and recent-apps reasons are logged. Any other reason, or a
                    // missing one, is skipped.
                    String reason = intent.getStringExtra("reason");
                    if ("homekey".equals(reason) || "recentapps".equals(reason)) {
                        AppLogger.info("HomeWatcher: app left by " + reason);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // From API 33 a receiver for broadcasts sent from outside the app must state its export
        // flag. RECEIVER_EXPORTED lets the system's broadcast through.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public void stopWatch() {
        if (receiver == null) {
            return;
        }
        // Unregistering a receiver the context does not know throws IllegalArgumentException,
        // which is swallowed here. The field is cleared either way, so a later start registers
        // again.
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
            // not registered
        }
        receiver = null;
    }
}
