/*
 * Checks the sign-in gate of DMGT.openUserProfileDefault. With a login result stored in
 * UserManager it starts UserProfileActivity carrying the tapped id. With none it starts
 * LoginDialogActivity and nothing else. Each test starts and ends logged out, so a stored login
 * cannot carry over between tests.
 */
package com.quavatro.cyvozo.business.user.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quavatro.cyvozo.business.login.ui.dialog.LoginDialogActivity;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Tapping a user opens the profile screen for a signed-in user; without sign-in the login comes
 * first and no profile opens.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileLaunchTest {
    private Activity activity;

    @Before
    public void setUp() {
        UserManager.ins().logout();
        // A plain Activity is enough, since only the intents it is asked to start are inspected.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        UserManager.ins().logout();
    }

    @Test
    public void signedInUserOpensTheTappedProfile() {
        LoginResultModel login = new LoginResultModel();
        login.uid = 42;
        login.session = "s";
        // A uid and a non-empty session stored this way are what counts as signed in here.
        UserManager.ins().updateLoginResult(login);

        DMGT.openUserProfileDefault(activity, 55);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(UserProfileActivity.class.getName(), started.getComponent().getClassName());
        // Default 0 makes a missing extra fail the check rather than match.
        assertEquals(55, started.getIntExtra(UserProfileActivity.EXTRA_USER_ID, 0));
    }

    @Test
    public void signedOutUserGetsTheLoginInsteadOfTheProfile() {
        DMGT.openUserProfileDefault(activity, 55);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LoginDialogActivity.class.getName(), started.getComponent().getClassName());
        // A second started intent would mean the profile opened besides the login.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
