/*
 * Seats Lina on seat 1 through the seat sheet, waits for the server to record her link and for the
 * music button to show, then opens the music panel and the sound console. After checking that a
 * label fits on one line, it picks the second effect and confirms it. Three results are checked:
 * the engine's configs hold the parameters for index 1, the preference stores 1, and the console
 * is no longer showing.
 */
package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.util.LiveTypeUtil;
import com.quavatro.cyvozo.mechanism.storage.PreferenceCache;
import com.zego.zegoliveroom.ZegoLiveRoom;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Rooms;

/**
 * On a seat of her room, Lina opens the music panel, then the sound console, picks the second voice effect
 * and confirms it; the effect's parameters reach the audio engine, the choice is kept, and the console closes.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceEffectTest {
    private RoomSession session;

    @Before
    public void setUp() throws Exception {
        session = new RoomSession(100001);
    }

    @After
    public void tearDown() throws Exception {
        session.close();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, on AppStart's screen
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aSeatedUserChoosesAVoiceEffect() throws Exception {
        AudioRoomActivity room = session.enter("1700001");
        RoomSession.tap(room.findViewById(R.id.linkUserView1).findViewById(R.id.emptyView));
        RoomSession.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_up_mic).performClick();
        RoomSession.await(() -> Rooms.rooms.get("1700001").linkOf(100001) != null);
        View music = room.findViewById(R.id.img_audio_music);
        RoomSession.await(() -> music.getVisibility() == View.VISIBLE);

        RoomSession.tap(music);
        RoomSession.tap(room.findViewById(R.id.ll_sound));
        Dialog console = ShadowDialog.getLatestDialog();
        RoomSession.idle();
        // btn_bg4's text must lay out in exactly one line at the configured 360 by 640 dp screen;
        // another size could change the count.
        assertEquals("an effect's word whole on one line", 1, ((TextView) console.findViewById(R.id.btn_bg4)).getLineCount());
        // rl_container2 is the second effect, which is index 1, zero-based, both in the parameters
        // awaited below and in the stored preference.
        RoomSession.tap(console.findViewById(R.id.rl_container2));
        RoomSession.tap(console.findViewById(R.id.btn_confirm));

        // The expected value comes from the same LiveTypeUtil call for index 1, so the parameter
        // string is not written into the test.
        RoomSession.await(() -> ZegoLiveRoom.getConfigs().contains(LiveTypeUtil.getAudioEffectParams(1)));
        // With a default of 0, a missing key fails the assertion instead of passing by accident.
        assertEquals(1, PreferenceCache.getInstance().getInt("AUDIO_SOUND_CONSOLE_CURRENT_INDEX", 0));
        assertFalse(console.isShowing());
    }
}
