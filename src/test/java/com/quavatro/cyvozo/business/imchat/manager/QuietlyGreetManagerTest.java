package com.quavatro.cyvozo.business.imchat.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galleza.common.network.domain.ShadowMMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Fast chat (quick greeting) send limit: three sends per peer, then 30 seconds of rest. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class QuietlyGreetManagerTest {

    @Before
    @After
    public void clearStore() {
        ShadowMMKV.reset();
    }

    @Test
    public void fourthQuickSendToSamePeerIsRefused() {
        assertTrue(QuietlyGreetManager.canSendFastChat(1001));
        assertTrue(QuietlyGreetManager.canSendFastChat(1001));
        assertTrue(QuietlyGreetManager.canSendFastChat(1001));
        assertFalse(QuietlyGreetManager.canSendFastChat(1001));
        // Another peer has its own count.
        assertTrue(QuietlyGreetManager.canSendFastChat(2002));
    }
}
