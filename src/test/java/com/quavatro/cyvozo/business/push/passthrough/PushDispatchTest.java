/*
 * Checks the pass-through push path: PushDispatcher turns channel JSON into a PushModel, and
 * PushMessageDispatcher posts an event for its type on the default EventBus. A Recorder registered
 * on that bus collects every posted event, so each test asserts on what was posted and how many
 * times. setUp swaps Rx's IO scheduler for an immediate one so the work runs on the test thread,
 * and the main looper is idled for anything posted to the main thread. Rx hooks and the EventBus
 * registration are reset in tearDown, since both are static.
 */
package com.quavatro.cyvozo.business.push.passthrough;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.quavatro.cyvozo.business.imchat.model2.GroupHelperStatusChangeEvent;
import com.quavatro.cyvozo.business.push.handler.PushMessageDispatcher;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.android.plugins.RxAndroidPlugins;
import rx.android.schedulers.AndroidSchedulers;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Pass-through pushes: the JSON a push channel delivers becomes a PushModel that reaches the
 * handler of its type once (a repeated task id is dropped); each type goes to its own subscribers.
 */
@RunWith(RobolectricTestRunner.class)
public class PushDispatchTest {
    /**
     * Registered on the default bus in setUp and removed in tearDown.
     */
    private final Recorder subscriber = new Recorder();
    /**
     * The same list as the recorder's, so tests read the events directly.
     */
    private final List<Object> posted = subscriber.posted;

    /** EventBus calls only public methods of a public class. */
    public static class Recorder {
        final List<Object> posted = new ArrayList<>();

        /**
         * With Object as its parameter type, this receives every event posted to the bus.
         */
        public void onEvent(Object event) {
            posted.add(event);
        }
    }

    @Before
    public void setUp() {
        // Resets first, so hooks left by another test cannot change the scheduler swap below.
        resetRx();
        // Work scheduled on IO runs at once on the calling thread instead of a pool.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        EventBus.getDefault().register(subscriber);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(subscriber);
        resetRx();
    }

    @Test
    public void channelJsonReachesTheMessageHandlerOnceForATaskId() {
        // A fresh id on each run, so a record of an id already seen cannot drop the first
        // dispatch.
        String taskId = "task-" + System.nanoTime();
        String json = "{\"type\":\"msg\",\"taskid\":\"" + taskId + "\",\"sender\":9,\"abs\":\"\",\"title\":\"t\"}";

        // The second argument, "3", becomes the model's push_channel.
        PushDispatcher.dispatch(json, "3");
        // The same JSON and task id a second time; it must not produce a second event.
        PushDispatcher.dispatch(json, "3");
        // Runs whatever the dispatch posted to the main thread before the events are counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, posted.size());
        PushModel model = (PushModel) posted.get(0);
        assertEquals("msg", model.type);
        assertEquals("3", model.push_channel);
        assertEquals("K遇", model.title);
    }

    @Test
    public void eachTypeGoesToItsOwnSubscribersAndUnknownTypesAreIgnored() {
        PushModel helpers = new PushModel();
        helpers.type = "group_helpers";
        helpers.badge = 4;
        PushModel unknown = new PushModel();
        unknown.type = "nothing_known";

        PushMessageDispatcher.getInstance().handlePush(helpers);
        PushMessageDispatcher.getInstance().handlePush(unknown);
        // A null push must be ignored without an exception and with nothing posted.
        PushMessageDispatcher.getInstance().handlePush(null);

        // Only the group_helpers push posts an event; the unknown type and null post nothing.
        assertEquals(1, posted.size());
        assertTrue(posted.get(0) instanceof GroupHelperStatusChangeEvent);
        // The push's badge of 4 becomes the event's unread count.
        assertEquals(4, ((GroupHelperStatusChangeEvent) posted.get(0)).getUnRead());
    }

    @Test
    public void aPushWithLiveInfoGoesIntoAnIntent() {
        PushModel model = new PushModel();
        model.type = "link_new";
        model.live_info = new PushModel.LiveInfo();
        model.live_info.liveid = "77";
        Intent intent = new Intent().putExtra("PUSH_MODEL", model);

        // Writing the intent to a Parcel and reading it back checks that the model, with its
        // nested live info, survives being serialized.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The read must start from the beginning of what was written.
        parcel.setDataPosition(0);
        Intent read = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("77", ((PushModel) read.getSerializableExtra("PUSH_MODEL")).live_info.liveid);
    }

    /**
     * Clears the static Rx hooks, plugins and cached Android schedulers.
     */
    private static void resetRx() {
        RxJavaHooks.reset();
        RxAndroidPlugins.getInstance().reset();
        AndroidSchedulers.reset();
    }
}
