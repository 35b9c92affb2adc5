package com.quavatro.cyvozo.business.imchat.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.imchat.activity.IMChatRoomActivity;
import com.quavatro.cyvozo.business.user.account.ui.view.ToggleEvent;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.start.AppStart;
import com.ralmevia.chatdata.ChatDBManager;
import com.ralmevia.chatdata.GreenDaoManager;
import com.ralmevia.chatdata.entity.ChatMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import de.greenrobot.event.EventBus;
import server.Server;

/**
 * A photo and a voice message in a private chat, through the stand-in server: Lina picks a picture from the
 * gallery and holds the voice button for two seconds; both are uploaded and sent (ChatUploader), and show in her chat,
 * the voice with its length. Kai's chat, fetched from the server, shows them too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.ShadowRecordingMediaRecorder.class)
public class IMChatMediaMessagesTest {
    private Server server;
    private ActivityController<IMChatRoomActivity> chat;

    @Before
    public void setUp() throws Exception {
        server = ChatLogin.startServer();
        EventBus.getDefault().post(new ToggleEvent(true)); // as after a logout: the chat starts afresh
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the recorder needs the phone's storage
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        if (chat != null) chat.pause().stop().destroy();
        UserManager.getInstance().logout();
        Server.stop();
    }

    @Test
    public void aPhotoAndAVoiceMessageAreUploadedAndShownToBoth() throws Exception {
        IMChatRoomActivity room = openChat(100001, 100002, "Kai");
        ChatLogin.waitFor(() -> ChatLogin.text(bottom(room), "I'll bring friends") != null); // the chat so far, fetched
        room.findViewById(R.id.albumButton).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(room).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(room).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        ChatLogin.waitFor(() -> sent("image_content") != null && sent("image_content").get("url").getAsString().contains("/img?c="));
        ChatLogin.waitFor(() -> shown(bottom(room), R.id.image));

        View voice = room.findViewById(R.id.voiceButton);
        hold(voice, 300); // the first press makes the recorder ready
        hold(voice, 2200);
        ChatLogin.waitFor(() -> sent("audio_content") != null && sent("audio_content").has("url"));
        assertEquals(2, sent("audio_content").get("duration").getAsInt());
        ChatLogin.waitFor(() -> ChatLogin.text(bottom(room), "2\"") != null);

        chat.pause().stop().destroy();
        chat = null;
        UserManager.getInstance().logout();
        IMChatRoomActivity peer = openChat(100002, 100001, "Lina");
        ChatLogin.waitFor(() -> ChatLogin.text(bottom(peer), "2\"") != null);
        RecyclerView list = (RecyclerView) bottom(peer);
        list.scrollToPosition(list.getAdapter().getItemCount() - 2); // the photo above it
        ChatLogin.waitFor(() -> shown(list, R.id.image));
    }

    /** This part of the last message of Lina's chat with Kai as the app stored it (the server's echo once sent), or null. */
    private static JsonObject sent(String part) {
        GreenDaoManager.getSession().clear();
        ChatMessage last = ChatDBManager.getLatestMessage(100002);
        if (last == null || last.getStatus() != 0) return null;
        JsonObject content = new JsonParser().parse(last.getContent()).getAsJsonObject();
        return content.has(part) ? content.getAsJsonObject(part) : null;
    }

    /** Logs the user in as the app does and opens the chat with the peer as the conversation list does. */
    private IMChatRoomActivity openChat(long uid, int peerId, String peerNick) throws Exception {
        ChatLogin.logIn(server, uid);
        chat = Robolectric.buildActivity(IMChatRoomActivity.class, ChatLogin.chatWith(peerId, peerNick)).setup();
        return chat.get();
    }

    /** The phone's gallery picture: a plain light-blue square. */
    private static File picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery-picture.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF90CAF9);
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return file;
    }

    /** A finger held on the view for this long, in real time as well (the recorder times it by the wall clock). */
    private static void hold(View view, long millis) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** The chat's list, scrolled to its last message. */
    private static View bottom(Activity room) {
        RecyclerView list = room.findViewById(R.id.messagesList);
        if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        return list;
    }

    private static boolean shown(View view, int id) {
        if (view.getId() == id && view.isShown()) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shown(((ViewGroup) view).getChildAt(i), id)) return true;
        }
        return false;
    }
}
