package com.quavatro.cyvozo.common.widget;

import android.os.Bundle;

/**
 * What a page or view is opened with: its arguments and the few values the home and room pages pass along.
 */
public class ViewParam {
    /** Arguments of the page (intent extras or fragment arguments). */
    public Bundle extras;
    /** The object the page shows, e.g. a live or user model. */
    public Object data;
    public String type;
    public String title;
    /** Position or id, e.g. the tag id of a home tab. */
    public int index;
    public String soucreFrom;
    public boolean newStrategy;
    public boolean shift;
    /** Kind of private chat a page opens with (1 = chat, 2 = greeting). */
    public int peerType;
}
