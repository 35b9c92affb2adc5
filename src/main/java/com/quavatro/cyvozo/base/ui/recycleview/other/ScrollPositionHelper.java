/*
 * Finds which adapter positions of a RecyclerView are visible. create captures the layout manager
 * once, and each query branches on its type. A LinearLayoutManager answers directly. A
 * StaggeredGridLayoutManager reports one position per span, which is folded into the largest or
 * the smallest. Any other manager, or none, gives NO_POSITION.
 */
package com.quavatro.cyvozo.base.ui.recycleview.other;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Visible positions of a RecyclerView, whatever its layout manager (grids are linear managers).
 */
public class ScrollPositionHelper {
    private final RecyclerView.LayoutManager layoutManager;

    private ScrollPositionHelper(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public static ScrollPositionHelper create(RecyclerView recyclerView) {
        // A layout manager set on the RecyclerView later is not seen. If it is null here, neither
        // instanceof test matches and every query returns NO_POSITION.
        return new ScrollPositionHelper(recyclerView.getLayoutManager());
    }

    /** The last visible adapter position, or RecyclerView.NO_POSITION. */
    public int getLastVisiblePosition() {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Passing null lets the manager allocate one entry per span. For example, spans
            // reporting 7, 9 and -1 give 9, since NO_POSITION (-1) is the starting maximum.
            int[] last = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            int max = RecyclerView.NO_POSITION;
            for (int p : last) {
                max = Math.max(max, p);
            }
            return max;
        }
        return RecyclerView.NO_POSITION;
    }

    /** The first visible adapter position, or RecyclerView.NO_POSITION. */
    public int getFirstVisiblePosition() {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] first = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            // Spans with nothing visible report a negative value and are skipped, so 3, -1, 4
            // gives 3. If every span is negative, min stays MAX_VALUE and NO_POSITION is returned.
            int min = Integer.MAX_VALUE;
            for (int p : first) {
                if (p >= 0) {
                    min = Math.min(min, p);
                }
            }
            return min == Integer.MAX_VALUE ? RecyclerView.NO_POSITION : min;
        }
        return RecyclerView.NO_POSITION;
    }
}
