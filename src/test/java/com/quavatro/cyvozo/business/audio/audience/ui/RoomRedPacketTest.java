package com.quavatro.cyvozo.business.audio.audience.ui;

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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * Red packets through the stand-in server, as Lina in her room: J-RP-4 the rooms where packets wait (Kai's Night Talk,
 * seeded) are one tap away.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomRedPacketTest {
    private RoomSession session;

    @Before
    public void setUp() throws Exception {
        session = new RoomSession(100001);
    }

    @After
    public void tearDown() throws Exception {
        session.close();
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
        AudioRoomActivity nightTalk = session.open(AudioRoomActivity.class);
        RoomSession.await(() -> "Night Talk".equals(((TextView) nightTalk.findViewById(R.id.tv_name)).getText().toString()));
    }

    /** The shown view of a dialog fragment of the room, by its tag, or null. */
    static View dialog(FragmentActivity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null || fragment.isRemoving()) return null;
        if (fragment.getView() != null) return fragment.getView();
        Dialog dialog = fragment.getDialog();
        return dialog == null ? null : dialog.getWindow().getDecorView();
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
