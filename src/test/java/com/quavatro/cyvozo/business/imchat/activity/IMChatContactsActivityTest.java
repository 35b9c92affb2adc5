package com.quavatro.cyvozo.business.imchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.imchat.IMChatModule;
import com.quavatro.cyvozo.business.push.passthrough.PushTransActivity;
import com.quavatro.cyvozo.business.user.account.ui.view.ToggleEvent;
import com.quavatro.cyvozo.mechanism.http.HttpAppModule;
import com.quavatro.cyvozo.start.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import de.greenrobot.event.EventBus;
import server.Server;

/**
 * Through the stand-in server: a message notification's tap (PushTransActivity to the chat list page) opens
 * Lina's conversations as the server holds them; a long press on Kai's, "删除" and "确定" delete it on the server and
 * take it off the page.
 */
@RunWith(RobolectricTestRunner.class)
public class IMChatContactsActivityTest {
    private static final long LINA = 100001;
    private Server server;
    private ActivityController<? extends Activity> list;

    @Before
    public void setUp() throws Exception {
        SoLoader.setInTestMode(); // the rows show portraits
        Fresco.initialize(RuntimeEnvironment.getApplication());
        server = StandIn.start();
        EventBus.getDefault().post(new ToggleEvent(true)); // the contact sync starts afresh
        StandIn.login(server, LINA);
        HttpAppModule http = new HttpAppModule();
        http.init(RuntimeEnvironment.getApplication());
        http.onLogin();
        new IMChatModule().onLogin();
    }

    @After
    public void tearDown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) dialog.dismiss();
        if (list != null) list.pause().stop().destroy();
        StandIn.stop();
    }

    @Test
    public void aNotificationOpensTheListWhereAConversationIsDeleted() throws Exception {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), PushTransActivity.class)
                .putExtra("PUSH_TO_WHERE", IMChatContactsActivity.class.getCanonicalName())
                .putExtra("pv_enter", "push").putExtra("pv_sub", "0");
        Activity trans = Robolectric.buildActivity(PushTransActivity.class, push).setup().get();
        Intent next = shadowOf(trans).getNextStartedActivity();
        assertEquals(IMChatContactsActivity.class.getName(), next.getComponent().getClassName());
        list = Robolectric.buildActivity(IMChatContactsActivity.class, next).setup();
        RecyclerView rows = list.get().findViewById(R.id.recyclerView);
        assertTrue(StandIn.until(() -> StandIn.text(rows, "I'll bring friends") != null));

        View kai = StandIn.text(rows, "Kai");
        while (kai.getParent() != rows) kai = (View) kai.getParent();
        kai.performLongClick();
        StandIn.run(500); // the relation with Kai, asked as the choices open
        StandIn.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(StandIn.text(confirm.getWindow().getDecorView(), "You still follow this user"));
        StandIn.tap(confirm.getWindow().getDecorView(), "确定");

        assertTrue(StandIn.until(() -> StandIn.text(rows, "Kai") == null));
        assertTrue(StandIn.until(() -> kaiAsTheServerHasIt().get("del_status").getAsInt() == 1));
        assertNull(StandIn.text(rows, "I'll bring friends"));
        assertNotNull(StandIn.text(rows, "Night Talk Club"));
    }

    /** Kai's conversation in Lina's list as the server holds it. */
    private JsonObject kaiAsTheServerHasIt() {
        try (InputStream in = new URL("http://127.0.0.1:" + server.httpPort
                + "/api/v2/message/list?version_id=0&uid=" + LINA + "&sid=" + server.state.user(LINA).session).openStream()) {
            for (JsonElement chat : new JsonParser().parse(new String(in.readAllBytes(),
                    StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("chats")) {
                if (chat.getAsJsonObject().get("peer_id").getAsLong() == 100002) return chat.getAsJsonObject();
            }
            throw new AssertionError("no conversation with Kai");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
