/*
 * Adds the given spacing in pixels to the left of every item, the first included, and no offset on
 * other sides; it sets the gap between share labels.
 */
package com.quavatro.cyvozo.business.audio.share;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ShareLabelDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public ShareLabelDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;
    }
}
