/*
 * Serves one tag list from a local JDK HttpServer, points the app's host property at it, opens the
 * tag picker with tag 3 preselected, then recreates the activity. Once the main looper settles,
 * the first fragment of the rebuilt activity must be the picker, with its dialog showing. The
 * server is started before the property is set, because its port is only known after it binds.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.dialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.quavatro.cyvozo.common.plugin.model.RoomTag;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The room tag picker survives the screen being rebuilt by the system. */
@RunWith(RobolectricTestRunner.class)
public class RoomTagOptionDialogTest {
    private HttpServer server;

    @After
    public void tearDown() {
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        server.stop(0);
    }

    @Test
    public void tagPickerIsShownAgainAfterScreenIsRebuilt() throws Exception {
        // The list holds the same id 3 and name "chat" as the RoomTag preselected below.
        byte[] body = "{\"dm_error\":0,\"data\":{\"list\":[{\"id\":3,\"name\":\"chat\"}],\"tips_title\":\"Tag\"}}"
                .getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system choose a free port, which is read back through getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/live/get_all_location", exchange -> {
            // The length is taken from the byte array, so the header matches what is written even
            // for multi-byte text.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());

        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        RoomTagOptionDialog.Launcher.show(controller.get(), "42", new RoomTag(3, "chat", 0), null);
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity as on a configuration change, and the
        // fragment manager restores its fragments into the new instance.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // get(0) relies on the picker being the only fragment restored into the new activity.
        DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        assertTrue(dialog instanceof RoomTagOptionDialog && dialog.getDialog().isShowing());
    }
}
