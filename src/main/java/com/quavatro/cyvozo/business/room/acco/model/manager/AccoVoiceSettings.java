/*
 * Holds the music gain, voice gain, tone and environment settings, pushes them to ClubManager and
 * stores them as one JSON string in PreferenceCache. The constructor loads the stored values and
 * applies all four. setMusicGain applies and saves the new value at once.
 */
package com.quavatro.cyvozo.business.room.acco.model.manager;

import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.common.util.StringUtils;
import com.quavatro.cyvozo.mechanism.storage.PreferenceCache;

import org.json.JSONException;
import org.json.JSONObject;

public class AccoVoiceSettings {
    /**
     * Defaults used until loadSettings runs, and restored when no JSON is stored.
     */
    private int musicGain = 50;
    private int voiceGain = 125;
    private int toneGain = 4;
    private int env = 0;

    public AccoVoiceSettings() {
        loadSettings();
    }

    public int getMusicGain() {
        return musicGain;
    }

    public void setMusicGain(int musicGain) {
        this.musicGain = musicGain;
        ClubManager.getInstance().setMusicVolume(musicGain);
        saveSettings();
    }


    public void loadSettings() {
        String acco_voice_settings_json = PreferenceCache.getInstance().getString("", "");
        if (!StringUtils.isEmpty(acco_voice_settings_json)) {
            try {
                JSONObject json = new JSONObject(acco_voice_settings_json);
                // optInt falls back to each key's default, so JSON missing one field still loads
                // the others.
                musicGain = json.optInt("music_gain", 50);
                toneGain = json.optInt("tone_gain", 4);
                env = json.optInt("env", 0);
            } catch (JSONException e) {
                // Malformed JSON leaves the fields as they were, and those values are still
                // applied below.
                e.printStackTrace();
            }
        } else {
            musicGain = 50;
            voiceGain = 125;
            env = 0;
            toneGain = 4;
        }
        // This runs after both branches, so ClubManager receives the current values even when
        // parsing fails.
        ClubManager.getInstance().setMusicVolume(musicGain);
        ClubManager.getInstance().setLinkVoiceGain(voiceGain);
        ClubManager.getInstance().setLinkMusicTone(toneGain);
        ClubManager.getInstance().setLinkVoiceEnvironment(env);
    }

    public void saveSettings() {
        JSONObject json = new JSONObject();
        try {
            json.put("music_gain", musicGain);
            json.put("voice_gain", voiceGain);
            json.put("tone_gain", toneGain);
            json.put("env", env);
        } catch (Exception e) {

        }

        // All four values are written together as a single JSON string and then committed.
        PreferenceCache.getInstance().putString("", json.toString());
        PreferenceCache.getInstance().commitEdits();
    }
}
