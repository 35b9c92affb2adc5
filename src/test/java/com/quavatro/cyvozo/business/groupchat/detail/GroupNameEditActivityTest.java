/*
 * Exercises the group-rename flow against the local server.Server from StandIn.start. It opens
 * group 3001's info screen through DMGT.openGroupInfo and waits for the server-loaded name. It
 * then opens the edit screen from the arrow, types a new name and presses the title-bar action.
 * The two activities are built as separate controllers, so the edit screen's result is handed to
 * the info screen by hand with receiveResult. The final check reads the group straight from the
 * server over HTTP, so it proves the rename was stored there and not only shown.
 */
package com.quavatro.cyvozo.business.groupchat.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.mechanism.route.DMGT;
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

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.Server;

/**
 * Through the stand-in server: Lina, an admin of the Night Talk Club, edits its name; the edit screen hands the
 * name back to the group's info screen (AvoidOnResultHelper), which sends it to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupNameEditActivityTest {
    private Server server;
    /**
     * Kept as fields so tearDown can take down whichever screens the test got as far as building;
     * a field stays null if the test failed before building that screen.
     */
    private ActivityController<GroupInfoActivity> info;
    private ActivityController<GroupNameEditActivity> edit;

    @Before
    public void setUp() throws Exception {
        // Test mode is set before Fresco.initialize, which relies on SoLoader.
        SoLoader.setInTestMode(); // the members' portraits
        Fresco.initialize(RuntimeEnvironment.getApplication());
        server = StandIn.start();
        // User 100001 is also the user whose session groupAsTheServerHasIt uses.
        StandIn.login(server, 100001);
    }

    @After
    public void tearDown() {
        // The edit screen is torn down before the info screen, the reverse of the order they were
        // built in.
        if (edit != null) edit.pause().stop().destroy();
        if (info != null) info.pause().stop().destroy();
        StandIn.stop();
    }

    @Test
    public void anAdminRenamesTheGroup() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // DMGT only starts an intent from the bare host activity; that started intent builds the
        // real info screen, so it gets exactly the extras DMGT put on it.
        DMGT.openGroupInfo(from, 3001, "group_chat");
        info = Robolectric.buildActivity(GroupInfoActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        GroupInfoActivity activity = info.get();
        // The name arrives asynchronously, so StandIn.until polls until the name view shows the
        // expected text.
        assertTrue(StandIn.until(() -> StandIn.text(activity.findViewById(R.id.group_chat_name), "Night Talk Club") != null));

        activity.findViewById(R.id.group_chat_name_arrow).performClick();
        // The arrow must start the edit screen for a result; the captured intent both launches the
        // edit screen and later routes its result back.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GroupNameEditActivity.class.getName(), request.intent.getComponent().getClassName());
        edit = Robolectric.buildActivity(GroupNameEditActivity.class, request.intent).setup();
        EditText name = edit.get().findViewById(R.id.group_chat_name_edit_content);
        assertEquals("Night Talk Club", name.getText().toString());
        name.setText("Night Owls");
        edit.get().findViewById(R.id.ik_title_bar_text_action).performClick();
        // The action button must set a result and finish the edit screen.
        assertTrue(edit.get().isFinishing());
        // Delivers the edit screen's result code and data to the info screen, which is what makes
        // it send the new name.
        shadowOf(activity).receiveResult(request.intent, shadowOf(edit.get()).getResultCode(), shadowOf(edit.get()).getResultIntent());

        // The info screen's send is asynchronous, so the server's copy of the group is polled.
        assertTrue(StandIn.until(() -> groupAsTheServerHasIt().contains("\"name\":\"Night Owls\"")));
    }

    private String groupAsTheServerHasIt() {
        // Reads group 3001 as user 100001 with the session the server itself issued, outside the
        // app's HTTP stack.
        try (InputStream in = new URL("http://127.0.0.1:" + server.httpPort + "/api/user/group_chat_info?group_id=3001&uid=100001&sid="
                + server.state.user(100001).session).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // An I/O failure becomes a test failure, so the method needs no checked exception and
            // can be called inside the polling lambda.
            throw new AssertionError(e);
        }
    }
}
