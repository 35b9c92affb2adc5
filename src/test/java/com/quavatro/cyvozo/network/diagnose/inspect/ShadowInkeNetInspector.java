package com.quavatro.cyvozo.network.diagnose.inspect;

import com.wellara.inkenetinspector.InkeNetInspector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Test shadow of InkeNetInspector's native part (libInkeNetInspector with libCommonSDKModule and libc++_shared,
 * device libraries that no registry serves and that don't load under Robolectric): the class loads without them,
 * and the native calls do the checks in Java on this machine. A ping of "host[:port]" (port 80 if none) times a TCP
 * connection to it, pingCount times; a download fetches the URL over HTTP and counts its bytes and time. The result
 * lines are printed and are what quitWithResult hands back, as the native summary; no display lines go to the
 * listener. The CPU clock is not read (the Java side then shows it N/A), and the NIC monitor watches nothing. Use
 * with {@code @Config(shadows = ShadowInkeNetInspector.class, instrumentedPackages = "com.wellara.inkenetinspector")}.
 * It lives outside that package, so that it is not instrumented and its times are the machine's, not Robolectric's
 * clock.
 */
@Implements(InkeNetInspector.class)
public class ShadowInkeNetInspector {
    /** The native handles: the Java side takes one at or below 1000000 as a failed creation. */
    private static final AtomicLong HANDLES = new AtomicLong(1000000L);

    private final StringBuffer results = new StringBuffer();

    @Implementation
    protected static String libraryVersion() {
        return "stand-in";
    }

    @Implementation
    protected static void setLibraryEnable(boolean enable) {
    }

    @Implementation
    protected long createNativeInstance() {
        return HANDLES.incrementAndGet();
    }

    @Implementation
    protected void releaseNativeInstance(long instance) {
    }

    @Implementation
    protected InkeNetInspector.InkeInspectorCode calculateCpuFreq(long instance) {
        return InkeNetInspector.InkeInspectorCode.Error;
    }

    @Implementation
    protected InkeNetInspector.InkeInspectorCode ping(long instance, String host, int pingCount, int timeout) {
        int colon = host.lastIndexOf(':');
        String name = colon < 0 ? host : host.substring(0, colon);
        int port = colon < 0 ? 80 : Integer.parseInt(host.substring(colon + 1));
        StringBuilder line = new StringBuilder("ping " + host + ":");
        for (int i = 0; i < pingCount; i++) {
            long start = System.nanoTime();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(name, port), timeout);
                line.append(String.format(" %.1f ms", (System.nanoTime() - start) / 1e6));
            } catch (IOException e) {
                line.append(" failed (").append(e.getMessage()).append(")");
            }
        }
        result(line.toString());
        return InkeNetInspector.InkeInspectorCode.OK;
    }

    @Implementation
    protected InkeNetInspector.InkeInspectorCode httpDownload(long instance, String host, int timeoutMillis, int connectRemaining, int readRemaining) {
        long start = System.nanoTime();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(host).openConnection();
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            long bytes;
            try (InputStream in = connection.getInputStream()) {
                bytes = in.readAllBytes().length;
            }
            result(String.format("download %s: HTTP %d, %d bytes in %.1f ms", host, connection.getResponseCode(), bytes, (System.nanoTime() - start) / 1e6));
        } catch (IOException e) {
            result("download " + host + ": failed (" + e.getMessage() + ")");
        }
        return InkeNetInspector.InkeInspectorCode.OK;
    }

    @Implementation
    protected InkeNetInspector.InkeInspectorCode startNICSpeedMonitor(long instance) {
        return InkeNetInspector.InkeInspectorCode.OK;
    }

    @Implementation
    protected InkeNetInspector.InkeInspectorCode stopNICSpeedMonitor(long instance) {
        return InkeNetInspector.InkeInspectorCode.OK;
    }

    /** A result line of the summary, also printed (a run from the start shows it in its log). */
    private void result(String line) {
        System.out.println("[inspector] " + line);
        results.append(line).append('\n');
    }

    @Implementation
    protected String quitWithResult(long instance) {
        return results.toString();
    }
}
