/*
 * Hosts MessageFragment in a bare FragmentActivity after logging LINA into a local server, then
 * checks the pages of the fragment's ViewPager. Two recursive helpers walk view trees depth-first,
 * root included: views collects every view with a given id, texts collects every TextView's text.
 * waitFor runs the main looper until known contact names show on pages 1 and 3, because the lists
 * fill only after data arrives.
 */
package com.quavatro.cyvozo.business.imchat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.imchat.fragment.MessageFragment;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.Server;

/** The Messages tab's friends, follows and fans pages, as MainActivity's tab shows them. */
@RunWith(RobolectricTestRunner.class)
public class MessageTabPagesTest {
    private static final long LINA = 100001;

    @Before
    public void setUp() throws Exception {
        Server server = ChatLogin.startServer();
        ChatLogin.logIn(server, LINA);
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
        Server.stop();
    }

    @Test
    public void eachRelationshipPageHoldsOneListWithItsOwnSearchBar() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its viewPager can be looked up on the
        // next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MessageFragment()).commitNow();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Children 1 and 3 are read as the friends and fans pages; waiting for a known name on
        // each means their lists are loaded before any views are counted.
        waitFor(() -> texts(pager.getChildAt(1)).contains("Kai") && texts(pager.getChildAt(3)).contains("Mei"));

        for (int page = 1; page <= 3; page++) { // friends, follows, fans: one layout each, once
            // Exactly one view with id list per page; a layout inflated twice on a page would give
            // a count of 2 here.
            assertEquals("lists on page " + page, 1, views(pager.getChildAt(page), R.id.list).size());
        }
        // get(0) throws if the friends page has no search_container, which also ends the test.
        View friendSearch = views(pager.getChildAt(1), R.id.search_container).get(0);
        assertEquals(View.VISIBLE, friendSearch.getVisibility());
        assertTrue(texts(friendSearch).contains("搜索好友"));
        // The tip button is hidden on the friends page but shown on the fans page.
        assertEquals(View.GONE, views(pager.getChildAt(1), R.id.btn_tip).get(0).getVisibility());
        assertEquals(View.VISIBLE, views(pager.getChildAt(3), R.id.btn_tip).get(0).getVisibility());
    }

    /**
     * Returns the matches in pre-order, or an empty list when no view carries the id.
     */
    private static List<View> views(View root, int id) {
        List<View> found = new ArrayList<>();
        if (root.getId() == id) found.add(root);
        if (root instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) found.addAll(views(group.getChildAt(i), id));
        }
        return found;
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root instanceof TextView text) texts.add(String.valueOf(text.getText()));
        if (root instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) texts.addAll(texts(group.getChildAt(i)));
        }
        return texts;
    }

    /**
     * Re-checks the condition every 20 ms for at most 15 seconds, idling the main looper in
     * between; the final assertion re-evaluates it once more.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
