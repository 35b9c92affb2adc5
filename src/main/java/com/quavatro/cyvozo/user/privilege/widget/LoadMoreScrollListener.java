/*
 * Calls the subclass's onLoadMore once a downward scroll comes to rest with the last item of the
 * list fully visible.
 */
package com.quavatro.cyvozo.user.privilege.widget;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Holds only the sign of the most recent onScrolled delta; a later upward or zero scroll
     * clears it.
     */
    private boolean scrolledDown = false;

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // The cast requires a LinearLayoutManager or a subclass such as GridLayoutManager.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
            if (scrolledDown) {
                onLoadMore();
            }
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // dy > 0 确定是往下滚
        scrolledDown = dy > 0;
    }

    public abstract void onLoadMore();

}
