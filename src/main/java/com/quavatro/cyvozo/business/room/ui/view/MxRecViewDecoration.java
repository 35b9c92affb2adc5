/*
 * Gives every RecyclerView item the same left inset, in pixels as passed to the constructor, and
 * leaves the other sides untouched.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表项左侧间距
 */
public class MxRecViewDecoration extends RecyclerView.ItemDecoration {
    private int leftOffset;

    public MxRecViewDecoration(int leftOffset) {
        this.leftOffset = leftOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = leftOffset;
    }
}
