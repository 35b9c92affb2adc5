/*
 * The owner, user 100001 in room 1700001, edits her room through its dialogs, and the test checks
 * each change on the server's state and on the room's bar. First she picks a tag from the dialog
 * that shows on entry and confirms it. Then, from the more menu's settings, she sets a new title.
 * She picks a background by feeding a result to the selector activity the row starts, and commits.
 * decor always reads the latest dialog, because each step replaces the one before it. find climbs
 * from the matching text to a clickable view.
 */
package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galleza.common.ui.dialog.IkAlertDialog;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.audio.background.RoomBackgroundSelectorActivity;
import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Lina opens her own room, which has no tag yet: she picks "Songs" from the tags the server offers, and the
 * room's bar shows it; from the room's settings she gives the room a new title (15 characters at most), which the server keeps and the bar
 * shows, and she picks another background for it: the Background row opens the choice (the room's own one picked),
 * and the one she comes back with is the room's.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomEditTest {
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
    public void theOwnerTagsAndRenamesHerRoom() throws Exception {
        AudioRoomActivity room = session.enter("1700001");
        // The tag choice shows by itself on entry because the room has no tag, so there is no tap
        // before this wait.
        RoomSession.await(() -> ShadowDialog.getLatestDialog() != null && find(decor(), "Songs") != null);
        RoomSession.tap(find(decor(), "Songs"));
        // Submitting raises an alert whose positive button confirms the tag.
        RoomSession.tap(decor().findViewById(R.id.submit_button));
        ((IkAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server's state changes first; the bar's tag is then awaited on its own, since it
        // follows separately.
        RoomSession.await(() -> session.server.state.rooms.get("1700001").has("room_tag"));
        TextView tag = room.findViewById(R.id.title_tag);
        RoomSession.await(() -> "Songs".equals(tag.getText().toString()) && tag.getVisibility() == View.VISIBLE);

        RoomSession.tap(room.findViewById(R.id.img_more));
        RoomSession.await(() -> find(decor(), "Room settings") != null);
        RoomSession.tap(find(decor(), "Room settings"));
        // The field starts with the current title, so waiting on it shows the dialog's data has
        // loaded.
        RoomSession.await(() -> decor().findViewById(R.id.et_title) != null
                && ((EditText) decor().findViewById(R.id.et_title)).getText().toString().startsWith("Lina's Evening"));
        ((EditText) decor().findViewById(R.id.et_title)).setText("Night Songs");
        RoomSession.tap(decor().findViewById(R.id.fl_room_bg_enter));
        RoomSession.await(() -> shadowOf(session.app).peekNextStartedActivity() != null);
        Intent choice = shadowOf(session.app).getNextStartedActivity();
        assertEquals(RoomBackgroundSelectorActivity.class.getName(), choice.getComponent().getClassName());
        // The selector is opened with the room's current background, id 1, marked as picked.
        assertEquals(1, choice.getIntExtra("extra_selected_id", 0));
        String sunset = "http://127.0.0.1:" + session.server.httpPort + "/img?c=E65100";
        // Hands back a RESULT_OK as if the selector had returned, carrying background id 2, which
        // the final check expects on the server.
        shadowOf(room).receiveResult(choice, Activity.RESULT_OK, new Intent().putExtra("extra_bg", new RoomBgInfo(2, "Sunset", sunset, 0, 1, sunset)));
        // The title and background only reach the server on this commit.
        RoomSession.tap(decor().findViewById(R.id.commit_btn));

        RoomSession.await(() -> "Night Songs".equals(session.server.state.rooms.get("1700001").get("name").getAsString()));
        RoomSession.await(() -> "Night Songs".equals(((TextView) room.findViewById(R.id.tv_name)).getText().toString()));
        assertEquals("Songs", session.server.state.rooms.get("1700001").getAsJsonObject("room_tag").get("name").getAsString());
        assertEquals(2, session.server.state.rooms.get("1700001").get("bg").getAsInt());
    }

    /**
     * Re-read on every call, because the latest dialog changes as menus and dialogs replace each
     * other.
     */
    private static View decor() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.getWindow().getDecorView();
    }

    /** The clickable view that holds this text. */
    private static View find(View view, String text) {
        // Unlike a plain search, a match climbs to the nearest clickable ancestor. If none is
        // clickable it returns the topmost view reached, with no parent view.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
