/*
 * Adds horizontal gaps between RecyclerView items: with spacing 8, two items lay out as 8, item,
 * 8, item, 8, so the row starts and ends with a gap and neighbours share one.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MyConvertViewDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public MyConvertViewDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //第一个格子左右都留间距，其余格子只在右边留间距
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.set(spacing, 0, spacing, 0);
        } else {
            outRect.set(0, 0, spacing, 0);
        }
    }
}
