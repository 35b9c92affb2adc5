package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;

import com.galleza.common.ui.dialog.IkAlertDialog;
import com.quavatro.cyvozo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Rooms;

/**
 * Lina takes a seat in her room; her voice goes out (the Zego stand-in publishes it) in call mode on the
 * speaker; a headset plugged in takes the voice off the speaker, pulled out puts it back; off the seat, the route is
 * as before.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomTalkOnMicTest {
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
    public void onASeatTheVoiceGoesOutAndTheHeadsetMovesItOffTheSpeaker() throws Exception {
        AudioRoomActivity room = session.enter("1700001");
        Rooms.Room lina = Rooms.rooms.get("1700001");
        AudioManager audio = (AudioManager) session.app.getSystemService(Context.AUDIO_SERVICE);

        RoomSession.tap(room.findViewById(R.id.linkUserView3).findViewById(R.id.emptyView));
        RoomSession.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_up_mic).performClick();
        RoomSession.await(() -> lina.linkOf(100001) != null);
        RoomSession.await(() -> audio.getMode() == AudioManager.MODE_IN_COMMUNICATION);
        assertTrue(audio.isSpeakerphoneOn());

        session.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        RoomSession.idle();
        assertFalse(audio.isSpeakerphoneOn());
        session.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        RoomSession.idle();
        assertTrue(audio.isSpeakerphoneOn());

        // down from the seat (from another seat's sheet, as the owner does): the call mode ends, the headset no longer counts
        RoomSession.tap(room.findViewById(R.id.linkUserView6).findViewById(R.id.emptyView));
        RoomSession.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_up_mic).performClick();
        RoomSession.idle();
        ((IkAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RoomSession.await(() -> lina.linkOf(100001) == null && audio.getMode() == AudioManager.MODE_NORMAL);
        assertFalse(audio.isSpeakerphoneOn());
        session.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        RoomSession.idle();
        assertFalse(audio.isSpeakerphoneOn());
    }
}
