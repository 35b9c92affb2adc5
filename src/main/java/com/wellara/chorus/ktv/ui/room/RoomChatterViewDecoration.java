/*
 * Adds a fixed top offset, in pixels, above each row of the RecyclerView it is attached to.
 */
package com.wellara.chorus.ktv.ui.room;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class RoomChatterViewDecoration extends RecyclerView.ItemDecoration {

    /**
     * 上 宽度
     */
    private int spacing;

    public RoomChatterViewDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = this.spacing;
    }
}
