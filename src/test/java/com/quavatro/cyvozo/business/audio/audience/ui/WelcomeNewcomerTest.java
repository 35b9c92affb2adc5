package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.Spanned;
import com.quavatro.cyvozo.common.util.SpanUtil;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Kai comes into Lina's room. Lina, its owner, finds a welcome button on his entry line in the room's
 * chat; it opens her welcome texts for him, and the one she picks goes to the room as a line to Kai.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeNewcomerTest {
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
    public void theOwnerWelcomesANewcomerWithAPickedText() throws Exception {
        AudioRoomActivity room = session.enter("1700001");
        RoomSession.await(() -> "在线 1".equals(((TextView) room.findViewById(R.id.tv_num)).getText().toString()));
        RoomSession.RemoteUser kai = session.remote(100002, "1700001");

        View chat = room.findViewById(R.id.room_chatter_recycler_view);
        RoomSession.await(() -> welcome(chat) != null);
        assertTrue("the welcome button has a size to be drawn and tapped", welcome(chat).getDrawable().getBounds().width() > 0);
        TextView line = welcomeLine(chat); // a finger on the button, inside the line's text
        float x = line.getTotalPaddingLeft() + line.getLayout().getPrimaryHorizontal(((Spanned) line.getText()).getSpanStart(welcome(chat))) + 20, y = line.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        line.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        line.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, x, y, 0));
        RoomSession.idle();

        RoomSession.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView) != null
                && line(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "欢迎回家，麦上全能，就等你了") != null);
        Dialog sheet = ShadowDialog.getLatestDialog(); // its title above the list, and a word on its manage button
        assertTrue(sheet.findViewById(R.id.tvTitle).getBottom() <= sheet.findViewById(R.id.recyclerView).getTop()
                && ((TextView) sheet.findViewById(R.id.tvManager)).length() > 0);
        RoomSession.tap(line(sheet.getWindow().getDecorView(), "欢迎回家，麦上全能，就等你了"));
        RoomSession.await(() -> kai.pushes.stream().anyMatch(p -> p.contains("@Kai  欢迎回家，麦上全能，就等你了")));
    }

    /** The welcome button (a clickable picture) on a chat line about Kai. */
    private static SpanUtil.ClickableImageSpan welcome(View view) {
        TextView line = welcomeLine(view);
        if (line == null) return null;
        Spanned text = (Spanned) line.getText();
        SpanUtil.ClickableImageSpan[] spans = text.getSpans(0, text.length(), SpanUtil.ClickableImageSpan.class);
        return spans[spans.length - 1];
    }

    /** Kai's chat line that holds a welcome button. */
    private static TextView welcomeLine(View view) {
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned && ((TextView) view).getText().toString().contains("Kai")) {
            Spanned text = (Spanned) ((TextView) view).getText();
            return text.getSpans(0, text.length(), SpanUtil.ClickableImageSpan.class).length > 0 ? (TextView) view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = welcomeLine(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The clickable row that holds this text. */
    private static View line(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = line(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
