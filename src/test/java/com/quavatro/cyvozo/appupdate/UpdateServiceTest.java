/*
 * A local server serves fixed bytes as the package, and download starts UpdateService with an
 * UpdateModel naming that url and an expected MD5. It then polls the main looper until a
 * DownloadProgressEvent with action 3 or 4 reaches the Recorder registered on the default EventBus
 * in setUp. With a mismatching MD5 the last action must be 4, no activity may be started and no
 * file ending in .apk may remain in the apk directory. With the MD5 of the bytes it must be 3,
 * with an activity started. tearDown unregisters the recorder, destroys the service and stops the
 * server.
 */
package com.quavatro.cyvozo.appupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.quavatro.cyvozo.appupdate.entity.UpdateModel;
import com.quavatro.cyvozo.appupdate.event.DownloadProgressEvent;
import com.quavatro.cyvozo.business.push.handler.InkeNotificationManager;
import com.quavatro.cyvozo.common.storage.StorageDirs;
import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app update download: a package whose MD5 differs from the one the server announced is
 * deleted and reported as failed, never installed; a matching one goes to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
    /**
     * Not a valid package; only the MD5 of these bytes matters to the tests.
     */
    private static final byte[] APK = "not really an apk".getBytes(StandardCharsets.UTF_8);
    private final Recorder events = new Recorder();
    private HttpServer server;
    private ServiceController<UpdateService> service;

    /** EventBus calls only public methods of a public class. */
    public static class Recorder {
        /**
         * Actions in the order the events arrive.
         */
        final List<Integer> actions = new ArrayList<>();

        public void onEvent(DownloadProgressEvent event) {
            actions.add(event.action);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The path matches the url the model names.
        server.createContext("/app_1.2.apk", exchange -> {
            exchange.sendResponseHeaders(200, APK.length);
            exchange.getResponseBody().write(APK);
            exchange.close();
        });
        server.start();
        // The app creates its notification channels (the update channel too) when push starts.
        InkeNotificationManager.createNotificationChannels();
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        if (service != null) {
            service.destroy();
        }
        server.stop(0);
    }

    @Test
    public void packageWithAnotherMd5IsDeletedAndNotInstalled() throws Exception {
        download("0123456789abcdef0123456789abcdef");
        // 4 is the outcome expected when the MD5 differs.
        assertEquals(Integer.valueOf(4), events.actions.get(events.actions.size() - 1));
        // null means no installer intent was started on the application.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Each remaining file in the apk directory is checked, so the downloaded package must be
        // gone.
        for (File f : apkFiles()) {
            assertFalse(f.getName(), f.getName().endsWith(".apk"));
        }
    }

    @Test
    public void packageWithTheAnnouncedMd5GoesToTheInstaller() throws Exception {
        StringBuilder md5 = new StringBuilder();
        // Two upper-case hex digits per byte, for example 0x0a gives "0A", 32 characters in all.
        for (byte b : MessageDigest.getInstance("MD5").digest(APK)) {
            md5.append(String.format("%02X", b));
        }
        download(md5.toString());
        assertEquals(Integer.valueOf(3), events.actions.get(events.actions.size() - 1));
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private void download(String md5) throws Exception {
        UpdateModel model = new UpdateModel();
        model.upgrade = new UpdateModel.Upgrade();
        model.upgrade.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app_1.2.apk";
        model.upgrade.version = "1.2";
        model.upgrade.md5 = md5;
        Intent start = new Intent(RuntimeEnvironment.getApplication(), UpdateService.class).putExtra("UPDATE_INFO", model);
        // create, then onStartCommand with flags 0 and start id 1.
        service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 10_000;
        // Stops at the first finishing action or after 10 seconds; if neither came, the caller's
        // read of the last action fails on an empty list.
        while (!(events.actions.contains(3) || events.actions.contains(4)) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    private static File[] apkFiles() {
        File dir = new File(StorageDirs.getApkDir());
        File[] files = dir.listFiles();
        // listFiles gives null when the directory is missing, so an empty array lets the check
        // pass with no files.
        return files != null ? files : new File[0];
    }
}
