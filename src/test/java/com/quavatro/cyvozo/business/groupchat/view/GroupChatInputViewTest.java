/*
 * Checks that GroupChatInputView's forbid countdown stops once the view is removed from the
 * screen. The RxJava computation scheduler is replaced by a TestScheduler, so a minute passes
 * instantly. The cancel-forbid callback must not fire after removal.
 */
package com.quavatro.cyvozo.business.groupchat.view;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import rx.android.plugins.RxAndroidPlugins;
import rx.android.schedulers.AndroidSchedulers;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class GroupChatInputViewTest {

    @After
    public void tearDown() {
        // Undoes the computation-scheduler hook and resets the RxAndroid plugins and schedulers so
        // no state leaks into later tests.
        RxJavaHooks.reset();
        RxAndroidPlugins.getInstance().reset();
        AndroidSchedulers.reset();
    }

    @Test
    public void aForbidCountdownStopsWhenTheViewLeavesTheScreen() {
        // Work scheduled on the computation scheduler runs only when triggerActions or
        // advanceTimeBy moves this virtual clock.
        TestScheduler clock = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout screen = new FrameLayout(activity);
        activity.setContentView(screen);
        GroupChatInputView input = new GroupChatInputView(activity);
        // The view is attached to a shown activity, so removing it later actually detaches it.
        screen.addView(input);
        boolean[] unlocked = {false};
        input.setCancelForbidCallback(() -> {
            unlocked[0] = true;
            return Unit.INSTANCE;
        });

        // triggerActions runs the work due at time zero, which starts the countdown; idling the
        // main looper then delivers anything it posted.
        input.startForbid(1);
        clock.triggerActions();
        shadowOf(Looper.getMainLooper()).idle();
        screen.removeView(input);
        // The clock jumps a full minute after removal; a countdown still running would fire the
        // callback here.
        clock.advanceTimeBy(1, TimeUnit.MINUTES);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse("the countdown of a removed view still ran", unlocked[0]);
    }
}
