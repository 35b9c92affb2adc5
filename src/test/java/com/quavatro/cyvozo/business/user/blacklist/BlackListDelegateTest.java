/*
 * Drives the blacklist service that ServiceCenter returns for HttpServiceApi against a local
 * HttpServer with handlers for api/user/black and api/user/delblack. Each handler records the path
 * and the raw request body in sent and replies dm_error 0, while callback() records each success
 * or failure code in results. Blocking must wait for the confirm dialog before posting. Unblocking
 * must show the dialog on the first call and skip it on the second, which depends on a preference
 * flag the tests set to false around each run.
 */
package com.quavatro.cyvozo.business.user.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.galleza.common.ui.dialog.IkAlertDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.http.HttpServiceApi;
import com.quavatro.cyvozo.mechanism.storage.PreferenceCache;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import rx.android.plugins.RxAndroidPlugins;
import rx.android.schedulers.AndroidSchedulers;
import rx.plugins.RxJavaHooks;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The blacklist service other screens (room cards, chat) get from ServiceCenter: blocking always
 * asks first and then posts the user and room to api/user/black; unblocking asks only the first
 * time ever, later it posts to api/user/delblack at once.
 */
@RunWith(RobolectricTestRunner.class)
public class BlackListDelegateTest {
    /**
     * This is the preference key that marks the unblock dialog as shown; setting it to false
     * brings back the first-time behavior.
     */
    private static final String SHOWN_FLAG = "DELETE_BLACK_LIST_DIALOG_SHOWED";
    private HttpServer server;
    /**
     * Both lists are written on server handler or main threads and read on the test thread, hence
     * copy-on-write lists.
     */
    private final List<String> sent = new CopyOnWriteArrayList<>();
    private final List<String> results = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        resetRx();
        setShownFlag(false);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Both paths share one handler shape; each entry in sent starts with the path and a space,
        // which the assertions match or strip.
        for (String path : new String[] {"/api/user/black", "/api/user/delblack"}) {
            server.createContext(path, exchange -> {
                sent.add(path + " " + read(exchange.getRequestBody()));
                byte[] body = "{\"dm_error\":0}".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
        }
        server.start();
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        // A plain Activity is enough to host the dialogs the service shows.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        setShownFlag(false);
        resetRx();
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        server.stop(0);
    }

    @Test
    public void blockingAsksThenPostsTheUserAndRoom() throws Exception {
        HttpServiceApi service = ServiceCenter.get(HttpServiceApi.class);

        service.requestWithParams(activity, 701, "room-9", callback(), "card");
        // Blocking user 701 from room-9 must post nothing until the dialog is confirmed.
        assertTrue(sent.isEmpty());
        // Clicking the positive button of the last dialog shown is what lets the request go out.
        confirmLatestDialog();
        await(() -> !results.isEmpty());

        assertEquals("[ok]", results.toString());
        assertEquals(1, sent.size());
        assertTrue(sent.get(0), sent.get(0).startsWith("/api/user/black "));
        // After the prefix the body is JSON: an id array whose first item is the user, and liveid
        // holding the room.
        JsonObject body = new JsonParser().parse(sent.get(0).substring("/api/user/black ".length())).getAsJsonObject();
        assertEquals(701, body.getAsJsonArray("id").get(0).getAsInt());
        assertEquals("room-9", body.get("liveid").getAsString());
    }

    @Test
    public void unblockingAsksOnlyTheFirstTime() throws Exception {
        HttpServiceApi service = ServiceCenter.get(HttpServiceApi.class);

        service.request(activity, 702, callback());
        confirmLatestDialog();
        // The first unblock shows the dialog, because the flag was set to false in setUp.
        await(() -> results.size() == 1);
        // Clearing the recorded dialogs makes getLatestDialog return null unless the second call
        // shows a new one.
        ShadowDialog.reset();

        // There is no confirm here, because the second unblock is expected to post at once.
        service.request(activity, 703, callback());
        await(() -> results.size() == 2);

        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(2, sent.size());
        assertTrue(sent.get(0), sent.get(0).startsWith("/api/user/delblack ") && sent.get(0).contains("702"));
        assertTrue(sent.get(1), sent.get(1).startsWith("/api/user/delblack ") && sent.get(1).contains("703"));
    }

    private HttpCallback callback() {
        return new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                results.add("ok");
            }

            @Override
            public void onFail(int code, String message) {
                results.add("fail " + code);
            }
        };
    }

    /**
     * The latest dialog is cast to IkAlertDialog; if it is null or of another type, the test fails
     * here.
     */
    private static void confirmLatestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((IkAlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void setShownFlag(boolean shown) {
        // applyEdits follows putBoolean to commit the change to the cache.
        PreferenceCache.getInstance().putBoolean(SHOWN_FLAG, shown);
        PreferenceCache.getInstance().applyEdits();
    }

    /**
     * Unlike the other await helpers, this one does not assert, so a timeout surfaces in the
     * assertions that follow.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Reads the request body to the end; the loop stops when read returns -1.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * Resets the rx.* hooks and the Android scheduler overrides so those set elsewhere do not
     * carry over.
     */
    private static void resetRx() {
        RxJavaHooks.reset();
        RxAndroidPlugins.getInstance().reset();
        AndroidSchedulers.reset();
    }
}
