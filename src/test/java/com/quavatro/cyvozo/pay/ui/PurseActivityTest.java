/*
 * Runs PurseActivity under Robolectric against an in-process server.Server, with user 100001
 * logged in on a session taken from that server's own state. One test registers a payment package
 * with the shadow package manager and picks the second gear and the alipay channel. It then checks
 * the failure toast, the one unpaid order recorded in GiftsPay and the unchanged balance. The
 * other test opens the income page from the title bar action, makes the page's HTTP calls itself,
 * then calls the page's JavaScript bridge. It then waits for the web activity to finish and for
 * the balance to refresh. A shared await idles the main looper until a condition holds or ten
 * seconds pass.
 */
package com.quavatro.cyvozo.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.floatingview.FloatingViewManager;
import com.quavatro.cyvozo.common.widget.webkit.InKeJavaScript;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.http.HttpClient;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import server.GiftsPay;
import server.Server;

/**
 * The purse of Lina, logged in on the stand-in server. It shows the balance and the gears that the server
 * holds; paying a gear with Alipay creates an order on the server, and the Alipay stand-in answers unpaid: the user is
 * told the payment failed and the balance stays. "我的收益" opens the income page, whose exchange (made by
 * the page's script, here by the test) reaches the app through the page's bridge: the purse refreshes and the page
 * closes.
 */
@RunWith(RobolectricTestRunner.class)
public class PurseActivityTest {
    /**
     * Started for each test and stopped in tearDown through the static Server.stop.
     */
    private Server server;

    @Before
    public void setUp() throws Exception {
        server = Server.start(0, 0);
        // The API host and the app domains both point at this server, and the income page URL
        // asserted later starts with the same address.
        System.setProperty("cyvozo.api.host", "http://127.0.0.1:" + server.httpPort);
        System.setProperty("app.domains", "http://127.0.0.1:" + server.httpPort);
        // The purse shows pictures: Fresco in test mode (no native libraries under Robolectric).
        Fresco.shutDown();
        SoLoader.setInTestMode();
        Fresco.initialize(RuntimeEnvironment.getApplication());
        // The login is built from the server's own user record, so its session and phone match
        // what that server holds.
        LoginResultModel login = new LoginResultModel();
        login.uid = 100001;
        login.session = server.state.login(server.state.user(100001));
        login.phone = server.state.user(100001).phone;
        UserManager.getInstance().setLoginResult(login);
        HttpClient.getInstance().reportUser(); // as HttpAppModule does on login, once the app has started
        FloatingViewManager.get().release(); // no room is kept floating (the income page is refused then)
    }

    @After
    public void tearDown() {
        // UserManager is a singleton; without logout the login would carry into the next test.
        UserManager.getInstance().logout();
        Server.stop();
    }

    @Test
    public void payingAGearReachesTheAlipayStandInWhichLeavesItUnpaid() throws Exception {
        // A package with this name is registered so the app finds the payment app installed and
        // goes on to create an order.
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        alipay.applicationInfo = new ApplicationInfo();
        alipay.applicationInfo.packageName = alipay.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
        // setup() takes the activity through create, start and resume, so the views below exist.
        ActivityController<PurseActivity> controller = Robolectric.buildActivity(PurseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PurseActivity.class)).setup();
        PurseActivity purse = controller.get();
        TextView balance = purse.findViewById(R.id.diamond_count);
        RecyclerView gears = purse.findViewById(R.id.gears_recycler_view);
        // Waits until both the balance and six gear rows from the server have arrived and been
        // laid out.
        await(() -> "520".equals(balance.getText().toString()) && gears.getChildCount() == 6);
        // Child 1 is the second gear, the one the order below is created for (charge_id 2).
        assertEquals("300钻石", ((TextView) gears.getChildAt(1).findViewById(R.id.diamond)).getText().toString());

        // A gear, then the channel views, then the recharge button, in the order a user taps them.
        gears.getChildAt(1).performClick();
        purse.findViewById(R.id.channel_more).performClick();
        purse.findViewById(R.id.channel_alipay).performClick();
        purse.findViewById(R.id.recharge_button).performClick();
        await(() -> ShadowToast.getLatestToast() != null);

        // startsWith, because the toast may carry more text after this prefix.
        assertTrue(latestToast(), latestToast().startsWith("支付失败(4000)"));
        // One entry in the static orders map means exactly one order was created.
        assertEquals(1, GiftsPay.orders.size());
        assertEquals("{\"uid\":100001,\"charge_id\":2,\"manner\":\"alipay\",\"status\":\"unpaid\"}", GiftsPay.orders.values().iterator().next().toString());
        assertEquals("520", balance.getText().toString());
        // Takes the activity through its teardown so it does not outlive the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void anExchangeInTheIncomePageRefreshesThePurse() throws Exception {
        ActivityController<PurseActivity> purse = Robolectric.buildActivity(PurseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PurseActivity.class)).setup();
        TextView balance = purse.get().findViewById(R.id.diamond_count);
        // The income entry is tapped only after the first load, so a later refresh is visible as a
        // change from 520.
        await(() -> "520".equals(balance.getText().toString()));
        purse.get().findViewById(R.id.ik_title_bar_text_action).performClick();
        // Robolectric only records the start, so the recorded intent is built into the web
        // activity here.
        ActivityController<InKeWebActivity> web = Robolectric.buildActivity(InKeWebActivity.class,
                shadowOf(purse.get()).getNextStartedActivity()).setup();
        WebView page = find(web.get().getWindow().getDecorView(), WebView.class);
        String url = shadowOf(page).getLastLoadedUrl();
        // The income page is served under /cashV2 on the same host as the API.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + server.httpPort + "/cashV2/index.html#/myIncome?"));

        // What the page's script does: read the income, exchange it, tell the app through the bridge.
        String query = url.substring(url.indexOf('?') + 1);
        // The page URL's query is reused so these calls carry the same parameters the page would;
        // the income is 1260 before the exchange.
        assertEquals("{\"dm_error\":0,\"black_diamond\":1260}", call("/api/gain/income?" + query));
        // Exchanging all 1260 takes the balance from 520 to 1780, which the last line waits for.
        call("/api/gain/exchange?" + query + "&count=1260");
        // bliveJs is the name the page's script calls the bridge by.
        InKeJavaScript bridge = (InKeJavaScript) shadowOf(page).getJavascriptInterface("bliveJs");
        // A redeemDiamonds action with code 0 must show the success toast, finish the web page and
        // refresh the purse.
        bridge.sendInkeNativeInfo("{\"action\":\"redeemDiamonds\",\"data\":{\"code\":0,\"message\":\"\"}}");
        await(() -> web.get().isFinishing());

        assertEquals("兑换成功", latestToast());
        // The refresh arrives after a new request, so the test waits instead of asserting at once.
        await(() -> "1780".equals(balance.getText().toString()));
    }

    /**
     * A plain HttpURLConnection outside the app's client: exchange paths go as POST, every other
     * path as GET. A non-2xx reply makes getInputStream throw and fails the test.
     */
    private String call(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.httpPort + path).openConnection();
        connection.setRequestMethod(path.startsWith("/api/gain/exchange") ? "POST" : "GET");
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The app's toasts use a view of their own, so the text is read from R.id.message inside it;
     * this throws if no toast was shown.
     */
    private static String latestToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    /**
     * Depth-first in child order, returning the first view of the type, or null if none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Idles the main looper every 10 ms for up to 10 s; the final assertTrue checks again, so a
     * timeout fails the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
