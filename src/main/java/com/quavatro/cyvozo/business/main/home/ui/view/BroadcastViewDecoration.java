/*
 * Adds vertical spacing above RecyclerView items: the first item gets half the spacing above it
 * and every later item gets the full amount, so a spacing of 10 gives 5, then 10, 10.
 */
package com.quavatro.cyvozo.business.main.home.ui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BroadcastViewDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public BroadcastViewDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        // A view with no adapter position (NO_POSITION, -1) matches neither branch, so its offsets
        // stay as passed in.
        if (pos > 0) {
            outRect.top = spacing;
        } else if (pos == 0) {
            outRect.top = spacing / 2;
        }
    }
}
