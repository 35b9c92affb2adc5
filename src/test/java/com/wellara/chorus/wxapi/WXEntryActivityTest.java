/*
 * Feeds WXEntryActivity a ShowMessageFromWX request carrying a link in messageExt and checks that
 * it starts MainActivity with the push_to_hall extra set to 8. It then checks that a request with
 * no message starts nothing.
 */
package com.wellara.chorus.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rx.plugins.RxJavaHooks;

/**
 * WeChat hands the app a mini program's "open the app" request: the link it carries opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @After
    public void tearDown() {
        // RxJava hooks are static, so any set while the activity ran are cleared before the next
        // test.
        RxJavaHooks.reset();
    }

    @Test
    public void miniProgramLinkOpensItsScreen() {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage();
        req.message.messageExt = "blive://pname=hallnew";
        activity.onReq(req);

        // getNextStartedActivity removes the intent it returns, so the later assertNull sees only
        // what the second request started.
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(8, main.getIntExtra("push_to_hall", -1));

        // A request without a message opens nothing.
        activity.onReq(new ShowMessageFromWX.Req());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
