/*
 * Runs LogUploadManager.uploadLogs end to end against one local server that plays both the token
 * service at /api/upload/token and the upload target at /put/logs.zip. The token handler records
 * the decoded query and answers with a PUT url on the same server plus a Content-Type header. The
 * put handler records the method, that header and the body. The test then waits for the listener,
 * checks the token query against the length of the uploaded body, and unzips the body to check
 * that both log texts were sent, one of them from a subfolder.
 */
package com.quavatro.cyvozo.log.upload.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Uploading logs: the files under the given folders are zipped, an upload url is asked from the
 * token server (host of the cyvozo.api.host setting) with the zip's type, length and task, the zip
 * is sent there with the method and headers the server gave, and the listener gets that url.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;

    @After
    public void tearDown() {
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        if (server != null) {
            server.stop(0);
        }
    }

    private static void write(File file, String text) throws IOException {
        // Parent folders are made first so that nested paths such as sub/b.log can be written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // On a ZipInputStream this reads only to the end of the current entry, which is how each
        // entry's text is read below.
        return in.readAllBytes();
    }

    @Test
    public void zipsFoldersAndUploadsToGivenUrl() throws Exception {
        File logs = folder.newFolder("logs");
        write(new File(logs, "a.log"), "first log");
        write(new File(logs, "sub/b.log"), "second log");

        AtomicReference<String> tokenQuery = new AtomicReference<>();
        AtomicReference<String> putMethod = new AtomicReference<>();
        AtomicReference<String> putType = new AtomicReference<>();
        AtomicReference<byte[]> putBody = new AtomicReference<>();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:";
        server.createContext("/api/upload/token", exchange -> {
            // The raw query is decoded so its JSON text can be matched with plain substrings.
            tokenQuery.set(URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8"));
            String putUrl = base + server.getAddress().getPort() + "/put/logs.zip";
            byte[] body = ("{\"dm_error\":0,\"response\":[{\"method\":\"PUT\",\"url\":\"" + putUrl + "\","
                    + "\"headers\":{\"Content-Type\":[\"application/zip\"]}}]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/put/logs.zip", exchange -> {
            putMethod.set(exchange.getRequestMethod());
            putType.set(exchange.getRequestHeaders().getFirst("Content-Type"));
            putBody.set(readAll(exchange.getRequestBody()));
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.setProperty(UrlHostResolver.HOST_PROPERTY, base + server.getAddress().getPort());

        AtomicReference<String> uploaded = new AtomicReference<>();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(logs.getAbsolutePath());
        paths.add(new File(logs, "a.log").getAbsolutePath()); // a plain file is not a folder: skipped
        LogUploadManager.getInstance().uploadLogs(RuntimeEnvironment.getApplication(), "logs", "42", paths, uploaded::set);

        long deadline = System.currentTimeMillis() + 15000;
        // The listener may be called through the main looper, so the looper is idled on each pass;
        // the loop stops at the first url or after 15 seconds.
        while (uploaded.get() == null && System.currentTimeMillis() < deadline) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(base + server.getAddress().getPort() + "/put/logs.zip", uploaded.get());
        String query = tokenQuery.get();
        assertTrue(query, query.contains("\"type\":\"log\""));
        assertTrue(query, query.contains("\"task\":\"logs/"));
        // The length sent for the token must match the bytes that actually arrived at the put url;
        // for example, a 300-byte zip needs "length":300.
        assertTrue(query, query.contains("\"length\":" + putBody.get().length));
        assertEquals("PUT", putMethod.get());
        assertEquals("application/zip", putType.get());

        Set<String> contents = new HashSet<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(putBody.get()))) {
            ZipEntry entry;
            // getNextEntry returns null after the last entry; each entry's bytes are read and kept
            // as text.
            while ((entry = zip.getNextEntry()) != null) {
                contents.add(new String(readAll(zip), StandardCharsets.UTF_8));
            }
        }
        assertEquals(2, contents.size());
        assertTrue(contents.contains("first log"));
        assertTrue(contents.contains("second log"));
    }
}
