/*
 * Checks VipRoomViewModel.RoomOwnerComparator with UserManager's user set to id 7 before each test
 * and logged out afterwards. Four rooms, with creator ids 3, 7, 5 and no creator, are sorted with
 * List.sort, and only the room whose creator is 7 moves to the front.
 */
package com.quavatro.cyvozo.business.user.room.vm;

import static org.junit.Assert.assertEquals;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.user.room.data.LiveCreator;
import com.quavatro.cyvozo.business.user.room.data.LiveItem;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** "My rooms" lists the signed-in user's own rooms first and keeps the others in server order. */
@RunWith(RobolectricTestRunner.class)
public class RoomOwnerComparatorTest {

    @Before
    public void setUp() {
        ContextUtils.init(RuntimeEnvironment.getApplication());
        UserModel me = new UserModel();
        me.id = 7;
        // The comparator compares creators against this signed-in user, so the user must be set
        // before sorting.
        UserManager.getInstance().setUser(me);
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
    }

    @Test
    public void ownRoomsComeFirstInAStableOrder() {
        List<LiveItem> rooms = new ArrayList<>(Arrays.asList(
                room("a", 3), room("own", 7), room("b", 5), room("nobody", -1)));

        // List.sort is stable, so rooms the comparator ranks equal keep their input order; that is
        // how a, b and nobody stay in server order behind own.
        rooms.sort(new VipRoomViewModel.RoomOwnerComparator());

        assertEquals("own", rooms.get(0).getLiveId());
        assertEquals("a", rooms.get(1).getLiveId());
        assertEquals("b", rooms.get(2).getLiveId());
        assertEquals("nobody", rooms.get(3).getLiveId());
    }

    private static LiveItem room(String id, int creatorId) {
        // A negative id stands for a room without a creator, which checks that a null creator is
        // ranked as not owned and sorts without failing.
        LiveCreator creator = creatorId < 0 ? null : new LiveCreator(creatorId, "", null);
        return new LiveItem(id, 0, id, creator, 0, 0, 0);
    }
}
