/*
 * Drives LoginPresenter.loginWithWeixin against a local HttpServer that answers
 * /api/user/account/code_login with the current answer field. The Recorder listener appends one
 * string per callback to told. signIn idles the main looper until told grows, so every call must
 * produce at least one callback within 10 seconds. Tests compare the whole told list, which also
 * fixes the order of outcomes across several sign-ins.
 */
package com.quavatro.cyvozo.business.login.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavatro.cyvozo.business.login.ui.view.LoginResultListener;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import rx.android.plugins.RxAndroidPlugins;
import rx.android.schedulers.AndroidSchedulers;
import rx.plugins.RxJavaHooks;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Code sign-in (WeChat code exchanged at user/account/code_login): the server's answer decides
 * between signed in, new account (1403) and failed; a failed sign-in leaves the user signed out.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPresenterTest {
    /**
     * Entries look like "fail 1001 code expired", "register" or "success 5150 s-9", in callback
     * order.
     */
    private final List<String> told = new ArrayList<>();
    private HttpServer server;
    private volatile String answer;

    @Before
    public void setUp() throws Exception {
        resetRx();
        // A user left signed in by another test is cleared, so the failed case can check that no
        // login took place.
        if (UserManager.getInstance().isLogin()) {
            UserManager.getInstance().clearLoginState();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/user/account/code_login", exchange -> {
            // The answer is read per request, so changing it between signIn calls gives each call
            // its own reply.
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        resetRx();
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        server.stop(0);
    }

    @Test
    public void failedSignInIsReportedAndTheUserStaysSignedOut() throws Exception {
        answer = "{\"dm_error\":1001,\"error_msg\":\"code expired\"}";
        signIn();
        // The error code and message come straight from the answer's dm_error and error_msg.
        assertEquals("[fail 1001 code expired]", told.toString());
        assertFalse(UserManager.getInstance().isLogin());
    }

    @Test
    public void code1403IsANewAccountAndCode0ASignIn() throws Exception {
        // 1403 is reported as a registration; the uid of 0 never reaches the list.
        answer = "{\"dm_error\":1403,\"uid\":0}";
        signIn();
        answer = "{\"dm_error\":0,\"uid\":5150,\"session\":\"s-9\"}";
        signIn();
        assertEquals("[register, success 5150 s-9]", told.toString());
    }

    private void signIn() throws Exception {
        // The list size is taken before the call, so the wait ends on this call's callback rather
        // than an earlier one.
        int before = told.size();
        // A new presenter is built for each call, with the Recorder as its listener.
        new LoginPresenter(new Recorder()).loginWithWeixin("wechat", "code-1", "");
        long end = System.currentTimeMillis() + 10_000;
        while (told.size() == before && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Fails the test when 10 seconds pass without any callback.
        assertTrue("no answer reached the screen", told.size() > before);
    }

    private class Recorder implements LoginResultListener {
        @Override
        public void onLoginSuccess(LoginResultModel result) {
            told.add("success " + result.uid + " " + result.session);
        }

        @Override
        public void onRegisterSuccess(LoginResultModel result) {
            told.add("register");
        }

        @Override
        public void onLoginFail(int errorCode, String errorMsg) {
            told.add("fail " + errorCode + " " + errorMsg);
        }

        /**
         * Live-room entry is not part of these flows, so it is left unrecorded.
         */
        @Override
        public void onLiveEntered(LiveModel liveModel) {
        }
    }

    /**
     * Clears RxJava hooks, RxAndroid plugins and the cached AndroidSchedulers, so each test starts
     * with default schedulers.
     */
    private static void resetRx() {
        RxJavaHooks.reset();
        RxAndroidPlugins.getInstance().reset();
        AndroidSchedulers.reset();
    }
}
