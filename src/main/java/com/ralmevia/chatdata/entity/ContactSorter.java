package com.ralmevia.chatdata.entity;

import java.util.Comparator;

/**
 * Display order of the contact list, the same as ChatDBManager.loadAllContacts: top weight, then
 * sort key, then update time, each descending.
 */
public class ContactSorter implements Comparator<IChatContact> {
    @Override
    public int compare(IChatContact o1, IChatContact o2) {
        int c = Integer.compare(o2.getTop_weight(), o1.getTop_weight());
        if (c != 0) {
            return c;
        }
        c = Long.compare(o2.getSort_key(), o1.getSort_key());
        if (c != 0) {
            return c;
        }
        return Long.compare(o2.getUpdate_time(), o1.getUpdate_time());
    }
}
