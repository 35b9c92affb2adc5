package com.quavatro.cyvozo.business.imchat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.imchat.IMChatModule;
import com.quavatro.cyvozo.business.imchat.activity.IMChatRoomActivity;
import com.quavatro.cyvozo.business.user.account.ui.view.ToggleEvent;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.http.HttpAppModule;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.NetworkInitializer;
import com.quavatro.cyvozo.utils.OkHttpUtil;
import com.ralmevia.chatdata.GreenDaoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import server.GiftsPay;
import server.Server;
import server.State;

/**
 * The gift wall of a private chat, through the stand-in server. J-GIFT-7: Lina sends Kai a Heart: the server takes 10
 * diamonds and credits Kai, the chat shows the gift and the wall the new balance. J-PAY-2: Mei, with no diamonds, is
 * told so, and her "yes" opens the quick recharge sheet with the server's gears.
 */
@RunWith(RobolectricTestRunner.class)
public class IMGiftViewTest {
    private Server server;
    private ActivityController<IMChatRoomActivity> chat;

    @Before
    public void setUp() throws Exception {
        server = Server.start(0, 0);
        System.setProperty("cyvozo.api.host", "http://127.0.0.1:" + server.httpPort);
        System.setProperty("app.domains", "http://127.0.0.1:" + server.httpPort);
        Fresco.shutDown();
        SoLoader.setInTestMode();
        Fresco.initialize(RuntimeEnvironment.getApplication());
        EventBus.getDefault().post(new ToggleEvent(true)); // as after a logout: the chat starts afresh
    }

    @After
    public void tearDown() {
        if (chat != null) chat.pause().stop().destroy();
        UserManager.getInstance().logout();
        Server.stop();
    }

    @Test
    public void aGiftInChatIsPaidForAndShown() throws Exception {
        IMChatRoomActivity room = openChat(100001, 100002, "Kai");
        sendHeart(room);

        waitFor(() -> text(room.findViewById(R.id.messagesList), "送出 Heart") != null);
        TextView balance = room.findViewById(R.id.txt_account_balance);
        waitFor(() -> "510".equals(balance.getText().toString()));
        assertEquals(510, GiftsPay.accounts.get(100001L).get("gold").getAsInt());
        assertEquals(3410, GiftsPay.accounts.get(100002L).get("black_diamond").getAsInt());
    }

    @Test
    public void tooFewDiamondsOfferTheQuickRecharge() throws Exception {
        IMChatRoomActivity room = openChat(100003, 100001, "Lina");
        sendHeart(room);

        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertNotNull(text(notice.getWindow().getDecorView(), "Not enough coins. Top up?"));
        text(notice.getWindow().getDecorView(), "确定").performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() != notice && ShadowDialog.getLatestDialog() != null
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "300钻石") != null);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("0", ((TextView) sheet.findViewById(R.id.diamond_num)).getText().toString());
        assertEquals(0, GiftsPay.accounts.get(100003L).get("gold").getAsInt());
    }

    /** Logs the user in as the app does and opens the chat with the peer as the conversation list does. */
    private IMChatRoomActivity openChat(long uid, int peerId, String peerNick) throws Exception {
        State.User me = server.state.user(uid);
        LoginResultModel login = new LoginResultModel();
        login.uid = (int) uid;
        login.session = server.state.login(me);
        login.phone = me.phone;
        UserManager.getInstance().setLoginResult(login);
        NetworkInitializer.initialize(OkHttpUtil.INSTANCE.getHttpClient(), RuntimeEnvironment.getApplication());
        HttpAppModule http = new HttpAppModule();
        http.init(RuntimeEnvironment.getApplication());
        http.onLogin();
        new IMChatModule().onLogin();
        // The chat database opens on an io thread; until then the session left by an earlier test's user answers (a
        // fresh process has none), and its late switch drops the chat's caches: the app's screens come after it
        String database = RuntimeEnvironment.getApplication().getDatabasePath("emperor_im_chat" + uid).getPath();
        waitFor(() -> GreenDaoManager.getSession() != null
                && database.equals(((SQLiteDatabase) GreenDaoManager.getSession().getDatabase().getRawDatabase()).getPath()));

        UserModel peer = new UserModel();
        peer.id = peerId;
        peer.nick = peerNick;
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // DMGT drops a second chat open within a second of the last, timed by a static that outlives an earlier test
        // (whose clock started where this one does): unset, as at the app's start
        java.lang.reflect.Field lastOpen = DMGT.class.getDeclaredField("lastChatRoomOpenTime");
        lastOpen.setAccessible(true);
        lastOpen.setLong(null, -1);
        DMGT.openChatRoom(list, peer, 1, false, "mess", "", "", false);
        Intent intent = shadowOf(list).getNextStartedActivity();
        chat = Robolectric.buildActivity(IMChatRoomActivity.class, intent).setup();
        return chat.get();
    }

    private static void sendHeart(IMChatRoomActivity room) throws Exception {
        room.findViewById(R.id.giftButton).performClick();
        waitFor(() -> text(room.findViewById(R.id.gift_view), "Heart") != null);
        text(room.findViewById(R.id.gift_view), "Heart").performClick();
        waitFor(() -> room.findViewById(R.id.btn_gift_send) != null);
        room.findViewById(R.id.btn_gift_send).performClick();
    }

    /** The shown view whose text is this, or its nearest clickable parent. */
    private static View text(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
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

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // the clock moves as in real time: the chat's delayed scroll to its newest message runs
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
