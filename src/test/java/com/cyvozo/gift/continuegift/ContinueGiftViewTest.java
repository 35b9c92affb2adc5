/*
 * Checks that a one-off gift shown on a ContinueGiftView appears and later disappears. The test
 * runs inside a ContinueGiftViewContainer on a Robolectric activity. Time moves only when the main
 * looper is idled, so showing and fading are checked at fixed points of looper time.
 */
package com.cyvozo.gift.continuegift;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.resource.NomGiftResourceModel;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ContinueGiftViewTest {

    @After
    public void tearDown() {
        // Shutting Fresco down after each test lets the next test initialise it again from
        // scratch.
        Fresco.shutDown();
    }

    @Test
    public void aOneOffGiftSlidesInAndFadesAway() {
        // Shutting down first gives a fresh Fresco even if an earlier test in the same process
        // left it initialised.
        Fresco.shutDown();
        // Test mode is set before Fresco initialises, since Fresco's setup goes through SoLoader.
        SoLoader.setInTestMode();
        Fresco.initialize(RuntimeEnvironment.getApplication()); // the lane's pictures are drawee views
        Activity activity = Robolectric.setupActivity(Activity.class);
        ContinueGiftViewContainer container = new ContinueGiftViewContainer(activity, "lane");
        ContinueGiftView lane = new ContinueGiftView(activity, null);
        container.addView(lane);
        activity.setContentView(container);
        GiftModel gift = new GiftModel();
        gift.id = 1;
        gift.name = "Rose";
        gift.ec = "Rose";
        UserModel mei = new UserModel();
        mei.id = 100003;
        mei.nick = "Mei";
        // The receiver is an empty UserModel; only the sender and the gift carry values.
        lane.showOnce(gift, new NomGiftResourceModel(), mei, new UserModel());
        // Robolectric's main looper is paused, so the slide-in runs only as this advances the
        // clock by 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(lane.isShowing());
        // This is 5.5 s of looper time in all, by which the lane must have faded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(lane.isShowing());
    }
}
