/*
 * Runs DownloadService against a local HTTP server that serves a 50 KiB byte pattern at
 * /update.apk. The test builds the service through Robolectric and calls onStartCommand so the
 * progress notification is posted. It then calls onHandleIntent directly with the download intent,
 * so the whole download finishes on the test thread before any assert. Last, it checks that the
 * saved file equals the served bytes, that the notification count is back to zero, and that no
 * installer activity was started for the file, which is not an apk. setUp and tearDown create the
 * apk folder and delete the file around each run.
 */
package com.quavatro.cyvozo.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * The update download: the apk is fetched into the app's apk folder under a progress notification that goes away
 * at the end; a file that is not an apk signed like the app is never handed to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private HttpServer server;
    private final byte[] payload = new byte[50 * 1024];

    @Before
    public void setUp() throws Exception {
        // The cast keeps only the low 8 bits, so the bytes run 0..255 and then repeat: index 256
        // gives 0 and index 300 gives 44. A dropped or reordered block therefore changes the array
        // that is compared at the end.
        for (int i = 0; i < payload.length; i++) payload[i] = (byte) i;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update.apk", exchange -> {
            exchange.sendResponseHeaders(200, payload.length);
            exchange.getResponseBody().write(payload);
            exchange.close();
        });
        server.start();
        // The service writes to apkPath, so the file's parent folder has to exist before the
        // download starts.
        new File(DownloadService.apkPath).getParentFile().mkdirs();
    }

    @After
    public void tearDown() {
        server.stop(0);
        new File(DownloadService.apkPath).delete();
    }

    @Test
    public void downloadsUnderNotificationAndRefusesAForeignApk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class).create();
        DownloadService service = controller.get();
        Intent intent = new Intent("action.DOWNLOAD")
                .putExtra("extra.DOWNLOAD_URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/update.apk");

        // onStartCommand posts the progress notification, then the worker runs the download.
        service.onStartCommand(new Intent(), 0, 1);
        assertEquals(1, notifications.size());
        service.onHandleIntent(intent);

        assertArrayEquals(payload, Files.readAllBytes(new File(DownloadService.apkPath).toPath()));
        assertEquals(0, notifications.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity()); // not our signature: no installer
        controller.destroy();
    }
}
