/*
 * Calls InKeJavaScript.sendInkeNativeInfo directly with JSON strings, using the application as
 * context and no WebView. RxJava's io scheduler is replaced with the immediate scheduler, so the
 * parsing step runs at once on the calling thread. send then idles the main looper so that the
 * main-thread step finishes before the assertions. Started activities are read from the
 * application's Robolectric shadow, and setTitle calls are recorded by the listener.
 */
package com.quavatro.cyvozo.common.widget.webkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.quavatro.cyvozo.common.widget.webkit.bridge.model.SetTitleModel;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import rx.android.plugins.RxAndroidPlugins;
import rx.android.schedulers.AndroidSchedulers;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/**
 * The web page's bridge: a JSON message sent to window.sendInkeNativeInfo picks its action by name, is parsed off the
 * main thread and carried out on it.
 */
@RunWith(RobolectricTestRunner.class)
public class InKeJavaScriptTest {
    private Application app;
    private InKeJavaScript bridge;
    private final List<SetTitleModel> titles = new ArrayList<>();

    @Before
    public void setUp() {
        resetRx();
        // The hook is set after resetRx, because the reset would otherwise remove it; after this,
        // every request for the io scheduler gets the immediate one.
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        app = RuntimeEnvironment.getApplication();
        // The first argument is null here, so these tests use the bridge without a WebView.
        bridge = new InKeJavaScript(null, app);
        bridge.setJsListener(new JsBridgeCallback() {
            @Override public void onClosed() { }
            @Override public void onBridgeAction(com.quavatro.cyvozo.common.widget.webkit.bridge.model.BridgeActionModel model) { }
            @Override public void onBridgeModel(com.quavatro.cyvozo.common.widget.webkit.bridge.model.BridgeModel model) { }
            @Override public void onSetTitle(SetTitleModel model) { titles.add(model); }
        });
    }

    @After
    public void tearDown() {
        resetRx();
    }

    private static void resetRx() {
        RxJavaHooks.reset();
        RxAndroidPlugins.getInstance().reset();
        AndroidSchedulers.reset();
    }

    private void send(String json) {
        bridge.sendInkeNativeInfo(json);
        // Idling runs everything posted to the main looper, so the action is complete by the time
        // send returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openLinkOpensTheInAppWebPage() {
        send("{\"action\":\"openlink\",\"data\":{\"url\":\"https://example.org/event\"}}");
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(InKeWebActivity.class.getName(), web.getComponent().getClassName());
        WebKitParam param = (WebKitParam) web.getSerializableExtra("WEBKIT_PARAMS");
        // Nobody is signed in: the page is told so.
        assertTrue(param.getUrl(), param.getUrl().startsWith("https://example.org/event?isLogin=0"));
    }

    @Test
    public void openInBrowserTakesOnlyWebSchemes() {
        // The upper-case "OPENLINK" is still handled, so action names are matched regardless of
        // case.
        send("{\"action\":\"OPENLINK\",\"data\":{\"url\":\"https://example.org/a\",\"openInBrowser\":true}}");
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/a", browser.getDataString());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));

        // An intent: scheme link with openInBrowser set starts nothing at all.
        send("{\"action\":\"openlink\",\"data\":{\"url\":\"intent://x#Intent;end\",\"openInBrowser\":true}}");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void setTitleReachesThePageScreen() {
        send("{\"action\":\"setTitle\",\"data\":{\"title\":\"Rules\"}}");
        assertEquals(1, titles.size());
        assertEquals("Rules", titles.get(0).data.title);
    }

    @Test
    public void unknownOrBrokenMessagesDoNothing() {
        // A message without data, text that is not JSON, and an empty string are all ignored; an
        // exception escaping send would fail the test.
        send("{\"action\":\"noSuchAction\"}");
        send("not json");
        send("");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(titles.isEmpty());
    }
}
