package com.quavatro.cyvozo.business.user.account.constant;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

/** The profile edit picker opens on the user's stored value, else on the item's default. */
public class ItemKeyTest {

    @Test
    public void picksTheStoredValueThenTheDefaultThenNothing() {
        ArrayList<String> heights = ItemKey.HEIGHT.getOptions();
        assertEquals("172cm", heights.get(ItemKey.HEIGHT.getSelectedIndex(heights, "172cm")));
        assertEquals("165cm", heights.get(ItemKey.HEIGHT.getSelectedIndex(heights, null)));
        assertEquals("165cm", heights.get(ItemKey.HEIGHT.getSelectedIndex(heights, "300cm")));
        // A key without a default finds nothing for an unknown value.
        assertEquals(-1, ItemKey.NICK.getSelectedIndex(heights, "Mia"));
    }
}
