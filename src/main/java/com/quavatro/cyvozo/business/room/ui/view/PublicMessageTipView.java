package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quavatro.cyvozo.R;

/**
 * The "new messages" tip under the room chat while the user has scrolled up: shows how many
 * messages arrived below.
 */
public class PublicMessageTipView extends TextView {

    public PublicMessageTipView(Context context) {
        super(context);
    }

    public PublicMessageTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PublicMessageTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setUnreadCount(int count) {
        setText(getResources().getQuantityString(R.plurals.base3_room_chat_unread, count, count));
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
