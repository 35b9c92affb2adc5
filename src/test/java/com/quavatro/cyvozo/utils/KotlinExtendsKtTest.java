/*
 * Checks the coroutine scope that getViewLifecycleScope gives a view hosted in a plain Activity.
 * Work launched while the view is attached is cancelled when it is detached. After reattaching, a
 * scope fetched again runs new work. Kotlin's launch is called from Java, with the suspend block
 * written as a lambda taking scope and continuation.
 */
package com.quavatro.cyvozo.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.DelayKt;
import kotlinx.coroutines.Job;

/**
 * The coroutine scope of a view whose context is no lifecycle owner (a plain activity here).
 */
@RunWith(RobolectricTestRunner.class)
public class KotlinExtendsKtTest {

    @Test
    public void workAViewStartedStopsWhenTheViewIsDetachedAndStartsAgainOnceReattached() {
        // setup drives the activity to resumed, so the view is attached and its scope is active
        // when work starts.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        View view = new View(activity);
        root.addView(view);

        // A 60 s delay keeps the job suspended, because nothing advances the clock, so it is still
        // active at the next assertion.
        Job work = BuildersKt.launch(KotlinExtendsKt.getViewLifecycleScope(view), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, (scope, continuation) -> DelayKt.delay(60_000, continuation));
        assertTrue(work.isActive());
        root.removeView(view);
        // removeView detaches the view synchronously, so the cancellation can be observed at once.
        assertTrue(work.isCancelled());

        root.addView(view);
        // The scope is fetched again after reattaching, and work launched in it must be active and
        // not cancelled.
        Job again = BuildersKt.launch(KotlinExtendsKt.getViewLifecycleScope(view), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, (scope, continuation) -> DelayKt.delay(60_000, continuation));
        assertTrue(again.isActive());
        assertFalse(again.isCancelled());
    }
}
