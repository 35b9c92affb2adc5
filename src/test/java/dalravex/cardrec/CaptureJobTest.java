package dalravex.cardrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.quavatro.cyvozo.business.commercial.gain.ui.UploadAuthActivity;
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

import java.lang.reflect.Method;

import server.Server;

/**
 * The ID-card capture. Its one caller, the upload screen (UploadAuthActivity), stops as it opens, at the
 * commit button's colour, which the code keeps hidden (an empty colour string). The capture, started as the upload
 * screen's "take a photo" starts it (startCardRecognition, camera allowed), opens the capture screen, which stops
 * at the licence-expiry check: the stand-in engine's version carries no licence date, and the check stays in force,
 * so nothing after it (edge detection, corners, crop) runs.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the sandbox of AppStart, apart from the tests that start no app
public class CaptureJobTest {

    @Before
    public void setUp() throws Exception {
        Server server = StartedApp.start();
        StartedApp.logIn(server, 100001);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() throws Exception {
        StartedApp.stop();
    }

    @Test
    public void captureStopsAtTheLicenceCheck() throws Exception {
        ActivityController<UploadAuthActivity> upload = Robolectric.buildActivity(UploadAuthActivity.class);
        assertStopsIn(upload::setup, UploadAuthActivity.class, "refreshCommitButtonBg");

        Method takePhoto = UploadAuthActivity.class.getDeclaredMethod("startCardRecognition");
        takePhoto.setAccessible(true);
        takePhoto.invoke(upload.get());
        Intent capture = shadowOf(upload.get()).getNextStartedActivity();
        assertNotNull("no capture screen", capture);
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        assertStopsIn(() -> Robolectric.buildActivity(CaptureActivity.class, capture).setup(), CaptureActivity.class, "checkLicenseExpiry");
    }

    private static void assertStopsIn(Runnable start, Class<?> type, String method) {
        try {
            start.run();
        } catch (RuntimeException stopped) {
            for (Throwable cause = stopped; cause != null; cause = cause.getCause()) {
                for (StackTraceElement frame : cause.getStackTrace()) {
                    if (frame.getClassName().equals(type.getName()) && frame.getMethodName().equals(method)) return;
                }
            }
            throw stopped;
        }
        fail(type.getSimpleName() + " went on past " + method);
    }
}
