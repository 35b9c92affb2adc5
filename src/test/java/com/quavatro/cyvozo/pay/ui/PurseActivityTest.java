package com.quavatro.cyvozo.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.quavatro.cyvozo.R;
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

import java.util.function.BooleanSupplier;

import server.GiftsPay;
import server.Server;

/**
 * J-PAY-1: the purse shows the balance and the gears that the server holds; paying a gear with Alipay creates an order
 * on the server, and the Alipay stand-in answers unpaid: the user is told the payment failed and the balance stays.
 */
@RunWith(RobolectricTestRunner.class)
public class PurseActivityTest {
    private Server server;

    @Before
    public void setUp() throws Exception {
        server = Server.start(0, 0);
        System.setProperty("cyvozo.api.host", "http://127.0.0.1:" + server.httpPort);
        System.setProperty("app.domains", "http://127.0.0.1:" + server.httpPort);
        // The purse shows pictures: Fresco in test mode (no native libraries under Robolectric).
        Fresco.shutDown();
        SoLoader.setInTestMode();
        Fresco.initialize(RuntimeEnvironment.getApplication());
        LoginResultModel login = new LoginResultModel();
        login.uid = 100001;
        login.session = server.state.login(server.state.user(100001));
        login.phone = server.state.user(100001).phone;
        UserManager.getInstance().setLoginResult(login);
        HttpClient.getInstance().reportUser(); // as HttpAppModule does on login, once the app has started
    }

    @After
    public void tearDown() {
        Server.stop();
    }

    @Test
    public void payingAGearReachesTheAlipayStandInWhichLeavesItUnpaid() throws Exception {
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        alipay.applicationInfo = new ApplicationInfo();
        alipay.applicationInfo.packageName = alipay.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
        ActivityController<PurseActivity> controller = Robolectric.buildActivity(PurseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PurseActivity.class)).setup();
        PurseActivity purse = controller.get();
        TextView balance = purse.findViewById(R.id.diamond_count);
        RecyclerView gears = purse.findViewById(R.id.gears_recycler_view);
        await(() -> "520".equals(balance.getText().toString()) && gears.getChildCount() == 6);
        assertEquals("300钻石", ((TextView) gears.getChildAt(1).findViewById(R.id.diamond)).getText().toString());

        gears.getChildAt(1).performClick();
        purse.findViewById(R.id.channel_more).performClick();
        purse.findViewById(R.id.channel_alipay).performClick();
        purse.findViewById(R.id.recharge_button).performClick();
        await(() -> ShadowToast.getLatestToast() != null);

        View toast = ShadowToast.getLatestToast().getView();
        assertTrue(((TextView) toast.findViewById(R.id.message)).getText().toString().startsWith("支付失败(4000)"));
        assertEquals(1, GiftsPay.orders.size());
        assertEquals("{\"uid\":100001,\"charge_id\":2,\"manner\":\"alipay\",\"status\":\"unpaid\"}", GiftsPay.orders.values().iterator().next().toString());
        assertEquals("520", balance.getText().toString());
        controller.pause().stop().destroy();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
