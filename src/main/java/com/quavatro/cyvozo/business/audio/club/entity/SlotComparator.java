package com.quavatro.cyvozo.business.audio.club.entity;

import java.util.Comparator;

public class SlotComparator implements Comparator<LiveLinkModel> {
    public static boolean enabled = true;

    @Override
    public int compare(LiveLinkModel a, LiveLinkModel b) {
        return compareSlot(a, b);
    }

    /**
     * Models sort by ascending slot. A null model or a slot of 0 sorts after all others and compares
     * equal to each other, so with a stable sort such entries keep their relative position.
     */
    public int compareSlot(LiveLinkModel a, LiveLinkModel b) {
        boolean aEmpty = a == null || a.slot == 0;
        boolean bEmpty = b == null || b.slot == 0;
        if (aEmpty || bEmpty) {
            return Boolean.compare(aEmpty, bEmpty);
        }

        if (a.slot > b.slot) {
            return 1;
        }

        if (a.slot == b.slot) {
            return 0;
        }

        return -1;
    }
}
