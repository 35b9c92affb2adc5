/*
 * Finishes a new account's profile on SetNameAndPhotoActivity against the server. The test signs
 * in a user looked up by phone number directly through UserManager, starts the screen with gender
 * and birth extras, writes a 200×200 PNG and opens the crop dialog on it. It checks that the
 * dialog's Select button lies fully on screen, selects the picture, types a nick and waits for
 * Done to become enabled with a changed text color. After Done, the hall must start and the
 * server's profile must hold the nick, gender, birth and an uploaded portrait address. Native
 * graphics mode makes the bitmap compress into a real PNG file.
 */
package com.wellara.chorus.ktv.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wellara.chorus.ChorusServer;
import com.wellara.chorus.R;
import com.wellara.chorus.application.BaseApplication;
import com.wellara.chorus.core.AppServices;
import com.wellara.chorus.dialog.DialogHelper;
import com.wellara.chorus.login.LoginResultModel;
import com.wellara.chorus.user.UserManager;
import com.wellara.chorus.user.UserModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import server.Server;
import server.State;

/** A new account's last step: a cropped picture is uploaded, then the nick, gender and birthday are saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = BaseApplication.class)
public class SetNameAndPhotoActivityTest {
    private Server server;

    @Before
    public void setUp() throws Exception {
        server = ChorusServer.start();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
        AppServices.AtomParamsManager.getInstance().refresh();
        ChorusServer.stop();
    }

    @Test
    public void pictureAndNickFinishTheAccount() throws Exception {
        // The account is looked up on the server by a phone number that includes its country
        // prefix.
        State.User user = server.state.userOfPhone("8613800000099");
        LoginResultModel login = new LoginResultModel();
        login.uid = (int) user.id;
        // The session returned by the server's login becomes the client's session, so requests
        // from the screen are accepted for this user.
        login.session = server.state.login(user);
        UserManager.getInstance().setLoginResult(login);
        // The saved user has an empty nick and portrait, so the screen starts with no profile
        // filled in.
        UserManager.getInstance().saveUser(new UserModel((int) user.id, "", ""));
        // The params are refreshed after the login result is stored, so that later requests carry
        // the new uid and sid.
        AppServices.AtomParamsManager.getInstance().refresh();

        // These extras are the values the server's profile must hold at the end.
        Intent intent = new Intent().putExtra("gender", 1).putExtra("birth", "2001-02-03");
        SetNameAndPhotoActivity activity = Robolectric.buildActivity(SetNameAndPhotoActivity.class, intent).setup().get();
        // The color is read before any input, as the reference for the check after Done is
        // enabled.
        int disabled = ((TextView) activity.findViewById(R.id.btn_go)).getCurrentTextColor(); // Done's look while disabled
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality of 100 has no effect on the file written.
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DialogHelper.showCropDialog(activity, picture, 3);
        // Idling the looper shows and lays out the crop dialog before its button is measured.
        shadowOf(Looper.getMainLooper()).idle();
        View select = ShadowDialog.getLatestDialog().findViewById(R.id.tv_select);
        int[] at = new int[2];
        select.getLocationOnScreen(at); // the crop screen's Select is on the screen, under the picture
        // The button must have a height, and its bottom edge, its top on screen plus its height,
        // must not pass the display's height in pixels.
        assertTrue(select.getHeight() > 0 && at[1] + select.getHeight() <= activity.getResources().getDisplayMetrics().heightPixels);
        select.performClick();
        ((TextView) activity.findViewById(R.id.tv_input)).setText("Nora");
        ChorusServer.until(() -> activity.findViewById(R.id.btn_go).isEnabled());
        assertNotEquals(disabled, ((TextView) activity.findViewById(R.id.btn_go)).getCurrentTextColor());
        activity.findViewById(R.id.btn_go).performClick();

        Intent[] next = new Intent[1];
        // Intents without a component are removed from the queue and passed over until one names
        // an activity class.
        ChorusServer.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() != null);
        assertEquals("com.wellara.chorus.ktv.hall.view.HomeHallActivity", next[0].getComponent().getClassName());
        // user.profile is the server's record for this account, read after the save request.
        JsonObject profile = user.profile;
        assertEquals("Nora", profile.get("nick").getAsString());
        assertEquals(1, profile.get("gender").getAsInt());
        assertEquals("2001-02-03", profile.get("birth").getAsString());
        assertTrue(profile.get("portrait").getAsString().contains("/mf/upload/file?id="));
        assertTrue(UserManager.getInstance().hasUserInfo());
    }
}
