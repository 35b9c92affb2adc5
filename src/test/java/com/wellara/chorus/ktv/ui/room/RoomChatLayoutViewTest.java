/*
 * Checks that text typed into the chat box after showWithHint is what reaches the send listener,
 * not the hint string.
 */
package com.wellara.chorus.ktv.ui.room;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.wellara.chorus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoomChatLayoutViewTest {

    @Test
    public void aMessageTypedOverASuggestedHintIsSentAsTyped() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RoomChatLayoutView chat = new RoomChatLayoutView(activity, null);
        activity.setContentView(chat);
        List<String> sent = new ArrayList<>();
        chat.setSendChatListener(new RoomChatLayoutView.ChatterLayoutHelper() {
            @Override
            public void send(String msg) {
                sent.add(msg);
            }
        });

        // The hint is shown first and the text is set afterwards, so the send must read the box's
        // current text.
        chat.showWithHint("Sing one more!");
        ((TextView) chat.findViewById(R.id.edittext_chat)).setText("Great song");
        chat.findViewById(R.id.btn_send).performClick();

        // One element equal to the typed text: a sent hint or a second send would change this
        // string.
        assertEquals("[Great song]", sent.toString());
    }
}
