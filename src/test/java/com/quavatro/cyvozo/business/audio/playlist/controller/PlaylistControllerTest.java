/*
 * Checks how PlaylistController picks the next song when a PlaylistRefreshEvent arrives on the
 * default EventBus. setUp loads the PlaylistManager singleton with songs a, b and c, makes a
 * current at index 0, and registers the controller singleton. tearDown unregisters it and empties
 * the list back to mode 0. Each songEnded call is followed directly by assertions, so the
 * controller changes the manager while post is still running. Mode 0 advances and wraps, mode 1
 * stays on the song, mode 2 jumps to a different index.
 */
package com.quavatro.cyvozo.business.audio.playlist.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quavatro.cyvozo.business.audio.playlist.data.PlaylistItem;
import com.quavatro.cyvozo.business.audio.playlist.data.PlaylistManager;
import com.quavatro.cyvozo.business.audio.playlist.event.PlaylistRefreshEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import de.greenrobot.event.EventBus;

/**
 * When a song of the room playlist ends (PlaylistRefreshEvent), the next one is chosen by the play
 * mode: in order and wrapping round, the same song again, or a random other song.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistControllerTest {

    private final PlaylistItem a = song("a");
    private final PlaylistItem b = song("b");
    private final PlaylistItem c = song("c");
    private final PlaylistManager playlist = PlaylistManager.getInstance();

    @Before
    public void setUp() {
        playlist.reset();
        playlist.setItems(new ArrayList<>(Arrays.asList(a, b, c)));
        // Current item and current index are set separately, so both must agree with each other
        // here.
        playlist.setCurrent(a);
        playlist.setCurrentIndex(0);
        // Without registering, posted events would leave the playlist untouched.
        PlaylistController.getInstance().register();
    }

    @After
    public void tearDown() {
        PlaylistController.getInstance().unregister();
        playlist.reset();
        playlist.setItems(new ArrayList<>());
        // The singleton goes back to in-order mode, so the next test does not inherit mode 1 or 2.
        playlist.setPlayMode(0);
    }

    @Test
    public void inOrderModePlaysTheNextSongAndWrapsRound() {
        playlist.setPlayMode(0);

        songEnded();
        assertSame(b, playlist.getCurrent());
        assertEquals(1, playlist.getCurrentIndex());
        // Moving on also moves the selected flag: b gains it and a loses it. The move also marks
        // the playlist as reported.
        assertTrue(b.selected);
        assertFalse(a.selected);
        assertTrue(playlist.isReported());

        songEnded();
        songEnded();
        // From b, two more ends go b -> c -> a. Index 2 + 1 wraps to 0.
        assertSame(a, playlist.getCurrent());
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(a.selected);
        assertFalse(c.selected);
    }

    @Test
    public void repeatModeReplaysTheSongAndRandomModeNeverRepeatsIt() {
        playlist.setPlayMode(1);
        songEnded();
        // Mode 1 keeps both the item and index 0.
        assertSame(a, playlist.getCurrent());
        assertEquals(0, playlist.getCurrentIndex());

        playlist.setPlayMode(2);
        // Twenty random steps over three songs. Each step must change the index and keep
        // getCurrent equal to the item at that index.
        for (int i = 0; i < 20; i++) {
            int before = playlist.getCurrentIndex();
            songEnded();
            int after = playlist.getCurrentIndex();
            assertNotEquals(before, after);
            assertSame(playlist.getItems().get(after), playlist.getCurrent());
        }
    }

    private static void songEnded() {
        // The event carries no data. The controller works only from the manager's state.
        EventBus.getDefault().post(new PlaylistRefreshEvent());
    }

    private static PlaylistItem song(String id) {
        PlaylistItem item = new PlaylistItem();
        item.id = id;
        item.name = "song " + id;
        item.filePath = "/sdcard/music/" + id + ".mp3";
        return item;
    }
}
