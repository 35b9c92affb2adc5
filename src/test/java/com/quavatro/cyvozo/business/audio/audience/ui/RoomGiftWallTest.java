package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.galleza.android.wallet.WalletManager;
import com.galleza.android.wallet.entity.PurseData;
import com.google.gson.JsonObject;
import com.cyvozo.gift.common.FileUtils;
import com.cyvozo.gift.resource.GiftResourceManager;
import com.cyvozo.gift.spine.model.download.SpineResourceDownloader;
import com.cyvozo.gift.spine.video.VideoGiftView;
import com.quavatro.cyvozo.common.util.EncodeUtils;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.floatingview.FloatingViewManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.newcontributor.normalcontributor.activity.GiftContributorActivity;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;

import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.GiftsPay;

/**
 * Gifts and contribution lists in Kai's room, entered by Lina through the stand-in server. The wall opens on
 * the room's host as receiver; a Heart sent to him costs 10 diamonds, which the wall shows, and goes to Kai's income
 * and the room's lists; a Rose, a combo gift, is sent again by its combo button. A rose from her bag leaves
 * the bag. A points gift is paid in points. One of her scooters is given; a VIP gift above her VIP
 * level is not to be sent, one of her level is. Her castle from the bag plays its full-screen video over the
 * room under her name, to its end. The lucky star's banner opens its page in the room's web panel.
 * The room's top three open its contribution lists, where the day's love list ranks Lina first with what
 * she sent, and her own row says so; at VIP 7 her row's switch hides her on the list.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomGiftWallTest {
    private RoomSession session;

    @Before
    public void setUp() throws Exception {
        session = new RoomSession(100001);
        // Lina has opened a wall before: the wall picks the room's red packet (sent to no one) and the lucky gift for her
        // only the first times
        MMKV.defaultMMKV().encode("prefs_red_packet_selected", true);
        PreferenceHelper.getBoolean("sp_key_luck_gift_first", true).set(false);
    }

    @After
    public void tearDown() throws Exception {
        session.close();
        FloatingViewManager.get().release(); // the room left floating when its screen closed
        UserManager.getInstance().logout();
    }

    @Test
    public void aGiftToTheHostIsPaidForAndCountsForTheRoom() throws Exception {
        AudioRoomActivity room = session.enter("1700002");
        View wall = openWall(room);
        pickHost(wall);
        text(wall, "Heart").performClick();
        room.findViewById(R.id.btn_gift_send).performClick();

        TextView balance = room.findViewById(R.id.txt_account_balance);
        RoomSession.await(() -> "510".equals(balance.getText().toString()));
        assertEquals(510, GiftsPay.accounts.get(100001L).get("gold").getAsInt());
        assertEquals(3410, GiftsPay.accounts.get(100002L).get("black_diamond").getAsInt());
        JsonObject sent = GiftsPay.contributions.get(GiftsPay.contributions.size() - 1);
        assertEquals("{\"live_id\":\"1700002\",\"from\":100001,\"to\":100002,\"gold\":10}", without(sent, "time").toString());
    }

    @Test
    public void backClosesTheOpenWallAndKeepsTheRoom() throws Exception {
        AudioRoomActivity room = session.enter("1700002");
        View wall = openWall(room);
        room.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the wall's closing slide
        RoomSession.await(() -> !wall.isShown());
        assertFalse(room.isFinishing());
    }

    @Test
    public void aComboGiftIsSentAgainFromItsComboButton() throws Exception {
        AudioRoomActivity room = session.enter("1700002");
        View wall = openWall(room);
        RoomSession.tap(text(wall, "Heart")); // then the Rose: a tap on the Rose alone, as the wall opens, sends nothing
        RoomSession.tap(text(wall, "Rose"));
        pickHost(wall);
        RoomSession.tap(room.findViewById(R.id.btn_gift_send));
        TextView balance = room.findViewById(R.id.txt_account_balance);
        RoomSession.await(() -> "519".equals(balance.getText().toString()));
        View combo = room.findViewById(R.id.gift_btn_continue_send); // a combo gift: its button comes once it is sent
        assertTrue(combo.isShown());
        RoomSession.tap(combo);
        RoomSession.await(() -> "518".equals(balance.getText().toString()));
        JsonObject first = GiftsPay.contributions.get(GiftsPay.contributions.size() - 2), again = GiftsPay.contributions.get(GiftsPay.contributions.size() - 1);
        assertEquals(without(first, "time"), without(again, "time"));
    }

    @Test
    public void aBackpackGiftLeavesTheBag() throws Exception {
        View wall = openWall(session.enter("1700002"));
        RoomSession.tap(wall.findViewById(R.id.packers_present_llyt));
        RoomSession.await(() -> text(wall, "12") != null); // Lina's 12 roses
        RoomSession.tap(text(wall, "房主"));
        RoomSession.tap(text(wall, "Rose"));
        RoomSession.tap(wall.findViewById(R.id.btn_gift_send));
        RoomSession.await(() -> text(wall, "11") != null); // the bag reloaded after the send
        assertEquals(520, GiftsPay.accounts.get(100001L).get("gold").getAsInt());
    }

    @Test
    public void aPointsGiftIsPaidInPoints() throws Exception {
        View wall = openWall(session.enter("1700002"));
        RoomSession.await(() -> wall.findViewById(R.id.score_present_llyt).isShown()); // the points switch is on
        RoomSession.tap(wall.findViewById(R.id.score_present_llyt));
        RoomSession.await(() -> text(wall, "Clover") != null);
        pickHost(wall);
        RoomSession.tap(text(wall, "Clover"));
        RoomSession.tap(wall.findViewById(R.id.btn_gift_send));
        TextView points = wall.findViewById(R.id.txt_account_score);
        RoomSession.await(() -> "70".equals(points.getText().toString())); // 80 points, the wall's, less the Clover's 10
        assertEquals(520, GiftsPay.accounts.get(100001L).get("gold").getAsInt());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, on AppStart's screen
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void anOwnedVehicleAndAVipGiftOfMyLevel() throws Exception {
        View wall = openWall(session.enter("1700002"));
        pickHost(wall);
        RoomSession.tap(wall.findViewById(R.id.vehicle_present_llyt));
        RoomSession.await(() -> text(wall, "Scooter") != null);
        RoomSession.tap(text(wall, "Scooter"));
        RoomSession.tap(wall.findViewById(R.id.btn_gift_send));
        RoomSession.await(() -> text(wall, "1") != null && text(wall, "2") == null); // one of her two scooters given

        TextView vip = wall.findViewById(R.id.vip_present_title_tv);
        android.graphics.Rect seen = new android.graphics.Rect();
        assertTrue("the fifth tab's word shows whole", vip.getGlobalVisibleRect(seen) && seen.width() == vip.getWidth()
                && vip.getWidth() >= vip.getPaint().measureText(vip.getText().toString()));
        RoomSession.tap(wall.findViewById(R.id.vip_present_llyt));
        RoomSession.await(() -> text(wall, "Gold wing") != null);
        RoomSession.tap(text(wall, "Gold wing")); // level 3, above Lina's VIP level 2: not to be sent
        assertEquals("铂金vip可送", ((TextView) wall.findViewById(R.id.tv_send_text)).getText().toString());
        RoomSession.tap(text(wall, "Silver wing"));
        RoomSession.tap(wall.findViewById(R.id.btn_gift_send));
        TextView balance = wall.findViewById(R.id.txt_account_balance);
        RoomSession.await(() -> "220".equals(balance.getText().toString()));
    }

    @Test
    public void aCastleFromTheBagPlaysItsVideoOverTheRoom() throws Exception {
        GiftResourceManager.getInstance().requestInitialData(); // the effects, as the app preloads them at its start
        String video = "http://127.0.0.1:" + session.server.httpPort + "/res/gift/6.zip";
        RoomSession.await(() -> FileUtils.hasFiles(SpineResourceDownloader.getGiftDir(7) + "/" + EncodeUtils.encode(video)));
        AudioRoomActivity room = session.enter("1700002");
        View wall = openWall(room);
        RoomSession.tap(wall.findViewById(R.id.packers_present_llyt));
        RoomSession.await(() -> text(wall, "Castle") != null);
        RoomSession.tap(text(wall, "房主"));
        RoomSession.tap(text(wall, "Castle"));
        RoomSession.tap(wall.findViewById(R.id.btn_gift_send));

        TextView sender = room.findViewById(R.id.spine_sender); // the full-screen gift's sender, over the room
        RoomSession.await(() -> sender != null && sender.isShown() && "Lina sent Castle".equals(sender.getText().toString()));
        // the phone's video surface comes up, and its player reads the gift's video (2 s long)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        VideoGiftView player = find(room.findViewById(R.id.spine_container), VideoGiftView.class);
        player.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 720, 1280);
        RoomSession.await(player::isVideoPlaying);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        RoomSession.await(() -> !player.isVideoPlaying() && !sender.isShown()); // played to its end, the banner goes
    }

    @Test
    public void theLuckGiftsBannerOpensItsPage() throws Exception {
        View wall = openWall(session.enter("1700002"));
        RoomSession.tap(text(wall, "Lucky star"));
        RoomSession.await(() -> text(wall, "Send one for a chance at 500 diamonds") != null);
        RoomSession.tap(text(wall, "Send one for a chance at 500 diamonds")); // the banner over the wall
        RoomSession.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        WebView page = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        RoomSession.await(() -> shadowOf(page).getLastLoadedUrl() != null);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:" + session.server.httpPort + "/h5/luck?gift=3&"));
    }

    @Test
    public void theTopThreeOpenTheRoomsLists() throws Exception {
        session.server.state.seed.getAsJsonObject("vip_levels").addProperty("100001", 7); // the level that may hide
        AudioRoomActivity room = session.enter("1700002");
        room.findViewById(R.id.user_gift_enter).performClick();
        Intent lists = shadowOf(session.app).peekNextStartedActivity();
        assertEquals(GiftContributorActivity.class.getName(), lists.getComponent().getClassName());
        GiftContributorActivity contributors = session.open(GiftContributorActivity.class);
        View page = contributors.findViewById(R.id.gift_viewpager);
        RoomSession.await(() -> text(page, "Lina") != null);
        assertTrue(text(page, "520") != null); // Lina's gift of today, the day list being the first
        // her own row: first on the list
        RoomSession.await(() -> contributors.findViewById(R.id.rankingTv) != null && contributors.findViewById(R.id.rankingTv).isShown());
        assertEquals("1", ((TextView) contributors.findViewById(R.id.rankingTv)).getText().toString());
        assertEquals("520", ((TextView) contributors.findViewById(R.id.heartNumberIv)).getText().toString());
        // at VIP 7 she hides on the list, and her row says so once the list has come again
        View stealth = contributors.findViewById(R.id.stealthIv);
        assertTrue(stealth.isShown() && !stealth.isSelected());
        RoomSession.tap(stealth);
        RoomSession.await(stealth::isSelected);
    }

    /** Opens the room's gift wall by its gift button, once the wall shows the gifts and the host to send to. */
    private static View openWall(AudioRoomActivity room) throws InterruptedException {
        room.findViewById(R.id.img_like).performClick();
        View wall = room.findViewById(R.id.giftwall_delegate);
        RoomSession.await(() -> text(wall, "Heart") != null && text(wall, "房主") != null);
        return wall;
    }

    /**
     * Picks the room's host to send to. The pick fetches her purse again for the wall; she sends once it has come and the
     * wall is still (a balance fetched before the send, landing after the send's answer, would cover the new one).
     */
    private static void pickHost(View wall) throws InterruptedException {
        AtomicLong landed = new AtomicLong();
        Observer<PurseData> purse = data -> landed.set(System.nanoTime());
        WalletManager.getInstance().getPurseLiveData().observeForever(purse);
        long picked = System.nanoTime();
        RoomSession.tap(text(wall, "房主"));
        RoomSession.await(() -> landed.get() > picked && System.nanoTime() - landed.get() > 300_000_000L);
        WalletManager.getInstance().getPurseLiveData().removeObserver(purse);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static JsonObject without(JsonObject object, String key) {
        JsonObject copy = object.deepCopy();
        copy.remove(key);
        return copy;
    }

    /** The view on the screen whose text is this (not one on a wall page slid aside), or its nearest clickable parent. */
    private static View text(View view, String text) {
        if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect()) && text.equals(((TextView) view).getText().toString())) {
            View clickable = view;
            while (!clickable.isClickable() && clickable.getParent() instanceof View) clickable = (View) clickable.getParent();
            return clickable.isClickable() ? clickable : view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
