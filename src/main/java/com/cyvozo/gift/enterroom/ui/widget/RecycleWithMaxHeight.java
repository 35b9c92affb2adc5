/*
 * A RecyclerView whose height follows its row count up to a cap, and whose flings can be slowed on
 * each axis. After each layout pass, updateHeight sets the layout height from the adapter's item
 * count, and fling scales both velocities by the set factors before passing them on.
 */
package com.cyvozo.gift.enterroom.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvozo.gift.R;
import com.cyvozo.gift.enterroom.ui.adapter.EnterRoomListAdapter;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.utils.ContextUtils;

public class RecycleWithMaxHeight extends RecyclerView {
    private double flingSpeedX = 1.0;
    private double flingSpeedY = 1.0;
    /**
     * The default cap is read from a dimension resource through the app-wide context; setMaxHeight
     * replaces it.
     */
    private final int defaultMaxHeight = (int) ContextUtils.getContext().getResources().getDimension(R.dimen.dimens_dip_150);
    private int maxHeight = defaultMaxHeight;

    public RecycleWithMaxHeight(Context context) {
        super(context);
    }

    public RecycleWithMaxHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecycleWithMaxHeight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateHeight();
    }


    /**
     * Each row counts as 26.9dp, so 6 rows ask for about 161dp and are cut to the cap, which is
     * 134.5dp as set by EnterRoomListView. An empty list gets 1px rather than 0. The adapter must
     * be an EnterRoomListAdapter, or the cast throws.
     */
    public void updateHeight() {
        EnterRoomListAdapter adapter = (EnterRoomListAdapter) getAdapter();
        if (adapter == null)
            return;
        int itemCount = adapter.getItemCount();
        int realHeight = 1;
        if (itemCount > 0) {
            realHeight = itemCount * DensityUtil.dip2px(getContext(), 26.9f);
        }
        realHeight = realHeight > maxHeight ? maxHeight : realHeight;

        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = realHeight;
        setLayoutParams(lp);


    }

    public void setFlingSpeedX(double flingSpeedX) {
        this.flingSpeedX = flingSpeedX;
    }

    public void setFlingSpeedY(double flingSpeedY) {
        this.flingSpeedY = flingSpeedY;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Velocities are multiplied and then truncated to int, so 1000 at a factor of 0.7 becomes
        // 700.
        return super.fling((int) (velocityX * flingSpeedX), (int) (velocityY * flingSpeedY));
    }

}
