/*
 * Builds the playlist dialog on a bare activity and sets up its volume bar. It then fires the seek
 * bar's start and stop touch callbacks with no progress change in between, and reads back the
 * stored volume.
 */
package com.quavatro.cyvozo.business.audio.playlist.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.SeekBar;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The room playlist's volume bar: touching the thumb without moving it keeps the saved volume.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioRoomPlaylistDialogTest {

    @Test
    public void touchingTheVolumeThumbKeepsTheVolume() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AudioRoomPlaylistDialog dialog = new AudioRoomPlaylistDialog(activity);
        // initVolume is called before the bar is looked up and touched, so the bar already holds
        // the stored volume.
        dialog.initVolume();
        SeekBar bar = dialog.findViewById(R.id.playlist_seekbar);

        dialog.onStartTrackingTouch(bar);
        dialog.onStopTrackingTouch(bar);

        // Reads the same preference key the dialog saves under, with 50 as the default.
        assertEquals(50, PreferenceHelper.intPreference("PREFER_AUDIO_PLAYLIST_VOLUME", 50).get());
    }
}
