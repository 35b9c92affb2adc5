package com.quavatro.cyvozo.business.imchat.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The conversation list as shown over a live room (contacts dialog, the room's slide panel and
 * discover dialog): not embedded, so it keeps its title bar and the rounded panel background.
 */
public class RoomIMChatListView extends IMChatListView {

    public RoomIMChatListView(Context context) {
        super(context);
    }

    public RoomIMChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
