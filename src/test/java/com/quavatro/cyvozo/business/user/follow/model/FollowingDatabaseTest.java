/*
 * Exercises FollowingDatabase on the Robolectric application's storage, with ContextUtils
 * initialised first so the database can reach a context. The table is cleared before and after
 * each test, so counts start at zero. The test inserts a batch that repeats one id, then checks
 * the count, existence, substring search and deletion.
 */
package com.quavatro.cyvozo.business.user.follow.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The local followings table: a batch stores each user once, and the search matches id, nick or
 * good id, newest id first.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowingDatabaseTest {

    private FollowingDatabase database;

    @Before
    public void setUp() {
        ContextUtils.init(RuntimeEnvironment.getApplication());
        database = new FollowingDatabase();
        database.clear();
    }

    @After
    public void tearDown() {
        database.clear();
    }

    @Test
    public void storesFollowingsOnceAndSearchesThem() {
        List<UserFollowingOrFanModel> batch = new ArrayList<>();
        batch.add(following(101, "alice", "888"));
        batch.add(following(102, "bob", null));
        batch.add(following(103, "malik", null));
        // This is a second row with id 101. A count of 3, and the nick "alice" read back later,
        // show that the first row stored for an id is the one kept.
        batch.add(following(101, "alice again", null));
        assertTrue(database.insertAll(batch));

        assertEquals(3, database.count());
        assertTrue(database.exists(102));

        // "li" matches "alice" and "malik" but not "bob". Getting 103 before 101 shows the results
        // come back in descending id order. The arguments are offset 0 and limit 10.
        List<UserFollowingOrFanModel> found = database.query("li", 0, 10);
        assertEquals(2, found.size());
        assertEquals(103, found.get(0).user.id);
        assertEquals("alice", found.get(1).user.nick);
        // The helper builds every row with relation "fan", yet the row reads back as "following",
        // so the database sets that value itself.
        assertEquals("following", found.get(1).relation);

        // "888" appears only as the good id of user 101, so this checks that good id is searched
        // alongside nick.
        assertEquals(1, database.query("888", 0, 10).size());

        assertTrue(database.deleteById(102));
        assertFalse(database.exists(102));
        // A second delete of the same id returns false because no row is left to remove.
        assertFalse(database.deleteById(102));
    }

    private static UserFollowingOrFanModel following(int id, String nick, String goodId) {
        UserFollowingOrFanModel model = new UserFollowingOrFanModel();
        model.user = new UserModel();
        model.user.id = id;
        model.user.nick = nick;
        model.user.good_id = goodId;
        model.relation = "fan";
        return model;
    }
}
