/*
 * Checks two ABTestCondition implementations against sets of server-assigned log ids. The
 * room-slip condition matches a set of 1001 and 1002, while the tag condition matches only once
 * 1004 is added. Both return false, rather than throwing, on an empty set or null.
 */
package com.quavatro.cyvozo.mechanism.abtest.rule;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/** A/B experiments switch features on by the log ids the server assigned to the user. */
public class ABTestConditionTest {

    @Test
    public void roomSlipAndTagExperimentsMatchOnlyTheirOwnLogIds() {
        ABTestCondition roomSlip = new RoomSlipCondition();
        ABTestCondition tag = new ContainsTagCondition();

        HashSet<String> ids = new HashSet<>(Arrays.asList("1001", "1002"));
        assertTrue(roomSlip.matches(ids));
        assertFalse(tag.matches(ids));

        ids.add("1004");
        assertTrue(tag.matches(ids));

        assertFalse(roomSlip.matches(Collections.<String>emptySet()));
        assertFalse(roomSlip.matches(null));
        assertFalse(tag.matches(null));
    }
}
