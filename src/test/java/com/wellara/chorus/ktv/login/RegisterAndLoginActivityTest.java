/*
 * Logs in by phone code through RegisterAndLoginActivity against the server, with the SMS code
 * fixed through a system property for each test. The first test picks +852 and then 86 in the
 * country dialog, requests a code, types it and logs in. It then checks that the hall is started
 * and that the common params hold uid 100002 and the server's session for that user. The second
 * test posts the event that a cancelled WeChat login sends and requires that no subscriber on the
 * bus throws.
 */
package com.wellara.chorus.ktv.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.wellara.chorus.ChorusServer;
import com.wellara.chorus.R;
import com.wellara.chorus.application.BaseApplication;
import com.wellara.chorus.core.AppServices;
import com.wellara.chorus.ktv.login.model.CountryItem;
import com.wellara.chorus.ktv.login.view.AlphabetListView;
import com.wellara.chorus.user.UserManager;
import com.quavatro.cyvozo.mechanism.event.BundleEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;
import server.Server;

/**
 * Log in by phone code with the country picker; the requests after the login carry the new user's uid
 * and session.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = BaseApplication.class)
public class RegisterAndLoginActivityTest {
    private Server server;

    @Before
    public void setUp() throws Exception {
        server = ChorusServer.start();
        // The property is set before any code is requested, so that the server answers with this
        // code; it is cleared in tearDown so it cannot leak into other tests.
        System.setProperty("server.sms.code", "246810");
    }

    @After
    public void tearDown() {
        System.clearProperty("server.sms.code");
        UserManager.getInstance().logout();
        AppServices.AtomParamsManager.getInstance().refresh();
        ChorusServer.stop();
    }

    @Test
    public void phoneCodeLoginOpensTheHall() throws Exception {
        RegisterAndLoginActivity activity = Robolectric.buildActivity(RegisterAndLoginActivity.class).setup().get();
        TextView countryCode = activity.findViewById(R.id.tv_phone_login_country_code);
        // Picking 852 first shows that the label follows a change of country, and the expected
        // "+852" shows that a plus sign is put before the area code.
        pickCountry(activity, "852");
        assertEquals("+852", countryCode.getText().toString());
        // The final pick, 86, is the country in effect for the login below.
        pickCountry(activity, "86");

        activity.phoneInput.setText("13800000002");
        activity.findViewById(R.id.check_bind_count_down).performClick();
        // The toast text is compared exactly, including its trailing escaped character.
        ChorusServer.until(() -> "验证码已发送\uD83D\uDE1C".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) activity.findViewById(R.id.edit_phone_login_verifycode)).setText("246810");
        activity.findViewById(R.id.btn_go).performClick();

        Intent[] next = new Intent[1];
        ChorusServer.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("com.wellara.chorus.ktv.hall.view.HomeHallActivity", next[0].getComponent().getClassName());
        Map<String, String> params = AppServices.AtomParamsManager.getInstance().getAtomParams();
        // Both values must come from this login: the uid of the new account, and a sid equal to
        // the session the server holds for it.
        assertEquals("100002", params.get("uid"));
        assertEquals(server.state.user(100002).session, params.get("sid"));
    }

    @Test
    public void cancellingAWeChatLoginRaisesNoError() {
        // The controller is kept so that the finally block can take the screen through its full
        // teardown.
        ActivityController<RegisterAndLoginActivity> screen = Robolectric.buildActivity(RegisterAndLoginActivity.class).setup();
        ErrorWatcher watcher = new ErrorWatcher();
        // The watcher is registered before the post, so a subscriber that throws while handling
        // the event is reported to it as a SubscriberExceptionEvent.
        EventBus.getDefault().register(watcher);
        try {
            EventBus.getDefault().post(new BundleEntry("get_weixin_code", null)); // what a cancelled WeChat auth posts
        } finally {
            EventBus.getDefault().unregister(watcher);
            screen.pause().stop().destroy();
        }
        // Comparing the list's text with "[]" requires it to be empty, and prints the errors if it
        // is not.
        assertEquals("[]", watcher.errors.toString());
    }

    /**
     * The class is public and its handler is named onEvent because this EventBus finds subscriber
     * methods by that name on public classes.
     */
    public static class ErrorWatcher {
        final List<Throwable> errors = new ArrayList<>();

        public void onEvent(SubscriberExceptionEvent event) {
            errors.add(event.throwable);
        }
    }

    /**
     * Opens the country dialog and scans every row of its list, clicking each row whose area code
     * matches, with the row index as both position and id. If no row matches, nothing is clicked.
     */
    private static void pickCountry(RegisterAndLoginActivity activity, String areaCode) {
        activity.findViewById(R.id.tv_phone_login_country_code).performClick();
        ListView list = ((AlphabetListView) ShadowDialog.getLatestDialog().findViewById(R.id.tsc_aListView)).list;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (areaCode.equals(((CountryItem) list.getAdapter().getItem(i)).areaCode)) list.performItemClick(null, i, i);
        }
    }
}
