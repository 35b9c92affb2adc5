/*
 * Drives the greetings inbox end to end: setUp starts a local server through ChatLogin and logs
 * LINA in, then the test builds IMGreetActivity, long-presses its single row and picks options in
 * the dialog that opens. After each pick it polls the server's message list until the change is
 * recorded there. The helpers choices and tap read and click the rows inside the latest dialog's
 * ll_root container. waitFor runs pending main-looper tasks between checks, so results posted back
 * from background work get delivered. tearDown logs out and stops the server, so the next test
 * starts signed out.
 */
package com.quavatro.cyvozo.business.imchat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.imchat.activity.IMGreetActivity;
import com.quavatro.cyvozo.business.user.account.ui.view.ToggleEvent;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import server.Server;

/**
 * Mei's first message to Lina is a greeting; in Lina's greetings inbox a long press on it offers
 * "mark read" and "delete", as the chat list does, and each reaches the stand-in server and the inbox.
 */
@RunWith(RobolectricTestRunner.class)
public class IMGreetListViewTest {
    /**
     * Account ids: the test signs in as LINA and finds MEI's conversation by its peer_id in LINA's
     * list.
     */
    private static final long LINA = 100001, MEI = 100003;
    private Server server;

    @Before
    public void setUp() throws Exception {
        // The server has to be running before logIn, which signs in against it.
        server = ChatLogin.startServer();
        EventBus.getDefault().post(new ToggleEvent(true)); // the contact sync starts afresh
        ChatLogin.logIn(server, LINA);
    }

    @After
    public void tearDown() {
        // UserManager is a process-wide singleton, so logging out here keeps this session out of
        // the next test.
        UserManager.getInstance().logout();
        Server.stop();
    }

    @Test
    public void aLongPressOnAGreetingMarksItReadThenDeletesIt() throws Exception {
        IMGreetActivity activity = Robolectric.buildActivity(IMGreetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IMGreetActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.greet_list);
        // The inbox must hold the one greeting before the long press; pressing earlier would find
        // no row at index 0.
        waitFor(() -> list.getChildCount() == 1);

        list.getChildAt(0).performLongClick();
        // An unread greeting offers both labels; once it has been read, only the delete label
        // remains, as the second long press checks.
        assertEquals("已读 删除", choices());
        tap("已读");
        // The check reads the server rather than the row, so it passes only once the mark-read
        // request has reached the server.
        waitFor(() -> meiAsTheServerHasIt().get("unread_count").getAsInt() == 0);

        list.getChildAt(0).performLongClick();
        assertEquals("删除", choices());
        tap("删除");
        waitFor(() -> meiAsTheServerHasIt().get("del_status").getAsInt() == 1);
        // a contact sync still in flight from "mark read" may show the old inbox a moment longer: the list settles after it
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        // Once the adapter is empty, the greet_empty view must be visible in place of the list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.greet_empty).getVisibility());
    }

    /** Mei's conversation in Lina's list on the server. */
    private JsonObject meiAsTheServerHasIt() {
        // The URL is built from the server's HTTP port and LINA's current session, so the query
        // sees the state the app changed; an AssertionError thrown here propagates out of waitFor
        // and ends the test at once instead of polling on.
        try (InputStream in = new URL("http://127.0.0.1:" + server.httpPort + "/api/v2/message/list?version_id=0&uid=" + LINA
                + "&sid=" + server.state.user(LINA).session).openStream()) {
            for (JsonElement chat : new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("chats")) {
                if (chat.getAsJsonObject().get("peer_id").getAsLong() == MEI) return chat.getAsJsonObject();
            }
            throw new AssertionError("no conversation with Mei");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Joins the row labels of the latest dialog in display order with single spaces, e.g. two rows
     * give "已读 删除"; a dialog with no rows gives an empty string.
     */
    private static String choices() {
        ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(com.wellara.chorus.R.id.ll_root);
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            labels.append(i > 0 ? " " : "").append(((TextView) rows.getChildAt(i).findViewById(R.id.tv_str)).getText());
        }
        return labels.toString();
    }

    /**
     * Clicks every row whose label equals the given text, then requires the dialog to be closed,
     * so a label that matches no row ends the test with the dialog still showing.
     */
    private static void tap(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup rows = dialog.findViewById(com.wellara.chorus.R.id.ll_root);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (label.equals(((TextView) rows.getChildAt(i).findViewById(R.id.tv_str)).getText().toString())) {
                rows.getChildAt(i).performClick();
            }
        }
        assertTrue(!dialog.isShowing());
    }

    /**
     * Re-checks the condition every 20 ms, running main-looper tasks in between, for at most 15
     * seconds; the final assertion evaluates the condition once more, so a success that arrives
     * just at the deadline still passes.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
