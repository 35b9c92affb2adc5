package com.quavatro.cyvozo.business.commercial.launcher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.commercial.launcher.privacy.PrivacyDialog;
import com.quavatro.cyvozo.business.login.ui.dialog.LoginDialogActivity;
import com.quavatro.cyvozo.business.main.home.feed.HomeBannerPresenter;
import com.quavatro.cyvozo.business.main.home.model.entity.BannerItemModel;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.mechanism.helper.DateHelper;
import com.quavatro.cyvozo.mechanism.storage.ScreenInfoConfig;
import com.quavatro.cyvozo.mechanism.user.UserManager;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.Server;

/**
 * A cold start from the consent on, through the launcher and the stand-in server: the domain table, the
 * storage/phone permissions, the preload, then the login screen without a session; with one, the launch ad with
 * its "skip N" countdown, whose tap opens the main screen with the ad's link, and no ad once it was shown five
 * times that day.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON) // created in setUp (StartedApp), once the settings point at the server
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the sandbox of AppStart, apart from the tests that start no app
public class CyvozoLauncherStartTest {
    private Server server;
    private ActivityController<CyvozoLauncher> controller;

    @Before
    public void setUp() throws Exception {
        server = StartedApp.serve();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        BannerItemModel.storeBannerItem(ScreenInfoConfig.screenInfoKey, null);
        StartedApp.stop();
    }

    @Test
    public void withoutSessionTheStartEndsOnLogin() throws Exception {
        start();
        assertTrue(controller.get().isFinishing());
        assertEquals(LoginDialogActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void launchAdCountsDownAndItsTapOpensItsLink() throws Exception {
        StartedApp.logIn(server, 100001);
        startAgain();
        Button skip = controller.get().findViewById(R.id.btn_skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals("跳过 5", skip.getText().toString());
        settle(2000);
        assertEquals("跳过 3", skip.getText().toString());

        controller.get().findViewById(R.id.iv_activity_ad).performClick();
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("blive://?pname=web&url=http://127.0.0.1:" + server.httpPort + "/h5/summer", main.getStringExtra("clickurl"));
    }

    @Test
    public void launchAdCountdownGoesOnWhenTheAppComesBack() throws Exception {
        StartedApp.logIn(server, 100001);
        startAgain();
        controller.pause();
        settle(6000);
        controller.resume();
        settle(6000);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void noLaunchAdAfterFiveShowsToday() throws Exception {
        StartedApp.logIn(server, 100001);
        BannerItemModel.storeOpenScreenShowCount(UserManager.getInstance().getUserKey() + "openScreenCount", DateHelper.getDateString(), 5);
        startAgain();
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("", main.getStringExtra("clickurl"));
    }

    @Test
    public void theLaunchAdThatTheHomeScreenKeptShowsItsPictureAtTheNextStart() throws Exception {
        StartedApp.logIn(server, 100001);
        start();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        controller.pause().stop().destroy();
        new HomeBannerPresenter().requestLauncherAd(); // as the home screen does: the server's "Launch party", its picture kept
        StartedApp.waitFor(() -> BannerItemModel.getBannerItem(ScreenInfoConfig.screenInfoKey) != null);
        start();
        ImageView ad = controller.get().findViewById(R.id.iv_activity_ad);
        StartedApp.waitFor(() -> ad.getVisibility() == View.VISIBLE);
        int pixel = ((BitmapDrawable) ad.getDrawable()).getBitmap().getPixel(0, 0);
        assertEquals(0x9575CD & 0xF8FCF8, pixel & 0xF8FCF8); // its colour, in the app's RGB_565 bitmaps
    }

    /** The launch ad as the home screen keeps it (HomeBannerPresenter.requestLauncherAd), until an hour from now. */
    private void storeLaunchAd() {
        BannerItemModel ad = new BannerItemModel();
        ad.id = 7;
        ad.pic = "http://127.0.0.1:" + server.httpPort + "/img?c=FFB74D";
        ad.end = System.currentTimeMillis() / 1000 + 3600;
        ad.jmp_url = "blive://?pname=web&url=http://127.0.0.1:" + server.httpPort + "/h5/summer";
        BannerItemModel.storeBannerItem(ScreenInfoConfig.screenInfoKey, ad);
    }

    /**
     * A start that goes on to the main screen, then the next one, with the launch ad that the home screen kept
     * meanwhile.
     */
    private void startAgain() throws Exception {
        start();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        controller.pause().stop().destroy();
        storeLaunchAd();
        start();
    }

    /** Starts the launcher as the launcher icon does, agrees if asked, then lets the domain fetch and the preload run. */
    private void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(CyvozoLauncher.class, main).setup();
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof PrivacyDialog && dialog.isShowing()) dialog.findViewById(R.id.btn_confirm).performClick();
        }
        StartedApp.waitFor(() -> controller.get().isFinishing() || controller.get().findViewById(R.id.btn_skip).getVisibility() == View.VISIBLE);
    }

    private Intent nextStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", next);
        return next;
    }

    private static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
