/*
 * Registers the app's routes with RouterRegistry, then calls HonorCardUrlHandler.handleUrl with a
 * URL, a number and a source string. It checks what each call returns and which activity it
 * starts. One test covers calls that must return HonorCardInfoDialog or null without starting
 * anything. The other covers a call that must return null yet start InKeWebActivity with the page
 * URL plus an isLogin flag.
 */
package com.galleza.honor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quavatro.cyvozo.business.router.RouterRegistry;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.plugins.RxJavaHooks;

/**
 * Tapping an honor card's link: info cards open the card dialog, a campaign card seen on someone's profile opens its
 * page in the app's web screen, other cards do nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class HonorCardUrlHandlerTest {
    /**
     * A new Activity per test, so getNextStartedActivity only sees activities started in that
     * test.
     */
    private Activity activity;

    @Before
    public void setUp() {
        new RouterRegistry().onAppCreate(RuntimeEnvironment.getApplication()); // the app's routes, as at start
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Undoes any global RxJava 1 hook set during the test so it cannot affect later tests.
        RxJavaHooks.reset();
    }

    @Test
    public void infoCardsGetTheDialogOthersNothing() {
        // Number 2 with "room" and number 3 with "others" both return the dialog.
        assertTrue(HonorCardUrlHandler.INSTANCE.handleUrl(activity, "https://example.org/card", 2, "room") instanceof HonorCardInfoDialog);
        assertTrue(HonorCardUrlHandler.INSTANCE.handleUrl(activity, "https://example.org/card", 3, "others") instanceof HonorCardInfoDialog);
        // Number 1 returns null even with a URL present.
        assertNull(HonorCardUrlHandler.INSTANCE.handleUrl(activity, "https://example.org/card", 1, "room"));
        // An empty URL returns null even with number 2, which gives a dialog when a URL is set.
        assertNull(HonorCardUrlHandler.INSTANCE.handleUrl(activity, "", 2, "room"));
        // None of the four calls above may start an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void campaignCardOnAProfileOpensItsPage() {
        String page = "https://example.org/campaign?id=5&tab=2";
        // Number 4 with "others" returns no dialog; the effect is the activity it starts.
        assertNull(HonorCardUrlHandler.INSTANCE.handleUrl(activity, page, 4, "others"));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(InKeWebActivity.class.getName(), web.getComponent().getClassName());
        // The started intent carries a WebKitParam under the WEBKIT_PARAMS extra.
        String url = ((WebKitParam) web.getSerializableExtra("WEBKIT_PARAMS")).getUrl();
        // The page already has a query, so the flag must follow with "&" and leave id=5&tab=2
        // intact.
        assertTrue(url, url.startsWith(page + "&isLogin=0")); // the whole page address, then the guest flag
    }
}
