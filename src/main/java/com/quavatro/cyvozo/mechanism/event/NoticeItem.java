package com.quavatro.cyvozo.mechanism.event;

import com.quavatro.cyvozo.business.room.entity.RoomLiveNotice;

/**
 * A notice for the room's notice bar: order 1 is a system notice with title and text, order 2 a live
 * notice of another room.
 */
public class NoticeItem {
    public int order;
    public String title;
    public String subtitle;
    public RoomLiveNotice notice;

    public NoticeItem(int order, String title, String subtitle) {
        this.order = order;
        this.title = title;
        this.subtitle = subtitle;
    }

    public NoticeItem(int order, RoomLiveNotice notice) {
        this.order = order;
        this.notice = notice;
    }
}
