package com.quavatro.cyvozo.business.user.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galleza.common.ui.dialog.IkAlertDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import rx.android.plugins.RxAndroidPlugins;
import rx.android.schedulers.AndroidSchedulers;
import rx.plugins.RxJavaHooks;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Editing the profile: a new nickname typed into the nickname row's dialog is posted to
 * api/user/update_profile, and the user of the answer is stored and shown in the row.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoEditNewActivityTest {
    private HttpServer server;
    private ActivityController<UserInfoEditNewActivity> controller;

    @Before
    public void setUp() {
        resetRx();
        UserManager.ins().logout();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        resetRx();
        UserManager.ins().logout();
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void newNicknameReachesTheUpdateRequestAndTheRow() throws Exception {
        AtomicReference<String> body = new AtomicReference<>();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/user/update_profile", exchange -> {
            body.set(read(exchange.getRequestBody()));
            byte[] answer = "{\"dm_error\":0,\"user\":{\"id\":8,\"nick\":\"NewNick\",\"gender\":1}}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        UserModel me = new UserModel();
        me.id = 8;
        me.nick = "OldNick";
        me.gender = 1;
        UserManager.ins().setUser(me);

        controller = Robolectric.buildActivity(UserInfoEditNewActivity.class).setup();
        LinearLayout rows = controller.get().findViewById(R.id.user_info_rows);
        assertEquals("OldNick", rowValue(rows, 0));
        rows.getChildAt(0).performClick();
        IkAlertDialog dialog = (IkAlertDialog) ShadowDialog.getLatestDialog();
        EditText input = findEditText(dialog.getWindow().getDecorView());
        assertNotNull(input);
        assertEquals("OldNick", input.getText().toString());
        input.setText("  NewNick ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        long end = System.currentTimeMillis() + 10_000;
        while (!"NewNick".equals(UserManager.ins().currentUser().nick) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The typed text goes out trimmed, as the only field of the JSON body.
        JsonObject sent = new JsonParser().parse(body.get()).getAsJsonObject();
        assertEquals("NewNick", sent.get("nick").getAsString());
        assertEquals(1, sent.size());
        assertEquals("NewNick", UserManager.ins().currentUser().nick);
        assertEquals("NewNick", rowValue(rows, 0));
    }

    private static String rowValue(LinearLayout rows, int index) {
        return ((TextView) rows.getChildAt(index).findViewById(R.id.user_info_row_value)).getText().toString();
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
