/*
 * Sends Lina two events from outside and checks that each reaches her screen. Kai, logged in as a
 * second user in room 1700002, sends a frame naming her uid, and the kick dialog must show his
 * name and the stay-out time. Mei's warning goes to the server's HTTP endpoint; the alert is found
 * by searching the latest dialog for its text.
 */
package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.alert.AlertDialogManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * Kai, the owner of "Night Talk", puts Lina out of his room: her room screen tells her so with the time
 * she stays out and a leave countdown. Then Mei, a super admin, warns her: an alert with a countdown comes up over
 * the screen she is on.
 */
@RunWith(RobolectricTestRunner.class)
public class KickAndWarningTest {
    private RoomSession session;

    @Before
    public void setUp() throws Exception {
        session = new RoomSession(100001);
        // The alert manager must be set up before the warning arrives, or there is nothing to put
        // the alert over the screen.
        AlertDialogManager.INSTANCE.init(); // as the launcher does
    }

    @After
    public void tearDown() throws Exception {
        session.close();
    }

    @Test
    public void aKickShowsTheCountdownAndAWarningShowsItsAlert() throws Exception {
        AudioRoomActivity room = session.enter("1700002");
        // Waiting for the online count of one makes sure she has joined the room before Kai's
        // frame is sent.
        RoomSession.await(() -> "在线 1".equals(((TextView) room.findViewById(R.id.tv_num)).getText().toString()));
        // Kai is uid 100002, joined to the same room 1700002.
        RoomSession.RemoteUser kai = session.remote(100002, "1700002");
        // The frame lists her uid 100001 in "ids" and names the room in "liveid".
        kai.send(2009, "{\"b\":{\"ev\":\"c.lku\"},\"ids\":[100001],\"liveid\":\"1700002\"}");

        // Other dialogs may come up first, so the wait holds until the latest dialog is the one
        // with the countdown view.
        RoomSession.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_kick_count_down_time) != null);
        View kicked = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("你已被 Kai 请出房间", ((TextView) kicked.findViewById(R.id.tv_kick_hint_test)).getText().toString());
        // The stay-out time is shown as hours, minutes and seconds: five minutes here.
        assertEquals("00:05:00", ((TextView) kicked.findViewById(R.id.tv_kick_count_down_time)).getText().toString());

        // Mei, uid 100003, is logged in on the server to get the session id that the super-admin
        // call carries in its query.
        String mei = "uid=100003&sid=" + session.server.state.login(session.server.state.user(100003));
        // The body names her as the target with the warning text and a remaining_time of 10 for
        // the alert's countdown.
        HttpRequest warn = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + session.server.httpPort + "/api/super/warn?" + mei))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"target_uid\":100001,\"content\":\"请文明发言\",\"remaining_time\":10}")).build();
        // The call is synchronous and its response is not checked; the test waits for the effect
        // on screen instead.
        HttpClient.newHttpClient().send(warn, HttpResponse.BodyHandlers.ofString());
        RoomSession.await(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请文明发言"));
    }

    /**
     * Joins the text of every TextView under the view, depth first, one per line, so a dialog can
     * be searched for a phrase.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts.append(texts(((ViewGroup) view).getChildAt(i)));
        return texts.toString();
    }
}
