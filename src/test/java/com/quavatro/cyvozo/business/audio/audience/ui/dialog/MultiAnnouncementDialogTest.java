/*
 * Opens the announcement dialog on a bare FragmentActivity and dismisses it as soon as the main
 * looper has run once. A further second of looper time then lets any delayed work queued at
 * opening run against the closed dialog. A null view at the end shows the fragment was torn down,
 * and the test only passes if nothing threw on the way.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.dialog;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.quavatro.cyvozo.common.util.UrlHostResolver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The room notice editor can be closed straight after it opens. */
@RunWith(RobolectricTestRunner.class)
public class MultiAnnouncementDialogTest {

    @After
    public void tearDown() {
        // The host property and Fresco are both process-wide, so they are cleared here to keep
        // later tests from seeing the port-1 host or this Fresco setup.
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        Fresco.shutDown();
    }

    @Test
    public void closingBeforeKeyboardShowsDoesNotCrash() {
        // Port 1 on loopback gives the dialog a host to build its URLs from, with no server behind
        // it.
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:1");
        SoLoader.setInTestMode();
        Fresco.initialize(RuntimeEnvironment.getApplication()); // the background preview is a drawee view
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        MultiAnnouncementDialog.Companion.show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is added under an empty tag, so it is looked up by "".
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(dialog.getView());
    }
}
