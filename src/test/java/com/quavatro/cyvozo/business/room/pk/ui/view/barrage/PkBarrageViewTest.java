/*
 * Checks that PkBarrageView keeps showing barrages after being removed from its parent and
 * re-added more times than it holds barrages at once. RxJava's computation scheduler is replaced
 * by a TestScheduler, so the view's timer moves only when the test advances it. After each advance
 * the main looper is idled so that posted UI work runs. Rx hooks are reset both before and after
 * each test.
 */
package com.quavatro.cyvozo.business.room.pk.ui.view.barrage;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.pk.model.msg.PkBarrageInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import rx.android.plugins.RxAndroidPlugins;
import rx.android.schedulers.AndroidSchedulers;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class PkBarrageViewTest {
    /**
     * Virtual clock returned for every computation scheduler request; time passes only through
     * advanceTimeBy.
     */
    private final TestScheduler timer = new TestScheduler();

    @Before
    public void setUp() {
        // Resetting before installing the hook ensures that hooks left by another test are not
        // still in force.
        resetRx();
        RxJavaHooks.setOnComputationScheduler(scheduler -> timer);
    }

    @After
    public void tearDown() {
        // Resetting again keeps the TestScheduler from reaching later tests.
        resetRx();
    }

    private static void resetRx() {
        RxJavaHooks.reset();
        RxAndroidPlugins.getInstance().reset();
        AndroidSchedulers.reset();
    }

    @Test
    public void aBarrageViewTakenOffAndPutBackManyTimesStillShowsBarrages() throws Exception {
        // A set-up activity gives the view a window to attach to and detach from.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        PkBarrageView view = new PkBarrageView(activity);
        parent.addView(view);

        // At speed 1 the view holds four barrages at once; it comes back more often than that.
        for (int i = 0; i < 6; i++) {
            // Each round adds one new barrage and requires it to be shown before the view is
            // detached and reattached.
            view.addBarrage(barrage("visit " + i));
            assertTrue("visit " + i, runsUntilShown(view, "visit " + i));
            parent.removeView(view);
            parent.addView(view);
        }
    }

    private static PkBarrageInfo barrage(String content) {
        PkBarrageInfo info = new PkBarrageInfo();
        // Only the content is checked below; uid and nick just fill the model.
        info.setUid(-7);
        info.setNick("Ann");
        info.setContent(content);
        info.setSpeed(1);
        return info;
    }

    /** Lets the 300 ms timer run (up to 3 s, as barrages keep a gap) until a barrage view carries the content. */
    private boolean runsUntilShown(PkBarrageView view, String content) throws InterruptedException {
        // Wall-clock bound: the loop stops after 3 real seconds even though virtual time advances
        // 300 ms on each pass.
        long end = System.currentTimeMillis() + 3_000;
        while (System.currentTimeMillis() < end) {
            timer.advanceTimeBy(300, TimeUnit.MILLISECONDS);
            ShadowLooper.idleMainLooper();
            for (int i = 0; i < view.getChildCount(); i++) {
                TextView text = view.getChildAt(i).findViewById(R.id.content);
                // Matched by suffix because the shown text has a prefix before ": " and the
                // content.
                if (text.getText().toString().endsWith(": " + content)) {
                    return true;
                }
            }
            // A short real pause between passes keeps the loop from spinning.
            Thread.sleep(20);
        }
        return false;
    }
}
