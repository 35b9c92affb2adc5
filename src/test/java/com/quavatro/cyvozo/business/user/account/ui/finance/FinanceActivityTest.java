/*
 * Checks that a FinanceActivity first built with enter_type "mine" hands the newer "room" entry to
 * its charge fragment after onNewIntent. The assertion looks up the fragment tagged
 * Charge_fragment and reads its enter_type argument.
 */
package com.quavatro.cyvozo.business.user.account.ui.finance;

import static com.quavatro.cyvozo.business.user.SignedIn.LINA;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.quavatro.cyvozo.business.user.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The wallet screen and the entry it charges for. */
@RunWith(RobolectricTestRunner.class)
public class FinanceActivityTest {
    private ActivityController<FinanceActivity> controller;

    @Before
    public void setUp() throws Exception {
        SignedIn.as(LINA);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        SignedIn.stop();
    }

    /**
     * Builds the wallet launch intent; the enter_type extra names the place the wallet was opened
     * from and is the value the charge fragment must end up with.
     */
    private static Intent wallet(String enterType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinanceActivity.class);
        intent.putExtra("enter_type", enterType);
        return intent;
    }

    @Test
    public void aWalletOpenedAgainFromAnotherPlaceChargesForThatPlace() {
        controller = Robolectric.buildActivity(FinanceActivity.class, wallet("mine")).setup();
        // newIntent delivers onNewIntent to the running activity instead of creating a new one,
        // which is the path a reused wallet takes.
        controller.newIntent(wallet("room"));
        // Idling the main looper lets any fragment transaction posted from onNewIntent commit
        // before the lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment charge = controller.get().getSupportFragmentManager().findFragmentByTag("Charge_fragment");
        assertEquals("room", charge.getArguments().getString("enter_type"));
    }
}
