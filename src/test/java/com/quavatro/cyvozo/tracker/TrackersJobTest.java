package com.quavatro.cyvozo.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.login.ui.dialog.LoginDialogActivity;
import com.quavatro.cyvozo.start.StartedApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import server.Server;

/**
 * After the app's start (consent, domain table, components ready), a tracking event reaches the log host as
 * the tracker sends it: one gzipped JSON record with the app's biz prefix, the event's own fields, a 32-character
 * session and a checksum (the sheet's own opening is sent first). The event here is the sign-in sheet's "Phone" tap (LoginTrackLog.trackLoginClick).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the sandbox of AppStart, apart from the tests that start no app
public class TrackersJobTest {
    private final List<byte[]> uploads = new CopyOnWriteArrayList<>();
    private ActivityController<LoginDialogActivity> sheet;

    @Before
    public void setUp() throws Exception {
        Server server = StartedApp.start();
        Server.Handler logHost = server.handler("/log/upload");
        server.route("/log/upload", req -> {
            uploads.add(req.raw);
            return logHost.handle(req);
        });
    }

    @After
    public void tearDown() throws Exception {
        if (sheet != null) sheet.pause().stop().destroy();
        StartedApp.stop();
    }

    @Test
    public void signInTapIsUploadedToTheLogHost() throws Exception {
        sheet = Robolectric.buildActivity(LoginDialogActivity.class).setup();
        sheet.get().findViewById(R.id.login_mobile).performClick();
        StartedApp.waitFor(() -> uploaded("cj_login_click") != null);

        JsonObject record = uploaded("cj_login_click");
        assertEquals("phone", record.getAsJsonObject("md_einfo").get("platform").getAsString());
        assertEquals(32, record.get("md_session").getAsString().length());
        assertTrue(!record.get("md_chk").getAsString().isEmpty());
    }

    /** The record of this event among the gzipped JSON lines the log host got, or null. */
    private JsonObject uploaded(String eventId) {
        for (byte[] upload : uploads) {
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(upload))) {
                for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                    JsonObject record = new JsonParser().parse(line).getAsJsonObject();
                    if (eventId.equals(record.get("md_eid").getAsString())) return record;
                }
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        return null;
    }
}
