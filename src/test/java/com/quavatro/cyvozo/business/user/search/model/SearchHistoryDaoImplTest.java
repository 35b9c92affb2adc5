/*
 * Exercises SearchHistoryDaoImpl on the Robolectric application's storage, with the histories of
 * users 7 and 8 wiped before and after each test. One test fills user 7's history past its cap and
 * then repeats a keyword. The other test sends entries that lack a keyword or a user.
 */
package com.quavatro.cyvozo.business.user.search.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.user.search.entity.SearchHistoryModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The search page's history: per user, newest first, each keyword once (searching it again moves
 * it to the top), at most 20 entries.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryDaoImplTest {
    private final SearchHistoryDaoImpl dao = new SearchHistoryDaoImpl();

    @Before
    public void setUp() {
        ContextUtils.init(RuntimeEnvironment.getApplication());
        dao.deleteHistory(7);
        dao.deleteHistory(8);
    }

    @After
    public void tearDown() {
        dao.deleteHistory(7);
        dao.deleteHistory(8);
    }

    @Test
    public void keepsTheTwentyNewestKeywordsOnceEachNewestFirst() {
        // Saves k1 to k22 with times 1 to 22. The cap of 20 leaves k3 to k22, so re-saving k5
        // afterwards moves it rather than pushing a 21st entry in.
        for (int i = 1; i <= 22; i++) {
            assertTrue(dao.saveHistory(entry(7, "k" + i, i)));
        }
        // An entry for user 8, used to show that one user's history never mixes with another's.
        assertTrue(dao.saveHistory(entry(8, "other", 1)));
        // "k5" searched again moves to the top instead of appearing twice.
        assertTrue(dao.saveHistory(entry(7, "k5", 100)));

        // The limit of 50 is above the cap, so the size of 20 comes from the cap and not from the
        // limit.
        List<String> titles = titles(dao.queryHistory(7, 50));
        assertEquals(20, titles.size());
        assertEquals("k5", titles.get(0));
        // k22 has the highest time left after k5's new time of 100, so it comes second.
        assertEquals("k22", titles.get(1));
        assertEquals(1, titles.stream().filter("k5"::equals).count());
        assertFalse(titles.contains("k1"));
        assertEquals("[other]", titles(dao.queryHistory(8, 50)).toString());
    }

    @Test
    public void entriesWithoutKeywordOrUserAreNotStored() {
        // An empty keyword and a uid of 0 are both rejected with false, and the final query
        // confirms nothing was stored.
        assertFalse(dao.saveHistory(entry(7, "", 1)));
        assertFalse(dao.saveHistory(entry(0, "k", 1)));

        assertTrue(dao.queryHistory(7, 50).isEmpty());
    }

    private static SearchHistoryModel entry(int uid, String title, long time) {
        SearchHistoryModel model = new SearchHistoryModel();
        model.uid = uid;
        model.title = title;
        model.millisecond = time;
        // otherId is given the same value as the time.
        model.otherId = time;
        return model;
    }

    private static List<String> titles(List<SearchHistoryModel> rows) {
        List<String> titles = new ArrayList<>();
        for (SearchHistoryModel row : rows) {
            titles.add(row.title);
        }
        return titles;
    }
}
