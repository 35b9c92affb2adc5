/*
 * Static helpers that switch the device audio route through the system AudioManager: speaker on or
 * off with communication mode, the speaker alone, or back to normal mode with the speaker off.
 * Each helper gets AudioManager from the app context, does nothing when it is null, and logs any
 * exception at debug level instead of throwing.
 */
package com.quavatro.cyvozo.business.audio.club;

import android.content.Context;
import android.media.AudioManager;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.logger.AppLogger;

public class AudioRouteHelper {

    public static void enableSpeakerMode(boolean on) {
        AudioManager audioManager = (AudioManager) ContextUtils.getContext().getSystemService(Context.AUDIO_SERVICE);

        if (audioManager != null) {
            try {
                audioManager.setSpeakerphoneOn(on);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } catch (Exception e) {
                AppLogger.debug(e.getMessage());
            }
        }
    }

    /**
     * Changes only the speaker and leaves the current audio mode as it is.
     */
    public static void setSpeakerOn(boolean on) {
        AudioManager audioManager = (AudioManager) ContextUtils.getContext().getSystemService(Context.AUDIO_SERVICE);

        if (audioManager != null) {
            try {
                audioManager.setSpeakerphoneOn(on);
            } catch (Exception e) {
                AppLogger.debug(e.getMessage());
            }
        }
    }

    /**
     * Reverses enableSpeakerMode: speaker off and MODE_NORMAL.
     */
    public static void resetAudioMode() {
        AudioManager audioManager = (AudioManager) ContextUtils.getContext().getSystemService(Context.AUDIO_SERVICE);

        if (audioManager != null) {
            try {
                audioManager.setSpeakerphoneOn(false);
                audioManager.setMode(AudioManager.MODE_NORMAL);
            } catch (Exception e) {
                AppLogger.debug(e.getMessage());
            }
        }
    }
}
