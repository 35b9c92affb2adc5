package com.quavatro.cyvozo.user.privilege;

import static com.quavatro.cyvozo.business.user.SignedIn.LINA;
import static com.quavatro.cyvozo.business.user.SignedIn.find;
import static com.quavatro.cyvozo.business.user.SignedIn.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.SignedIn;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.Server;

/**
 * Through the stand-in server: in Lina's privileges (as the Me tab opens them) a head frame chosen and
 * saved, a medal worn and then none ("默认"), and a vehicle of the bag used: the server holds each, and the garage lists the
 * vehicle. The phone's back then leads from the vehicles page to the privileges.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivilegeActivityTest {
    private Server server;
    private ActivityController<PrivilegeActivity> controller;
    private View root;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.as(LINA);
        android.app.Activity mine = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        PrivilegeActivity.Launcher.launch(mine, UserManager.getInstance().getCurrentUser().verify_list);
        controller = Robolectric.buildActivity(PrivilegeActivity.class, org.robolectric.Shadows.shadowOf(mine).getNextStartedActivity()).setup();
        root = controller.get().getWindow().getDecorView();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        SignedIn.stop();
    }

    /** Taps the view with this text (its clickable row), after a user's pause. */
    private void tap(String text) throws Exception {
        waitFor(() -> find(root, text) != null);
        View view = find(root, text);
        while (!view.isClickable()) view = (View) view.getParent();
        SignedIn.pause();
        view.performClick();
        SignedIn.pause();
    }

    @Test
    public void headFrameMedalAndVehicle() throws Exception {
        root.findViewById(R.id.item_head_frame).performClick();
        tap("Blue wave");
        SignedIn.pause();
        root.findViewById(R.id.btn_frame_save).performClick();
        waitFor(() -> server.state.user(LINA).profile.has("head_frame_url")
                && server.state.user(LINA).profile.get("head_frame_url").getAsString().contains("42A5F5"));

        root.findViewById(R.id.ik_title_bar_nav).performClick();
        tap("My medals");
        tap("【Night host】");
        waitFor(() -> server.state.user(LINA).profile.toString().contains("\"id\":22,\"reason\":\"Night host\",\"url\":\"http://127.0.0.1:" + server.httpPort + "/img?c=5C6BC0\",\"type\":\"medal\",\"is_selected\":true"));
        tap("默认"); // no medal worn
        waitFor(() -> !server.state.user(LINA).profile.getAsJsonArray("verify_list").toString().contains("\"is_selected\":true"));

        root.findViewById(R.id.ik_title_bar_nav).performClick();
        tap("My vehicles");
        tap("未使用");
        tap("Red roadster");
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null); // the server's note first
        SignedIn.tapInDialog("确定");
        waitFor(() -> SignedIn.get(server, "/api/vehicle/user_has?uid=" + LINA).contains("Red roadster"));
        assertTrue(SignedIn.get(server, "/api/vehicle/user_record?uid=" + LINA).contains("Red roadster"));

        controller.get().onBackPressed(); // the phone's back: from the vehicles page to the privileges, not out
        assertFalse(controller.get().isFinishing());
        waitFor(() -> root.findViewById(R.id.item_head_frame) != null && root.findViewById(R.id.item_head_frame).isShown());
    }
}
