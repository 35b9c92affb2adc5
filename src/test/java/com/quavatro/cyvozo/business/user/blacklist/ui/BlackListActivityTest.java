package com.quavatro.cyvozo.business.user.blacklist.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.galleza.common.ui.dialog.IkAlertDialog;
import com.google.gson.JsonParser;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
 * The blacklist screen lists the users of api/user/blacklist; removing one (long press, confirm)
 * posts its id to api/user/delblack and drops that row.
 */
@RunWith(RobolectricTestRunner.class)
public class BlackListActivityTest {
    private HttpServer server;
    private ActivityController<BlackListActivity> controller;
    private final List<String> removed = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        resetRx();
        // The rows show pictures: Fresco in test mode (no native libraries under Robolectric).
        Fresco.shutDown();
        SoLoader.setInTestMode();
        Fresco.initialize(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/user/blacklist", exchange -> {
            reply(exchange, "{\"dm_error\":0,\"user\":[{\"id\":501,\"nick\":\"Ann\","
                    + "\"description\":\"abcdefghijklmnopqrst\"},{\"id\":502,\"nick\":\"Bo\",\"description\":\"hi\"}]}");
        });
        server.createContext("/api/user/delblack", exchange -> {
            removed.add(read(exchange.getRequestBody()));
            reply(exchange, "{\"dm_error\":0}");
        });
        server.start();
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Fresco.shutDown();
        resetRx();
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        server.stop(0);
    }

    @Test
    public void listsBlockedUsersAndRemovingOneDropsItsRow() throws Exception {
        controller = Robolectric.buildActivity(BlackListActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.blacklist_listview);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(501, ((UserModel) list.getAdapter().getItem(0)).id);
        // A signature of 15 characters or more is cut to 14 and six dots.
        assertEquals("abcdefghijklmn......", rowDescription(list, 0));
        assertEquals("hi", rowDescription(list, 1));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        IkAlertDialog dialog = (IkAlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> list.getAdapter().getCount() == 1);

        assertEquals(1, removed.size());
        assertEquals(501, new JsonParser().parse(removed.get(0)).getAsJsonObject()
                .getAsJsonArray("id").get(0).getAsInt());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(502, ((UserModel) list.getAdapter().getItem(0)).id);
    }

    private static String rowDescription(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.black_desc)).getText().toString();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, String json) throws java.io.IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void resetRx() {
        RxJavaHooks.reset();
        RxAndroidPlugins.getInstance().reset();
        AndroidSchedulers.reset();
    }
}
