/*
 * Checks UriRouter with a handler registered under the pname "room". Four links are routed: only
 * blive links whose pname is registered reach a handler, and route reports whether one did. The
 * handler records each link's liveid and the source it read.
 */
package app.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A blive link goes to the handler registered for its pname, which reads the link's source. */
@RunWith(RobolectricTestRunner.class)
public class UriRouterTest {

    @Test
    public void routesBliveLinksByPname() {
        List<String> handled = new ArrayList<>();
        UriRouter.register("room", new UriHandler() {
            @Override
            public void handle(Context context, Uri uri, Object obj) {
                readUri(uri, obj);
                // source is what readUri set: "home_ad" from the route call, unless the link
                // carries from=push, which the expected "7/push" shows taking precedence.
                handled.add(uri.getQueryParameter("liveid") + "/" + source);
            }
        });
        Context context = RuntimeEnvironment.getApplication();

        assertTrue(UriRouter.route(context, "blive://?pname=room&liveid=42", "home_ad"));
        assertTrue(UriRouter.route(context, "blive://?pname=room&liveid=7&from=push", "home_ad"));
        // A link with another scheme is refused even though its pname is registered.
        assertFalse(UriRouter.route(context, "https://example.com/?pname=room&liveid=1", "home_ad"));
        // A blive link whose pname has no handler is refused too.
        assertFalse(UriRouter.route(context, "blive://?pname=other", "home_ad"));
        assertEquals("[42/home_ad, 7/push]", handled.toString());
    }
}
