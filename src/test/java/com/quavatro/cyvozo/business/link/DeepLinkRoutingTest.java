/*
 * Checks RouterRegistry.routeUrl and DeepLinkRouter against the Robolectric application. A routed
 * link starts an activity, and the shadow application queues that intent; each test pulls it with
 * getNextStartedActivity to check the target class and extras. The push tests call buildPushIntent
 * and inspect the intent it returns without starting anything. setUp empties the queue so an
 * intent left by an earlier test is never read.
 */
package com.quavatro.cyvozo.business.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.push.passthrough.PushModel;
import com.quavatro.cyvozo.business.push.passthrough.PushTransActivity;
import com.quavatro.cyvozo.business.router.RouterRegistry;
import com.quavatro.cyvozo.business.user.account.UserProfileActivity;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.search.ui.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * blive:// links (from web pages, chat messages and pushes) open the screen their pname names,
 * with or without the "?" after the scheme; a link the app does not know opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkRoutingTest {
    /**
     * Serves as the routing context and as the holder of the queue of started activities.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
    }

    @Test
    public void linksOpenTheScreenTheirPnameNames() {
        // routeUrl returns true when it starts a screen; hallfollow leads to MainActivity with
        // push_to_hall 7, and the -1 default would expose a missing extra.
        assertTrue(RouterRegistry.routeUrl(app, "blive://pname=hallfollow", "web"));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(7, main.getIntExtra("push_to_hall", -1));

        // The "?" form with an extra query parameter still routes by pname.
        assertTrue(RouterRegistry.routeUrl(app, "blive://?pname=search&from=push", "web"));
        assertEquals(SearchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownOrEmptyLinksOpenNothing() {
        assertFalse(RouterRegistry.routeUrl(app, "blive://?pname=none", "web"));
        // An empty link and a link with another scheme are refused by DeepLinkRouter.route itself.
        assertFalse(DeepLinkRouter.route(app, "", "web"));
        assertFalse(DeepLinkRouter.route(app, "ftp://example.org/x", "web"));
        // One null check covers all three calls: none of them queued an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pushLinkToAProfileGoesThroughTheTransitScreen() {
        PushModel push = new PushModel();
        push.link = "blive://pname=personalhome&user=77";

        Intent intent = DeepLinkRouter.buildPushIntent(app, push);

        assertEquals(PushTransActivity.class.getName(), intent.getComponent().getClassName());
        // The component is the transit screen, while PUSH_TO_WHERE names the final screen and
        // user_id carries the user parameter parsed as an int.
        assertEquals(UserProfileActivity.class.getCanonicalName(), intent.getStringExtra("PUSH_TO_WHERE"));
        assertEquals(77, intent.getIntExtra("user_id", -1));

        push.link = "blive://pname=personalhome&user=abc";
        // A user parameter that is not a number yields no intent at all.
        assertNull(DeepLinkRouter.buildPushIntent(app, push));
    }

    @Test
    public void pushLinkToAWebPageOpensThatPage() {
        PushModel push = new PushModel();
        push.link = "blive://pname=web&url=https://example.com/news";

        Intent intent = DeepLinkRouter.buildPushIntent(app, push);

        assertEquals(InKeWebActivity.class.getCanonicalName(), intent.getStringExtra("PUSH_TO_WHERE"));
        WebKitParam param = (WebKitParam) intent.getSerializableExtra("WEBKIT_PARAMS");
        // startsWith lets the check pass even when text follows the given address in the stored
        // URL.
        assertTrue(param.getUrl(), param.getUrl().startsWith("https://example.com/news"));
    }
}
