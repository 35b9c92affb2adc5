package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.redpacket.RedPacketManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Accounts;
import server.GiftsPay;


/**
 * Red packets through the stand-in server, as Lina: she sends one from the gift wall of Kai's Night Talk;
 * she grabs the one waiting there (seeded: 5 of 10 diamonds, follow Kai) from the room's notice; the
 * packet's details list who received it; the rooms where packets wait (Night Talk) are one tap away. Grabbing one as
 * Mei, whom the server asks for the voice-code check first: her code (asked with her phone RSA-encrypted) passes it.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomRedPacketTest {
    @Rule
    public final TestName name = new TestName();
    private RoomSession session;

    @Before
    public void setUp() throws Exception {
        session = new RoomSession(name.getMethodName().startsWith("mei") ? 100003 : 100001);
    }

    @After
    public void tearDown() throws Exception {
        session.close();
    }

    @Test
    public void aPacketSentFromTheGiftWallWaitsInTheRoom() throws Exception {
        AudioRoomActivity room = session.enter("1700002");
        room.findViewById(R.id.img_like).performClick();
        View wall = room.findViewById(R.id.giftwall_delegate);
        RoomSession.await(() -> shown(wall, "红包"));
        // The wall picks the red packet the first time it opens (its cell shaded), else the last gift sent; a tap on
        // the picked gift lets it go.
        View cell = clickable(find(wall, "红包"));
        if (cell.findViewById(R.id.gift_wall_item_shade).getBackground() == null) RoomSession.tap(cell);
        RoomSession.tap(room.findViewById(R.id.btn_gift_send));
        RoomSession.await(() -> dialog(room, "send_packet_edit_dialog") != null);
        View packet = dialog(room, "send_packet_edit_dialog");
        ((TextView) packet.findViewById(R.id.amount_edit)).setText("100");
        ((TextView) packet.findViewById(R.id.count_edit)).setText("4");
        RoomSession.tap(packet.findViewById(R.id.mode_follow));
        RoomSession.tap(packet.findViewById(R.id.send_button));
        RoomSession.await(() -> dialog(room, "send_packet_edit_dialog") == null);
        assertEquals(420, GiftsPay.accounts.get(100001L).get("gold").getAsInt());
        RoomSession.await(() -> "2".equals(((TextView) room.findViewById(R.id.red_packet_count)).getText().toString()));
    }

    @Test
    public void aPacketGrabbedFromTheNoticeListsItsReceiver() throws Exception {
        AudioRoomActivity room = session.enter("1700002");
        View notice = room.findViewById(R.id.red_packet_notice);
        RoomSession.await(() -> visible(notice) && shown(notice, "开抢"));
        RoomSession.tap(notice);
        RoomSession.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_rod) != null);
        assertTrue(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Kai的红包"));
        RoomSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_rod));
        RoomSession.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_detail) != null);
        View success = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(shown(success, "恭喜你抢到了红包"));
        assertTrue(shown(success, "10钻石"));
        assertEquals(530, GiftsPay.accounts.get(100001L).get("gold").getAsInt());

        RoomSession.tap(success.findViewById(R.id.tv_detail));
        RoomSession.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_num) != null
                && shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Lina"));
        assertTrue(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "已领取1/5"));
    }

    @Test
    public void meiPassesTheVoiceCheckAndGrabsAPacket() throws Exception {
        AudioRoomActivity room = session.enter("1700002");
        View notice = room.findViewById(R.id.red_packet_notice);
        RoomSession.await(() -> visible(notice) && shown(notice, "开抢"));
        RoomSession.tap(notice);
        RoomSession.await(() -> dialog(room, "VerifyPhoneDialog") != null);
        View check = dialog(room, "VerifyPhoneDialog");
        TextView field = check.findViewById(R.id.et_code); // wide enough for its hint
        assertTrue(field.getWidth() - field.getTotalPaddingLeft() - field.getTotalPaddingRight() >= field.getPaint().measureText(field.getHint().toString()));
        RoomSession.tap(check.findViewById(R.id.tv_get_code));
        RoomSession.await(() -> Accounts.codes.values().stream().anyMatch(sent -> sent[0].equals("8613800000003")));
        String code = Accounts.codes.values().stream().filter(sent -> sent[0].equals("8613800000003")).findFirst().get()[1];
        // a wrong code is refused, and the dialog says so
        ((TextView) check.findViewById(R.id.et_code)).setText("000000".equals(code) ? "111111" : "000000");
        RoomSession.tap(check.findViewById(R.id.btn_code_confirm));
        RoomSession.await(() -> visible(check.findViewById(R.id.tv_error_tip)));
        ((TextView) check.findViewById(R.id.et_code)).setText(code);
        RoomSession.tap(check.findViewById(R.id.btn_code_confirm));
        RoomSession.await(() -> !Accounts.codes.values().stream().anyMatch(sent -> sent[0].equals("8613800000003")));

        RoomSession.tap(notice);
        RoomSession.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_rod) != null);
        RoomSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_rod));
        RoomSession.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_detail) != null);
        assertTrue(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "恭喜你抢到了红包"));
        assertEquals(10, GiftsPay.accounts.get(100003L).get("gold").getAsInt());
    }

    @Test
    public void roomsWithPacketsLeftAreOneTapAway() throws Exception {
        AudioRoomActivity room = session.enter("1700001");
        RedPacketManager.INSTANCE.loadOtherRedPackets(room, "1700001", "");
        RoomSession.await(() -> dialog(room, "OtherRedPacketRoomDialog") != null && shown(dialog(room, "OtherRedPacketRoomDialog"), "Night Talk"));
        View item = dialog(room, "OtherRedPacketRoomDialog").findViewById(R.id.tv_desc);
        while (!item.isClickable()) item = (View) item.getParent();
        RoomSession.tap(item);
        RoomSession.await(() -> shadowOf(session.app).peekNextStartedActivity() != null);
        room.onNewIntent(shadowOf(session.app).getNextStartedActivity()); // the room screen is single-task: the open one takes it
        RoomSession.await(() -> "Night Talk".equals(((TextView) room.findViewById(R.id.tv_name)).getText().toString()));
    }

    /** The shown view of a dialog fragment of the room, by its tag, or null. */
    static View dialog(FragmentActivity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null || fragment.isRemoving()) return null;
        if (fragment.getView() != null) return fragment.getView();
        Dialog dialog = fragment.getDialog();
        return dialog == null ? null : dialog.getWindow().getDecorView();
    }

    /** A visible text view under this view that says exactly this, or null. */
    private static View find(View view, String text) {
        if (view instanceof TextView && visible(view) && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static View clickable(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        return view;
    }

    /** Whether the view and its parents are set visible (the room's views are drawn in no shown window in a test). */
    static boolean visible(View view) {
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) if (((View) v).getVisibility() != View.VISIBLE) return false;
        return true;
    }

    /** Whether a visible text view under this view says exactly this. */
    static boolean shown(View view, String text) {
        if (view instanceof TextView && visible(view) && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shown(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
