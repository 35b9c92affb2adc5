/*
 * Runs WXEntryActivity against the server StandIn starts, with user 100001 logged in. A successful
 * share response must be announced as event 50000 with status 1, and a mini-program link naming an
 * audio room must start AudioRoomActivity. setUp starts the server, loads Fresco, logs in and
 * registers the app's routes in that order, and tearDown shuts Fresco and the server down again.
 */
package com.wellara.chorus.wxapi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.quavatro.cyvozo.business.audio.audience.ui.AudioRoomActivity;
import com.quavatro.cyvozo.business.router.RouterRegistry;
import com.quavatro.cyvozo.mechanism.event.EventManager;
import com.quavatro.cyvozo.start.StandIn;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.Server;

/** What WeChat hands back to WXEntryActivity: a share's result, and a mini-program's link into the app. */
@RunWith(RobolectricTestRunner.class)
public class WeChatCallbacksJobTest {
    private Server server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        SoLoader.setInTestMode();
        Fresco.initialize(RuntimeEnvironment.getApplication());
        StandIn.login(server, 100001);
        // Without the registered routes, the link in the second half has no screen to resolve to.
        new RouterRegistry().onAppCreate(RuntimeEnvironment.getApplication()); // the app's routes, as its components register them
    }

    @After
    public void tearDown() {
        Fresco.shutDown();
        StandIn.stop();
    }

    @Test
    public void shareResultIsAnnouncedAndAMiniProgramLinkOpensItsRoom() throws Exception {
        List<Integer> shares = new ArrayList<>();
        // The listener keeps only the status argument, which is what the share assertion looks at.
        EventManager.getInstance().register(50000, (what, status, arg2, obj) -> shares.add(status));
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = 0;
        entry.onResp(shared);
        // StandIn.until polls rather than checking once, as the announcement may arrive after
        // onResp returns; errCode 0 is expected to give status 1.
        assertTrue("share announced", StandIn.until(() -> shares.contains(1)));

        ShowMessageFromWX.Req fromMiniProgram = new ShowMessageFromWX.Req();
        fromMiniProgram.message = new WXMediaMessage();
        fromMiniProgram.message.messageExt = "blive://?pname=audioroom&audioliveid=1700002";
        entry.onReq(fromMiniProgram);
        assertTrue(StandIn.until(() -> {
            // The application's shadow is checked, not the entry activity's, and intents without a
            // component are skipped while polling.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(AudioRoomActivity.class.getName());
        }));
    }
}
