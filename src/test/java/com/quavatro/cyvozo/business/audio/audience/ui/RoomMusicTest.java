/*
 * Takes seat 1 in room 1700001, then goes through the music panel's gift switch, the playlist
 * dialog, LocalMusicActivity and its online search to one downloaded song, and plays it. Storage
 * and media player shadows are set up before the session so downloads and playback can succeed.
 * Each step waits on a visible or server-side result before the next, and playback is confirmed
 * both by PlaylistManager and by event 3056 reaching a listener.
 */
package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper;
import com.quavatro.cyvozo.business.audio.playlist.data.PlaylistManager;
import com.quavatro.cyvozo.business.audio.playlist.ui.LocalMusicActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import server.Rooms;

/**
 * On a seat of her room, Lina opens the music panel and turns the gift effects off, opens her empty playlist,
 * goes to local music, finds a song online by name and downloads it; back in the room the playlist holds it and
 * plays it: the song starts on the phone's player.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomMusicTest {
    private RoomSession session;

    @Before
    public void setUp() throws Exception {
        // The root gets 1<<20 = 1,048,576 blocks, with 1<<19 = 524,288 of them free and available.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19); // the phone's storage has room for songs
        // Any source reports a 60,000 ms duration and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0)); // and plays them, as AppStart's
        session = new RoomSession(100001);
    }

    @After
    public void tearDown() throws Exception {
        session.close();
    }

    @Test
    public void aSeatedUserAddsASongFoundOnlineAndPlaysIt() throws Exception {
        AudioRoomActivity room = session.enter("1700001");
        RoomSession.tap(room.findViewById(R.id.linkUserView1).findViewById(R.id.emptyView));
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_up_mic).performClick();
        // The seat counts as taken once the server's room record has a link for user 100001; the
        // music button appears only after that.
        RoomSession.await(() -> Rooms.rooms.get("1700001").linkOf(100001) != null);
        View music = room.findViewById(R.id.img_audio_music);
        RoomSession.await(() -> music.getVisibility() == View.VISIBLE);

        RoomSession.tap(music);
        RoomSession.tap(room.findViewById(R.id.ll_gift_switch));
        // The gift switch is stored as a preference defaulting to on, so one tap leaves it off.
        assertFalse(PreferenceHelper.getSwitch("sp_key_gift_switch", true).isOn());
        RoomSession.tap(room.findViewById(R.id.ll_music));
        Dialog playlist = ShadowDialog.getLatestDialog();
        RoomSession.tap(playlist.findViewById(R.id.playlist_add_btn));

        // The playlist's add button started this activity; the session hands back that instance.
        LocalMusicActivity local = session.open(LocalMusicActivity.class);
        RoomSession.tap(local.findViewById(R.id.import_from_net_btn));
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.edit)).setText("summer");
        ListView results = search.findViewById(R.id.lv_acco_search);
        // The search runs from the text set above and is done when its list holds exactly one row.
        RoomSession.await(() -> results.getChildCount() == 1);
        RoomSession.tap(results.getChildAt(0));
        RecyclerView songs = local.findViewById(R.id.recyclerView);
        RoomSession.await(() -> songs.getAdapter() != null && songs.getAdapter().getItemCount() == 1);

        search.dismiss();
        local.finish();
        // Closing the search and the activity returns to the playlist dialog, whose list must have
        // an adapter before play is tapped.
        RoomSession.await(() -> ((RecyclerView) playlist.findViewById(R.id.playlist)).getAdapter() != null);
        // An array so the listener lambda can set a flag the effectively-final rule would
        // otherwise forbid.
        boolean[] started = {false};
        com.quavatro.cyvozo.mechanism.event.EventManager.getInstance().register(3056, (type, a, b, o) -> started[0] = true); // the music started
        RoomSession.tap(playlist.findViewById(R.id.playlist_play));
        // Checked right after the tap; the name differs from the query "summer", showing the
        // search matched by part of the name.
        assertTrue(PlaylistManager.getInstance().isReported());
        assertEquals("Summer Rain", PlaylistManager.getInstance().getCurrent().name);
        RoomSession.await(() -> started[0]);
    }
}
