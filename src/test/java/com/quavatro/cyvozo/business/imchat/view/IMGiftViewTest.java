package com.quavatro.cyvozo.business.imchat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.imchat.activity.IMChatRoomActivity;
import com.quavatro.cyvozo.business.user.account.ui.view.ToggleEvent;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import server.GiftsPay;
import server.Server;

/**
 * The gift wall of a private chat, through the stand-in server. Lina sends Kai a Heart, then a Rose: the
 * server takes 10 and 1 diamonds and credits Kai, the chat shows each gift in a row of its own and the wall the new balance. Mei, with no diamonds, is
 * told so, and her "yes" opens the quick recharge sheet with the server's gears.
 */
@RunWith(RobolectricTestRunner.class)
public class IMGiftViewTest {
    private Server server;
    private ActivityController<IMChatRoomActivity> chat;

    @Before
    public void setUp() throws Exception {
        server = ChatLogin.startServer();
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
        RecyclerView messages = room.findViewById(R.id.messagesList);
        int rows = messages.getAdapter().getItemCount();
        text(room.findViewById(R.id.gift_view), "Rose").performClick(); // a second gift is a row of its own
        room.findViewById(R.id.btn_gift_send).performClick();
        waitFor(() -> text(messages, "送出 Rose") != null);
        assertEquals(rows + 1, messages.getAdapter().getItemCount());
        waitFor(() -> "509".equals(balance.getText().toString()));
        assertEquals(509, GiftsPay.accounts.get(100001L).get("gold").getAsInt());
        assertEquals(3411, GiftsPay.accounts.get(100002L).get("black_diamond").getAsInt());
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
        ChatLogin.logIn(server, uid);
        chat = Robolectric.buildActivity(IMChatRoomActivity.class, ChatLogin.chatWith(peerId, peerNick)).setup();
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
