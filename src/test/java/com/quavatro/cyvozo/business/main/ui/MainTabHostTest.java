package com.quavatro.cyvozo.business.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.mechanism.servicecenter.login.model.LoginUserInfoBean;
import com.quavatro.cyvozo.business.main.ui.view.MainTabHost;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginCallback;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom tabs of the main screen: a tap on another tab switches to it; a logged-out user who taps
 * "Me" is sent to log in and stays on the current tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabHostTest {

    private LoginCallback previousLogin;
    private final List<String> logins = new ArrayList<>();

    @Before
    public void setUp() {
        previousLogin = ServiceCenter.get(LoginCallback.class);
        ServiceCenter.register(LoginCallback.class, () -> new LoginCallback() {
            @Override
            public void loginWithAccount(Context context, String exit) {
                logins.add(exit);
            }

            @Override
            public void autoLogin(Context context) {
            }

            @Override
            public void logout(Context context) {
            }

            @Override
            public void logoutWithAccount(Context context, String exit) {
            }

            @Override
            public void saveLoginInfo(LoginUserInfoBean info) {
            }
        });
        if (UserManager.getInstance().isLogin()) {
            UserManager.getInstance().clearLoginState();
        }
    }

    @After
    public void tearDown() {
        final LoginCallback previous = previousLogin;
        ServiceCenter.register(LoginCallback.class, () -> previous);
    }

    @Test
    public void tapsSwitchTabsAndMeAsksLoggedOutUsersToLogIn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View main = LayoutInflater.from(activity).inflate(R.layout.main, null);
        MainTabHost tabHost = main.findViewById(R.id.tab_host);
        List<Integer> shown = new ArrayList<>();
        tabHost.setOnCheckedChangeListener((position, byTap) -> shown.add(position));

        main.findViewById(R.id.main_tab_btn_discover).performClick();
        main.findViewById(R.id.main_tab_btn_me).performClick();

        assertEquals("[1]", shown.toString());
        assertEquals("[HALL_ME]", logins.toString());
        assertTrue(main.findViewById(R.id.main_tab_btn_discover).isSelected());
        assertFalse(main.findViewById(R.id.main_tab_btn_me).isSelected());
        // The tab bar registers on the bus when built and leaves it only on detach.
        EventBus.getDefault().unregister(tabHost);
    }
}
