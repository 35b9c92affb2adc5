/*
 * Drives the do-not-disturb settings screen against the server that SignedIn.as starts for LINA.
 * It waits for the fetched message range to reach the label, picks the fans-only row in the range
 * picker, reads the stored config back from the server, and checks that the label follows after
 * going back. It then calls SignedIn.pause, taps the live and mic row, catches the started intent,
 * and builds a NotificationActivity from it whose empty list view must become visible.
 */
package com.quavatro.cyvozo.business.user.account.ui;

import static com.quavatro.cyvozo.business.user.SignedIn.LINA;
import static com.quavatro.cyvozo.business.user.SignedIn.text;
import static com.quavatro.cyvozo.business.user.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.main.notification.NotificationActivity;
import com.quavatro.cyvozo.business.user.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.Server;

/**
 * Through the stand-in server: on the notifications screen Lina lets only her fans message her (the server
 * keeps the range, the screen shows it), and "Live and mic notices" opens the interaction notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSettingMsgNoDisturbActivityTest {
    private Server server;
    /**
     * Both screens are kept as fields so tearDown can destroy whichever ones the test managed to
     * build before an assertion failed.
     */
    private ActivityController<UserSettingMsgNoDisturbActivity> screen;
    private ActivityController<NotificationActivity> notifications;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.as(LINA);
    }

    @After
    public void tearDown() {
        // The notifications screen goes first, the reverse of the build order; each is
        // null-checked because a failure can leave either one unbuilt.
        if (notifications != null) notifications.pause().stop().destroy();
        if (screen != null) screen.pause().stop().destroy();
        SignedIn.stop();
    }

    @Test
    public void onlyFansMayMessageAndNoticesOpen() throws Exception {
        screen = Robolectric.buildActivity(UserSettingMsgNoDisturbActivity.class).setup();
        UserSettingMsgNoDisturbActivity activity = screen.get();
        waitFor(() -> "所有人".equals(text(activity.findViewById(R.id.tv_people_scope)))); // the server's range, once fetched

        activity.findViewById(R.id.rl_msg_scope).performClick();
        // The picker row is looked up on every poll and null-checked before isShown, since it may
        // not exist until the click has inflated the picker.
        waitFor(() -> activity.findViewById(R.id.rl_only_fan) != null && activity.findViewById(R.id.rl_only_fan).isShown());
        activity.findViewById(R.id.rl_only_fan).performClick();
        // The check reads the config from the server by uid instead of trusting the screen, so it
        // proves the click reached the server.
        waitFor(() -> SignedIn.get(server, "/api/v2/message/user_config?uid=" + LINA).contains("\"greet\":2}")); // strangers reach her as greetings
        activity.onBackPressed();
        // The label is waited on rather than asserted at once, because its update may land after
        // the back press.
        waitFor(() -> "仅限粉丝".equals(text(activity.findViewById(R.id.tv_people_scope))));

        SignedIn.pause();
        activity.findViewById(R.id.rl_live_mic_notice).performClick();
        // Robolectric records started activities instead of launching them, so the intent is taken
        // from the shadow, checked by class name, and then built by hand.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), next.getComponent().getClassName());
        notifications = Robolectric.buildActivity(NotificationActivity.class, next).setup();
        // A visible empty view shows that the notifications screen came up with no entries for
        // this user.
        waitFor(() -> notifications.get().findViewById(R.id.list_emptyview).getVisibility() == View.VISIBLE);
    }
}
