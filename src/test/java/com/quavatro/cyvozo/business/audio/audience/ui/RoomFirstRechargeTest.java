package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galleza.android.wallet.WalletManager;
import com.galleza.android.wallet.entity.FirstRechargeResult;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.audio.campaign.RoomBannerView;
import com.quavatro.cyvozo.common.widget.floatingview.FloatingViewManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.pay.ui.FirstRechargeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.GiftsPay;

/**
 * The first-recharge offer to Mei, who never recharged, in Kai's room: the room's banner leads with the offer,
 * which opens the first-recharge dialog with the rewards the server names; paying its 60-diamond gear with Alipay makes
 * an order that the Alipay stand-in leaves unpaid, and Mei is told so.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomFirstRechargeTest {
    private RoomSession session;

    @Before
    public void setUp() throws Exception {
        session = new RoomSession(100003);
    }

    @After
    public void tearDown() throws Exception {
        session.close();
        FloatingViewManager.get().release();
        UserManager.getInstance().logout();
    }

    @Test
    public void theRoomsBannerOffersTheFirstRecharge() throws Exception {
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        alipay.applicationInfo = new ApplicationInfo();
        alipay.applicationInfo.packageName = alipay.packageName;
        shadowOf(session.app.getPackageManager()).installPackage(alipay);
        WalletManager.getInstance().refresh(); // as the main screen does
        RoomSession.await(() -> {
            FirstRechargeResult offer = WalletManager.getInstance().getFirstRechargeLiveData().getValue();
            return offer != null && offer.getFreshUser() && offer.getList() != null;
        });

        AudioRoomActivity room = session.enter("1700002");
        // the banner pages on by itself; its first page is the offer, tapped once it shows
        RoomBannerView banner = room.findViewById(R.id.room_banner);
        RoomSession.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return page(banner, 0) != null && current(banner) == 0;
        });
        banner.stop(); // the finger on the banner holds it on the offer's page
        page(banner, 0).performClick();
        RoomSession.idle();
        RoomSession.await(() -> offer(room) != null && offer(room).getView() != null);
        View dialog = offer(room).getView();
        RoomSession.await(() -> "Starlight frame(7天)".equals(((TextView) dialog.findViewById(R.id.right_reward_title)).getText().toString()));
        assertEquals("Newcomer badge(3天)", ((TextView) dialog.findViewById(R.id.left_reward_title)).getText().toString());

        RoomSession.tap(dialog.findViewById(R.id.radio_alipay));
        RoomSession.tap(dialog.findViewById(R.id.recharge_button));
        // the app's toast is a view of its own
        RoomSession.await(() -> ShadowToast.getLatestToast() != null
                && ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString().startsWith("支付失败"));
        assertEquals(1, GiftsPay.orders.size());
        assertEquals("{\"uid\":100003,\"charge_id\":1,\"manner\":\"alipay\",\"status\":\"unpaid\"}",
                GiftsPay.orders.values().iterator().next().toString());
        assertTrue(WalletManager.getInstance().getFirstRechargeLiveData().getValue().getFreshUser());
    }

    /** The banner's laid-out page that shows this item of its data, or null. */
    /** The banner's page on screen. */
    private static int current(RoomBannerView banner) {
        View pager = ((ViewGroup) banner.findViewById(R.id.bannerView)).getChildAt(0);
        return ((androidx.viewpager2.widget.ViewPager2) pager).getCurrentItem() % banner.getData().size();
    }

    private static View page(RoomBannerView banner, int item) {
        ViewGroup pager = (ViewGroup) ((ViewGroup) banner.findViewById(R.id.bannerView)).getChildAt(0);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            if (pages.getChildAdapterPosition(page) % banner.getData().size() == item) return page;
        }
        return null;
    }

    private static FirstRechargeDialog offer(AudioRoomActivity room) {
        for (Fragment fragment : room.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FirstRechargeDialog) return (FirstRechargeDialog) fragment;
        }
        return null;
    }
}
