/*
 * Exercises the personal centre screens against the server, with user 100001 signed in. The
 * signature test opens the editor dialog, types a line, clicks save once the input has been laid
 * out, and then waits until the server's stored description for that user equals the typed text.
 * The second test submits feedback and waits for the success toast. It then confirms logout in
 * settings and checks that the session is gone and the login screen is started.
 */
package com.wellara.chorus.ktv.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.wellara.chorus.ChorusServer;
import com.wellara.chorus.R;
import com.wellara.chorus.application.BaseApplication;
import com.wellara.chorus.core.AppServices;
import com.wellara.chorus.user.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Server;

/** The personal centre stores a signature typed in its editor, sends feedback and logs out. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = BaseApplication.class)
public class PersonalCentreTest {
    private Server server;

    @Before
    public void setUp() throws Exception {
        server = ChorusServer.start();
        ChorusServer.signIn(server, 100001);
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
        AppServices.AtomParamsManager.getInstance().refresh();
        ChorusServer.stop();
    }

    @Test
    public void signatureIsStored() throws Exception {
        EditInformationActivity edit = Robolectric.buildActivity(EditInformationActivity.class).setup().get();
        // Clicking the row opens a dialog, and getLatestDialog returns the dialog just shown.
        edit.findViewById(R.id.character_container).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_input1)).setText("Duets at nine");
        // Save is clicked only after the input has a non-zero height.
        ChorusServer.until(() -> dialog.findViewById(R.id.et_input1).getHeight() > 0); // the editor laid out
        dialog.findViewById(R.id.tv_save).performClick();
        // The condition reads the server's profile for user 100001, not the screen, so it holds
        // only once the save request has reached the server.
        ChorusServer.until(() -> server.state.user(100001).profile.get("description").getAsString().equals("Duets at nine"));
    }

    @Test
    public void feedbackAndLogout() throws Exception {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((TextView) feedback.findViewById(R.id.et_input1)).setText("More duets please");
        feedback.findViewById(R.id.tv_function).performClick();
        // Putting the constant first makes a missing toast compare as false instead of throwing a
        // NullPointerException.
        ChorusServer.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));

        SetActivity settings = Robolectric.buildActivity(SetActivity.class).setup().get();
        settings.findViewById(R.id.out_container).performClick();
        // The latest dialog is the confirmation opened by the logout row, and tv_ok confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // The check runs at once without waiting, so the test requires the logout to be done
        // within the click.
        assertFalse(UserManager.getInstance().isLogin());
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals("com.wellara.chorus.ktv.login.RegisterAndLoginActivity", login.getComponent().getClassName());
    }
}
