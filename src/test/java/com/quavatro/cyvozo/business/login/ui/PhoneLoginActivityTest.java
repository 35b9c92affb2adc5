package com.quavatro.cyvozo.business.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.login.ui.view.PhoneLoginView;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.mechanism.http.HttpClient;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.start.StartedApp;
import com.wellara.chorus.ktv.login.view.AlphabetListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import cn.jpush.android.api.JPushInterface;
import server.Accounts;
import server.Push;
import server.Server;

/**
 * Phone and SMS code, as the login screen opens it, against the stand-in server: a seeded phone goes to
 * the main screen; a phone of another region (the country picker) gets the app's own error for a wrong code,
 * then makes a new account with the right one and goes on to the profile step, its requests now the new user's.
 * After the login the app binds the push registration that it got at the start to the user.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the sandbox of AppStart, apart from the tests that start no app
public class PhoneLoginActivityTest {
    private Server server;
    private ActivityController<PhoneLoginActivity> controller;
    private PhoneLoginActivity screen;

    @Before
    public void setUp() throws Exception {
        System.setProperty("server.sms.code", "246810");
        server = StartedApp.start();
        Accounts.codes.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneLoginActivity.class).putExtra("FROM_PHONE_LOGIN", "FROM_LOGIN_DIALOG");
        controller = Robolectric.buildActivity(PhoneLoginActivity.class, intent).setup();
        screen = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        System.clearProperty("server.sms.code");
        StartedApp.stop();
    }

    @Test
    public void seededPhoneGoesToTheMainScreen() throws Exception {
        askCode("13800000001");
        enterCode("246810");
        StartedApp.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(100001, UserManager.getInstance().getUid());
        assertEquals("Lina", UserManager.getInstance().getUser().nick);
        // The registration ID that JPush gave at the start is bound to her once she is logged in
        StartedApp.waitFor(() -> Push.registrations(100001).contains(JPushInterface.getRegistrationID(screen)));
    }

    @Test
    public void wrongCodeShowsTheErrorThenTheRightOneMakesTheAccount() throws Exception {
        screen.findViewById(R.id.tv_phone_login_country_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView countries = ((AlphabetListView) ShadowDialog.getLatestDialog().findViewById(R.id.tsc_aListView)).list;
        for (int i = 0; i < countries.getChildCount(); i++) {
            if (shows(countries.getChildAt(i), "中国香港")) countries.performItemClick(countries.getChildAt(i), i, countries.getItemIdAtPosition(i));
        }
        assertEquals("+852", ((TextView) screen.findViewById(R.id.tv_phone_login_country_code)).getText().toString());

        askCode("91234567");
        enterCode("000000");
        StartedApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("验证码错误", ((TextView) error.findViewById(R.id.tv_message)).getText().toString());
        assertFalse(UserManager.getInstance().isLogin());
        error.dismiss();

        enterCode("246810");
        StartedApp.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(PhoneInfoEditActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        long uid = server.state.phones.get("85291234567");
        assertEquals(uid, UserManager.getInstance().getUid());
        assertEquals(String.valueOf(uid), HttpClient.getInstance().getCommonParams().get("uid"));
        assertTrue(screen.isFinishing());
    }

    /**
     * Types the phone and taps "Next", which asks the server for a code; waits till the screen holds the request id
     * of the server's answer (a code typed before it arrives goes with no id), as the SMS comes after that answer.
     */
    private void askCode(String phone) throws Exception {
        ((TextView) screen.findViewById(R.id.edit_phone_login_phonenum)).setText(phone);
        screen.findViewById(R.id.btn_phone_login).performClick();
        Field requestId = PhoneLoginView.class.getDeclaredField("requestId");
        requestId.setAccessible(true);
        PhoneLoginView view = screen.findViewById(R.id.layout_phone_view);
        StartedApp.waitFor(() -> {
            try {
                return Accounts.codes.containsKey((String) requestId.get(view));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    private void enterCode(String code) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a tap, not a double tap
        TextView field = screen.findViewById(R.id.edit_phone_login_verifycode);
        for (int i = 0; i < 6; i++) { // the keyboard's delete key takes away what was typed before
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        }
        field.setText(code);
        screen.findViewById(R.id.btn_phone_login).performClick();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) return text.contentEquals(((TextView) view).getText());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
