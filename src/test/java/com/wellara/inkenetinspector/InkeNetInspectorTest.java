/*
 * Checks that quitting InkeNetInspector while a ping is still running releases the native instance
 * only after that ping returns. SlowPing takes the place of the native methods. Its ping signals
 * pingStarted and then blocks on pingMayEnd, and its release records whether a ping was running at
 * that moment. The test starts pingAll, waits for the ping, calls quit, lets the ping end and
 * waits for the release.
 */
package com.wellara.inkenetinspector;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The Java side of the native inspector, with its native part stood in by SlowPing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InkeNetInspectorTest.SlowPing.class, instrumentedPackages = "com.wellara.inkenetinspector")
@DoNotInstrument
public class InkeNetInspectorTest {
    static final CountDownLatch pingStarted = new CountDownLatch(1);
    static final CountDownLatch pingMayEnd = new CountDownLatch(1);
    static final CountDownLatch released = new CountDownLatch(1);
    /**
     * These are volatile because the ping and release may run on threads other than the test's,
     * which reads these flags.
     */
    static volatile boolean pinging;
    static volatile boolean releasedWhilePinging;

    /** A native part whose ping runs until the test lets it end, deaf to interrupts as native code is. */
    @Implements(InkeNetInspector.class)
    @DoNotInstrument
    public static class SlowPing {
        @Implementation
        protected long createNativeInstance() {
            return 2000000L;
        }

        @Implementation
        protected InkeNetInspector.InkeInspectorCode ping(long instance, String host, int pingCount, int timeout) {
            pinging = true;
            pingStarted.countDown();
            // await returns normally only when the count reaches zero, so an interrupt just loops
            // back to wait again.
            while (pingMayEnd.getCount() > 0) {
                try {
                    pingMayEnd.await();
                } catch (InterruptedException ignored) {
                }
            }
            pinging = false;
            return InkeNetInspector.InkeInspectorCode.OK;
        }

        @Implementation
        protected void releaseNativeInstance(long instance) {
            releasedWhilePinging = pinging;
            released.countDown();
        }

        @Implementation
        protected String quitWithResult(long instance) {
            return "";
        }
    }

    @Test
    public void quitDuringAPingReleasesTheNativeHandleOnlyAfterThePing() throws Exception {
        InkeNetInspector inspector = new InkeNetInspector();
        // pingAll must return while the ping is blocked; if it ran the ping on this thread, the
        // test would wait on pingMayEnd forever.
        inspector.pingAll(new ArrayList<>(Collections.singletonList("127.0.0.1")), 4, 1000);
        assertTrue(pingStarted.await(10, TimeUnit.SECONDS));

        inspector.quit();
        // The ping is let go only after quit has returned, so a release made by quit itself would
        // see pinging still true.
        pingMayEnd.countDown();

        assertTrue(released.await(10, TimeUnit.SECONDS));
        assertFalse("released while the ping ran", releasedWhilePinging);
    }
}
