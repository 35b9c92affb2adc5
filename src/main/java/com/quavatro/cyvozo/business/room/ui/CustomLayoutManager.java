/*
 * Caps the height a RecyclerView measures to at 226 dp, converted once at construction. Children
 * that need less keep the list shorter.
 */
package com.quavatro.cyvozo.business.room.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.galleza.common.ui.util.ThemeUtils;

public class CustomLayoutManager extends LinearLayoutManager {
    // 游戏配置属性高度
    private int cellHeight;
    private Context context;

    public CustomLayoutManager(Context context) {
        super(context);
        this.context = context;
        initHeight(context);
    }

    private void initHeight(android.content.Context context) {
        this.cellHeight = ThemeUtils.dpToPx(context, 226);
    }

    @Override
    public void setMeasuredDimension(Rect childrenBounds,
                                     int wSpec, int hSpec) {
        // AT_MOST lets the list shrink below the cap when its rows need less height; the incoming
        // hSpec is replaced, not combined.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(cellHeight,
                View.MeasureSpec.AT_MOST);
        super.setMeasuredDimension(childrenBounds, wSpec, heightSpec);
    }

}
