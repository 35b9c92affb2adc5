package com.quavatro.cyvozo.pay.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.TextView;

import com.quavatro.cyvozo.R;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Paying from the purse needs the payment app: without WeChat (or Alipay) installed the user is
 * told so, no order is created on the server and nothing is marked paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PurseViewModelTest {
    private static final String[] SERVER_SETTINGS = {"app.domains", "cyvozo.api.host"};
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // an order is created at /api/payment/create (earlier tests' app may still call this host on its own)
            if (exchange.getRequestURI().getPath().equals("/api/payment/create")) requests.incrementAndGet();
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        for (String key : SERVER_SETTINGS) {
            System.setProperty(key, "http://127.0.0.1:" + server.getAddress().getPort());
        }
    }

    @After
    public void tearDown() {
        for (String key : SERVER_SETTINGS) {
            System.clearProperty(key);
        }
        server.stop(0);
    }

    @Test
    public void withoutThePaymentAppNoOrderIsCreated() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PurseViewModel purse = new PurseViewModel();

        purse.payWithWechat(activity, 3, 600);
        ShadowLooper.idleMainLooper();
        assertEquals("您还未安装微信客户端", latestToast());

        purse.payWithAlipay(activity, 3, 600);
        ShadowLooper.idleMainLooper();
        assertEquals("您还未安装支付宝客户端", latestToast());

        Thread.sleep(100);
        assertEquals(0, requests.get());
        assertNull(purse.getPaidTimeLiveData().getValue());
    }

    /** The app's toasts show their text in a view of their own. */
    private static String latestToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }
}
