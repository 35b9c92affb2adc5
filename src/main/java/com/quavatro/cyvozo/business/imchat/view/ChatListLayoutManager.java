/*
 * A linear layout manager for the chat list. Its adjacent-prefetch step catches any
 * IllegalArgumentException from the parent implementation and logs the message instead of letting
 * it escape, and both constructors only pass their arguments to SafeLinearLayoutManager.
 */
package com.quavatro.cyvozo.business.imchat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;

public class ChatListLayoutManager extends SafeLinearLayoutManager {
    public ChatListLayoutManager(Context context) {
        super(context);
    }

    public ChatListLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, RecyclerView.LayoutManager.LayoutPrefetchRegistry layoutPrefetchRegistry) {
        // If the parent pass fails, this scroll step registers no further prefetch positions. The
        // failure is logged under the IMChatListView tag.
        try {
            super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
        } catch (IllegalArgumentException e) {
            Log.e("IMChatListView", e.getMessage());
        }
    }
}
