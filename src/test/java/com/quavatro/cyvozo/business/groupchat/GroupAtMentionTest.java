/*
 * Logs user 100001 in on the StandIn server and opens GroupChatActivity for group 3001. It types
 * into the input line and drives the member picker through Robolectric's record of activities
 * started for a result; receiveResult hands back a picked member. The line's text is then checked,
 * along with the absence of any further picker start. Fresco is initialised, with SoLoader in test
 * mode, before the screen loads member portraits.
 */
package com.quavatro.cyvozo.business.groupchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.groupchat.detail.GroupAtActivity;
import com.quavatro.cyvozo.start.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** @ a member: a typed "@" opens the member picker, and the picked name goes into the line once. */
@RunWith(RobolectricTestRunner.class)
public class GroupAtMentionTest {
    private ActivityController<GroupChatActivity> chat;

    @Before
    public void setUp() throws Exception {
        SoLoader.setInTestMode(); // the members' portraits
        Fresco.initialize(RuntimeEnvironment.getApplication());
        StandIn.login(StandIn.start(), 100001);
    }

    @After
    public void tearDown() {
        // chat stays null if setup failed before the screen was built, hence the check.
        if (chat != null) chat.pause().stop().destroy();
        StandIn.stop();
    }

    @Test
    public void aPickedMemberIsMentionedAndThePickerStaysClosed() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class).putExtra("group_id", 3001);
        chat = Robolectric.buildActivity(GroupChatActivity.class, open).setup();
        Activity activity = chat.get();
        EditText line = activity.findViewById(R.id.editText);
        line.setText("Hi @");
        // The picker must already have been started by the time setText returns, so the started
        // intent is read straight away.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GroupAtActivity.class.getName(), picker.intent.getComponent().getClassName());

        // Delivers the result as if the picker had finished with RESULT_OK, carrying the picked
        // member's id and name.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("at_id", 100002).putExtra("at_name", "Kai"));
        // The picked name is placed after the typed "@", followed by one space.
        assertEquals("Hi @Kai ", line.getText().toString());
        // Inserting the picked name, which follows an "@", must not count as a newly typed "@" and
        // start the picker again.
        assertNull("the picker opened again", shadowOf(activity).getNextStartedActivityForResult());
        line.append("see you");
        // Typing after the mention must keep the mention intact; StandIn.until waits for the text
        // to read as expected before the final check.
        assertTrue(StandIn.until(() -> line.getText().toString().equals("Hi @Kai see you")));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
