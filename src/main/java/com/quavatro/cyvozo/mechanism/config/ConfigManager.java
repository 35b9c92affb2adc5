/*
 * Runs app-wide background setup and exposes a few process-wide settings. initAsync first
 * registers an InkeReceiver on the application context, at most once per instance. It then starts
 * a max-priority thread that compares the stored client version with the current one and sets
 * versionChanged when they differ. The static accessors read or write settings through
 * ChannelConfig, ShuzilmManager and PreferenceHelper.
 */
package com.quavatro.cyvozo.mechanism.config;

import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.didiglobal.booster.instrument.ShadowThread;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper;
import com.quavatro.cyvozo.mechanism.shuzilm.ShuzilmManager;
import com.quavatro.cyvozo.mechanism.storage.PreferenceCache;

/**
 * Config manager
 */
public class ConfigManager {
    /**
     * instance
     */
    private static ConfigManager instance;

    /**
     * @return instance
     */
    public static synchronized ConfigManager getInstance() {
        // Created lazily on first call; synchronized, so concurrent first calls share one
        // instance.
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    private InkeReceiver receiver;

    private class InitRunnable implements Runnable {
        @Override
        public void run() {
            checkClientVersionChange();
        }
    }

    public void initAsync() {
        // Registration runs on the caller's thread before the version check starts, so the
        // receiver is in place however long the check takes.
        registerNetworkReceiver();
        InitRunnable runnable = new InitRunnable();
        Thread sInitThread = new ShadowThread(runnable, "sInitThread", "\u200bcom.quavatro.cyvozo.mechanism.config.InKeRT");
        sInitThread.setPriority(Thread.MAX_PRIORITY);
        ShadowThread.setThreadName(sInitThread, "\u200bcom.quavatro.cyvozo.mechanism.config.InKeRT").start();

    }

    private void registerNetworkReceiver() {
        // Prevents a second registration if initAsync runs again on the same instance.
        if (receiver != null) {
            return;
        }
        // InkeReceiver acts only on connectivity changes; any other action it receives returns
        // without effect.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("com.tencent.auth.BROWSER");
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        intentFilter.addAction(Intent.ACTION_SHUTDOWN);
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        // The highest priority asks to receive ordered broadcasts before other receivers.
        intentFilter.setPriority(Integer.MAX_VALUE);
        InkeReceiver InkeReceiver = new InkeReceiver();
        this.receiver = InkeReceiver;
        ContextUtils.getAppContext().registerReceiver(InkeReceiver, intentFilter);
    }

    private void checkClientVersionChange() {
        // The "none" default makes the first launch after install count as a change. Any upgrade
        // or downgrade counts as well, since only equality is checked.
        String version = PreferenceCache.getInstance().getString("app_client_version", "none");
        String currVersion = ChannelConfig.getClientVersion();
        if (!version.equals(currVersion)) {
            // Set from the init thread and never reset here, so it stays true for the rest of the
            // process.
            versionChanged = true;
            PreferenceCache.getInstance().putString("app_client_version", currVersion);
            PreferenceCache.getInstance().commitEdits();
        }
    }

    public static boolean versionChanged = false;

    /**
     * The client version of this build, see {@link ChannelConfig#getClientVersion()}.
     */
    public static String getAppVersion() {
        return ChannelConfig.getClientVersion();
    }

    /**
     * The id of this installation (its smid).
     */
    public static String getId() {
        return ShuzilmManager.getImpl().getSmid();
    }

    /**
     * Whether gift effects are shown in rooms; the same setting the room and gift views read.
     */
    public static boolean isGiftSwitchOn() {
        // Defaults to true when never set; setGiftSwitchOn writes the same key with the same
        // default.
        return PreferenceHelper.getSwitch(GIFT_SWITCH_KEY, true).get();
    }

    public static void setGiftSwitchOn(boolean on) {
        PreferenceHelper.getSwitch(GIFT_SWITCH_KEY, true).set(on);
    }

    private static final String GIFT_SWITCH_KEY = "sp_key_gift_switch";

    public static long startTime = 0;
}
