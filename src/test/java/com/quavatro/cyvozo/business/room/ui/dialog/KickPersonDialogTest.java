/*
 * Drives KickPersonDialog's leave countdown on Robolectric's paused main looper. Right after show,
 * the label reads the format with 5. Four simulated seconds bring it to 1 with no leave yet, and
 * the fifth fires the leave listener once and dismisses the dialog.
 */
package com.quavatro.cyvozo.business.room.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.quavatro.cyvozo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class KickPersonDialogTest {

    @Test
    public void leaveCountdownTicksEverySecondAndLeavesAtZero() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KickPersonDialog dialog = new KickPersonDialog(activity, false);
        AtomicInteger leaves = new AtomicInteger();
        dialog.setOnLeaveListener(leaves::incrementAndGet);
        TextView leave = dialog.findViewById(R.id.tv_kick_leave);
        // The resource is a format filled here with a long (5L, 1L), so the expected text follows
        // whatever placeholder the string holds.
        String format = activity.getString(R.string.kick_person_leave_time);

        dialog.show();
        assertEquals(String.format(format, 5L), leave.getText().toString());

        // idleMainLooper with a duration advances the looper's clock and runs every message due by
        // then, so four one-second ticks pass without real waiting.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(String.format(format, 1L), leave.getText().toString());
        assertEquals(0, leaves.get());
        assertTrue(dialog.isShowing());

        // The fifth second reaches zero: leave runs exactly once and the dialog is no longer
        // showing.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, leaves.get());
        assertFalse(dialog.isShowing());
    }
}
