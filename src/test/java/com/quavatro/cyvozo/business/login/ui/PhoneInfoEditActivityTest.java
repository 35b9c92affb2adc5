/*
 * Drives the profile step of a first login through Robolectric against the server that
 * StartedApp.start returns. The test logs a user in by handing UserManager a LoginResultModel
 * built from the server's own state, then builds PhoneInfoEditActivity. pickFromGallery plays the
 * portrait screen and the gallery and routes their results back, and chooseBirth turns the
 * birthday dialog's wheels. Assertions read the server's profile JsonObject directly, so each save
 * is checked where the server stores it. setUp starts the app for each test, and tearDown destroys
 * the activity before stopping the app.
 */
package com.quavatro.cyvozo.business.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.business.user.account.ui.widget.date.DateWheelView;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.portrait.UserPortraitSupplementActivity;
import com.quavatro.cyvozo.start.StartedApp;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;

import server.Server;
import server.State;

/**
 * A new account's profile step against the stand-in server: a portrait from the gallery (through the
 * photo screen's result) is uploaded and set; a minor's birthday is refused by the app; an adult's profile is
 * saved and the app goes to the main screen with the recommended room.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the sandbox of AppStart, apart from the tests that start no app
public class PhoneInfoEditActivityTest {
    private Server server;
    private ActivityController<PhoneInfoEditActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = StartedApp.start();
    }

    @After
    public void tearDown() throws Exception {
        // The null check covers a test that fails before the activity is built; the screen is
        // destroyed before StartedApp.stop, the reverse of the order they were set up in.
        if (controller != null) controller.pause().stop().destroy();
        StartedApp.stop();
    }

    @Test
    public void newAccountSavesItsProfileAndEntersTheRecommendedRoom() throws Exception {
        // The session comes from the server's state for this phone, so the screen starts as a
        // logged-in user with first_login set, without the SMS flow.
        State.User nova = server.state.userOfPhone("8613900000009");
        LoginResultModel login = new LoginResultModel();
        login.uid = (int) nova.id;
        login.session = server.state.login(nova);
        login.phone = nova.phone;
        login.first_login = true;
        UserManager.getInstance().setLoginResult(login);
        controller = Robolectric.buildActivity(PhoneInfoEditActivity.class).setup();
        PhoneInfoEditActivity screen = controller.get();

        // The photo button starts UserPortraitSupplementActivity for a result, and pickFromGallery
        // reads that request from the screen's recorded starts.
        screen.findViewById(R.id.phone_edit_photo).performClick();
        pickFromGallery(screen);
        // The upload ends after server round trips, so the test polls until the stored portrait is
        // non-empty before it checks the link.
        StartedApp.waitFor(() -> !nova.profile.get("portrait").getAsString().isEmpty());
        assertTrue(nova.profile.get("portrait").getAsString().contains("/img?c=")); // the picture's colour

        ((TextView) screen.findViewById(R.id.phone_login_edit_nick)).setText("Nova");
        screen.findViewById(R.id.phone_login_sex_female).performClick();
        // The current year minus 15 makes a 15-year-old, which the confirm tap must refuse with
        // the not-enough dialog; month 3 and day 4 count from 1.
        chooseBirth(screen, Calendar.getInstance().get(Calendar.YEAR) - 15, 3, 4);
        screen.findViewById(R.id.phone_login_edit_confirm).performClick();
        assertEquals(screen.getString(R.string.phone_login_setting_birth_not_enough),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        // An empty nick on the server shows that the refused save sent nothing.
        assertEquals("", nova.profile.get("nick").getAsString());
        ShadowDialog.getLatestDialog().dismiss();

        chooseBirth(screen, 1999, 3, 4);
        screen.findViewById(R.id.phone_login_edit_confirm).performClick();
        // Saving and fetching the recommended room take server round trips, so the test waits
        // until some start is recorded and only then takes it.
        StartedApp.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The room handed to MainActivity under "live_info" must be one that exists in the
        // server's rooms map.
        LiveParcelableParam room = main.getParcelableExtra("live_info");
        assertNotNull(room);
        assertTrue(server.state.rooms.containsKey(room.id));
        JsonObject profile = nova.profile;
        assertEquals("Nova", profile.get("nick").getAsString());
        // 0 is the gender value stored after the female button was tapped.
        assertEquals(0, profile.get("gender").getAsInt()); // female
        assertEquals("1999-03-04", profile.get("birth").getAsString());
        assertTrue(screen.isFinishing());
    }

    /** "Choose from album" on the photo screen, the gallery's one picture, and the photo screen's result back. */
    private static void pickFromGallery(Activity screen) throws Exception {
        // This request's intent is used twice: to build the photo screen and to route that
        // screen's result back to the profile screen.
        ShadowActivity.IntentForResult photoRequest = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(UserPortraitSupplementActivity.class.getName(), photoRequest.intent.getComponent().getClassName());
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted beforehand, so the album button goes on to the gallery
        // request without a permission prompt in between.
        shadowOf(app).grantPermissions(PermissionHelper.cameraStoragePermissions);
        ActivityController<UserPortraitSupplementActivity> photo = Robolectric.buildActivity(UserPortraitSupplementActivity.class, photoRequest.intent).setup();
        photo.get().findViewById(R.id.user_portrait_supplement_local_btn).performClick();
        ShadowActivity.IntentForResult galleryRequest = shadowOf(photo.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, galleryRequest.intent.getAction());

        // A 300 by 300 PNG of one solid colour is written to the cache dir, so the gallery's
        // answer can be a file Uri that the photo screen can read.
        File picture = new File(app.getCacheDir(), "gallery.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF90CAF9);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery answers RESULT_OK with the file Uri, and the photo screen must then finish
        // with its own result.
        shadowOf(photo.get()).receiveResult(galleryRequest.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(photo.get().isFinishing());
        // That result code and intent are handed to the profile screen under the original request,
        // the way the system delivers a result.
        shadowOf(screen).receiveResult(photoRequest.intent, shadowOf(photo.get()).getResultCode(), shadowOf(photo.get()).getResultIntent());
        photo.pause().stop().destroy();
        // Clearing the recorded starts means the later wait for a started activity sees only what
        // the save starts.
        shadowOf(app).clearNextStartedActivities();
    }

    /** The birthday dialog with its wheels turned to a date (month and day from 1). */
    private static void chooseBirth(Activity screen, int year, int month, int day) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a tap, not a double tap
        screen.findViewById(R.id.phone_login_edit_birth).performClick();
        DateWheelView wheels = ShadowDialog.getLatestDialog().findViewById(R.id.date_wheel);
        // The date is set on the wheels and the dialog is dismissed; idling the main looper then
        // runs what the dismissal posted, before the next tap.
        wheels.setDate(year, month, day);
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
