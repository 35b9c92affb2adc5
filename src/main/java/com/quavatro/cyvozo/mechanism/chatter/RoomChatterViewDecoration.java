/*
 * Puts a gap of topOffset pixels above every item in a RecyclerView and leaves the other three
 * offsets as they are.
 */
package com.quavatro.cyvozo.mechanism.chatter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RoomChatterViewDecoration extends RecyclerView.ItemDecoration {

    private int topOffset;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = topOffset;
    }
}
