/*
 * Runs InKeWebActivity flows under Robolectric against StandIn's server, with user 100002 logged
 * in and the app's routes registered through RouterRegistry.onAppCreate. Each test reaches the
 * page through a route or a direct open call. started waits until the shadow application records
 * an intent for the expected class, and open builds the activity and finds its WebView. Bridge
 * messages go through the object registered on the WebView as bliveJs, and StandIn.until polls for
 * the results. tearDown destroys the page before Fresco and the server are shut down.
 */
package com.quavatro.cyvozo.common.widget.webkit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.quavatro.cyvozo.business.audio.audience.ui.AudioRoomActivity;
import com.quavatro.cyvozo.business.commercial.gain.ui.UploadAuthActivity;
import com.quavatro.cyvozo.business.router.RouterRegistry;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.newshare.template.TemplateManager;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.start.StandIn;
import com.quavatro.cyvozo.webkit.share.UrlShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.Server;

/**
 * In-app web pages: a banner's web link opens its page, links inside it are routed natively, and the page talks to
 * the app through the JS bridge ("bliveJs", called with the page's JSON). Under Robolectric the WebView loads nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {
    private Server server;
    /**
     * Holds the most recent page; a test that opens a second page destroys the first before open
     * replaces this field.
     */
    private ActivityController<InKeWebActivity> page;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // SoLoader is switched to test mode before Fresco.initialize, which relies on it.
        SoLoader.setInTestMode();
        Fresco.initialize(RuntimeEnvironment.getApplication());
        StandIn.login(server, 100002);
        new RouterRegistry().onAppCreate(RuntimeEnvironment.getApplication()); // the app's routes, as its components register them
    }

    @After
    public void tearDown() {
        if (page != null) page.pause().stop().destroy();
        Fresco.shutDown();
        StandIn.stop();
    }

    /**
     * Drains one started intent per poll and keeps the first one whose component names the wanted
     * class. Intents for other classes are consumed and lost to later calls. The test fails if
     * StandIn.until gives up.
     */
    private Intent started(Class<? extends Activity> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        assertTrue(type.getSimpleName() + " started", StandIn.until(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Implicit intents, which have no component, are skipped rather than compared.
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) found[0] = next;
            return found[0] != null;
        }));
        return found[0];
    }

    private WebView open(Intent intent) throws InterruptedException {
        // setup runs the activity through resume. The field is set before the wait, so tearDown
        // destroys the page even if the wait fails.
        page = Robolectric.buildActivity(InKeWebActivity.class, intent).setup();
        WebView[] web = new WebView[1];
        // Waits until the view tree holds a WebView and that WebView has been asked to load a URL;
        // the shadow only records the requested URL.
        assertTrue(StandIn.until(() -> (web[0] = find(page.get().getWindow().getDecorView())) != null && shadowOf(web[0]).getLastLoadedUrl() != null));
        return web[0];
    }

    /**
     * A depth-first search that returns the first WebView in child order, or null if there is
     * none.
     */
    private static WebView find(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Casts the interface registered as bliveJs to InKeJavaScript and calls it on the test thread,
     * as a page script call would.
     */
    private static void bridge(WebView web, String json) {
        ((InKeJavaScript) shadowOf(web).getJavascriptInterface("bliveJs")).sendInkeNativeInfo(json);
    }

    /** A banner's web link opens the page in-app; a blive link on the page opens its room natively. */
    @Test
    public void webLinkOpensThePageAndItsBliveLinksAreRoutedNatively() throws Exception {
        // The page is served from the StandIn server's HTTP port, so the route below gets a
        // reachable link.
        String url = "http://127.0.0.1:" + server.httpPort + "/h5/summer";
        RouterRegistry.routeUrl(RuntimeEnvironment.getApplication(), "blive://?pname=web&url=" + url, "ticker");
        WebView web = open(started(InKeWebActivity.class));
        // Checked with startsWith because the app may append query parameters to the loaded link.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(url));
        assertNotNull("the title bar's back button shows", ((android.widget.ImageButton) page.get().findViewById(com.wellara.chorus.R.id.ik_title_bar_nav)).getDrawable());
        // true means the WebViewClient took the blive link itself instead of loading it, and the
        // start of AudioRoomActivity is then awaited.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "blive://?pname=audioroom&audioliveid=1700002"));
        started(AudioRoomActivity.class);
    }

    /**
     * With the server's web domains (the seed's example.com), a web link that WebHandler routes (a banner's,
     * one from the running main screen) opens a page of that domain as trusted, signed with the session; an outside
     * page opens without it.
     */
    @Test
    public void ownPagesOpenTrustedAndOutsidePagesDoNot() throws Exception {
        // The web domain list is fetched first and awaited, because routing before it arrives
        // would treat the own page as an outside one.
        TemplateManager.getInstance().refreshTips();
        assertTrue(StandIn.until(() -> TemplateManager.getInstance().getSafeWebDomains() != null));
        String own = "http://pages.example.com/h5/launch";
        RouterRegistry.routeUrl(RuntimeEnvironment.getApplication(), "blive://?pname=web&url=" + own, "ticker");
        String loaded = shadowOf(open(started(InKeWebActivity.class))).getLastLoadedUrl();
        // A page on the server's domain is loaded with the session's uid of 100002 and a sign
        // parameter.
        assertTrue(loaded, loaded.startsWith(own) && loaded.contains("uid=100002") && loaded.contains("sign="));
        // The first page is destroyed here because open replaces the page field, which would
        // otherwise leave this page alive.
        page.pause().stop().destroy();

        RouterRegistry.routeUrl(RuntimeEnvironment.getApplication(), "blive://?pname=web&url=http://outside.example/page", "ticker");
        loaded = shadowOf(open(started(InKeWebActivity.class))).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("http://outside.example/page"));
        // The outside page gets neither the uid nor the sign parameter.
        assertFalse(loaded, loaded.contains("uid=") || loaded.contains("sign="));
    }

    /** The page sets the title, shares itself and closes through the bridge. */
    @Test
    public void pageSetsTitleSharesAndClosesThroughTheBridge() throws Exception {
        InKeWebActivity.openLink(RuntimeEnvironment.getApplication(), new WebKitParam("http://127.0.0.1:" + server.httpPort + "/h5/summer"));
        WebView web = open(started(InKeWebActivity.class));
        bridge(web, "{\"action\":\"setTitle\",\"data\":{\"title\":\"Summer party\"}}");
        // Polls until some view under the decor view shows the title set through the bridge.
        assertTrue(StandIn.until(() -> StandIn.text(page.get().getWindow().getDecorView(), "Summer party") != null));
        bridge(web, "{\"action\":\"shareUrl\",\"data\":{\"title\":\"Summer party\",\"content\":\"Join us\",\"url\":\"http://127.0.0.1/h5/summer\"}}");
        // The share action is done once the latest dialog is a showing UrlShareDialog.
        assertTrue(StandIn.until(() -> ShadowDialog.getLatestDialog() instanceof UrlShareDialog && ShadowDialog.getLatestDialog().isShowing()));
        bridge(web, "{\"action\":\"JSClosePage\"}");
        // The close action finishes the activity.
        assertTrue(StandIn.until(() -> page.get().isFinishing()));
    }

    /** A picture picked from the gallery for the page's file field reaches the page. */
    @Test
    public void pickedPictureReachesThePageFileField() throws Exception {
        InKeWebActivity.openLink(RuntimeEnvironment.getApplication(), new WebKitParam("http://127.0.0.1:" + server.httpPort + "/h5/summer"));
        WebView web = open(started(InKeWebActivity.class));
        android.net.Uri[][] got = new android.net.Uri[1][];
        // The callback lambda stores the URIs the page would receive; the chooser parameters are
        // passed as null.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> got[0] = value, null);
        // The chooser is started for a result, so the shadow records it together with its intent.
        Intent chooser = shadowOf(page.get()).getNextStartedActivityForResult().intent;
        android.net.Uri picked = android.net.Uri.parse("content://media/external/images/media/42");
        // Delivers a result for that intent to the activity, which must pass the picked URI on to
        // the callback.
        shadowOf(page.get()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertNotNull("the page got the picked file", got[0]);
        // Exactly one URI arrives, and it is the picked one.
        assertTrue(got[0].length == 1 && picked.equals(got[0][0]));
    }

    /** The real-name page (from the prompt) hands the ID-card check to the upload screen. */
    @Test
    public void realNamePageOpensTheIdCardUpload() throws Exception {
        // Opens the real-name web page through DMGT; the page then appears as a started
        // InKeWebActivity.
        DMGT.openRealNameCertificate(RuntimeEnvironment.getApplication());
        WebView web = open(started(InKeWebActivity.class));
        // This action has no data field, and the bridge answers it by starting UploadAuthActivity.
        bridge(web, "{\"action\":\"performIdcertificationInfo\"}");
        started(UploadAuthActivity.class);
    }
}
