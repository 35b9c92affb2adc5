/*
 * Starts CheckNetworkActivity, gives it one output line and one error through its callbacks, then
 * taps the copy button. It reads the system clipboard, which must hold both texts.
 */
package com.quavatro.cyvozo.network.diagnose.ui;

import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;

import com.quavatro.cyvozo.network.diagnose.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The network check screen. */
@RunWith(RobolectricTestRunner.class)
public class CheckNetworkActivityTest {

    @Test
    public void theCopiedReportHoldsTheErrorOfTheCheck() {
        CheckNetworkActivity screen = Robolectric.buildActivity(CheckNetworkActivity.class).setup().get();
        screen.onOutput("ping done\n");
        screen.onError("inspector failed");

        screen.findViewById(R.id.copy_checkinfo).performClick();

        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        // The first clip item is read as text, and the whole copied text is the assertion message,
        // so a failure shows what was copied.
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains("ping done") && copied.contains("inspector failed"));
    }
}
