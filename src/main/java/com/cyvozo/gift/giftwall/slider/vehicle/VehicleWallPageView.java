/*
 * A frame holding a RecyclerView that lays vehicle cells out in wrapping rows with a Flexbox
 * layout manager. It draws a thin border around each visible cell and forwards cell taps to a
 * VehicleItemListener. Only the three-argument constructor builds recyclerView and the adapter, in
 * that order, and setData relies on both. setData hands the new list to the adapter and rebinds
 * every cell.
 */
package com.cyvozo.gift.giftwall.slider.vehicle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.cyvozo.gift.giftwall.slider.vehicle.adaper.VehicleWallItemAdapter;
import com.cyvozo.gift.giftwall.slider.vehicle.callback.VehicleItemListener;
import com.cyvozo.gift.giftwall.slider.vehicle.model.entity.VehicleModel;
import com.cyvozo.gift.giftwall.util.GiftWallDisplayConfig;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.OnItemClickListener;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.logger.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 座驾墙页面
 */
public class VehicleWallPageView extends FrameLayout {
    private RecyclerView recyclerView;
    private GiftWallDisplayConfig config;
    /**
     * Holds the last list given to setData. The click path reads items from the adapter, not from
     * this field.
     */
    private List<VehicleModel> items = new ArrayList<>();
    private VehicleItemListener clickListener;
    private VehicleWallItemAdapter adapter;
    private Context context;

    public VehicleWallPageView(Context context) {
        super(context);
    }

    public VehicleWallPageView(Context context, GiftWallDisplayConfig config, VehicleItemListener clickListener) {
        super(context);
        this.context = context;
        this.config = config;
        this.clickListener = clickListener;
        initViews();
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(context);
        // Flexbox constants: wrap 1 is WRAP, direction 0 is ROW and justify 0 is FLEX_START. Cells
        // fill left to right and break onto a new row when the width runs out.
        layoutManager.setFlexWrap(1);
        layoutManager.setFlexDirection(0);
        layoutManager.setJustifyContent(0);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // config.padding is passed as a colour resource id, which BorderDecoration resolves to the
        // line colour.
        recyclerView.addItemDecoration(new BorderDecoration(config.padding));

        adapter = new VehicleWallItemAdapter(context, config);
        // Works together with the adapter's getItemId, which returns the position.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClick(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, BaseRecycleViewHolder holder, int position) {
                // A tap is ignored when there is no listener, the adapter list is empty, or the
                // position is at or past the item count.
                if (clickListener != null && !CollectionUtils.isEmpty(adapter.getItems()) && position < adapter.getItemCount()) {
                    VehicleModel gift = (VehicleModel) adapter.getItems().get(position);
                    clickListener.onVehicleClick(gift);
                }
            }
        });
    }

    private void initViews() {

        recyclerView = new RecyclerView(getContext());
        // Turns off the overscroll glow at the list edges.
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        addView(recyclerView);
        // Must run after recyclerView is created, because it reads that view's item animator.
        this.disableItemAnimation();
    }

    /**
     * The same list object is shared with the adapter. notifyDataSetChanged then rebinds all
     * cells, which also resizes each one from its rates.
     */
    public void setData(List<VehicleModel> items) {
        this.items = items;
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    //关闭条目刷新动画
    private void disableItemAnimation() {
        // The default animator is a SimpleItemAnimator. Turning off change animations stops
        // rebound cells from cross-fading after setData.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    /**
     * Draws in onDraw, so the lines sit beneath the cells' own content.
     */
    private class BorderDecoration extends RecyclerView.ItemDecoration {

        private Paint paint = new Paint();

        BorderDecoration(int resColor) {
            paint.setColor(getContext().getResources().getColor(resColor));
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Only the children currently attached are outlined; off-screen items get no work.
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                float x = child.getX();
                float y = child.getY();
                int w = child.getWidth();
                int h = child.getHeight();
                // Logs each child's size on every draw pass.
                AppLogger.info("GiftWallPageView", "width:" + w + ";height:" + h);

                c.drawLine(x, y, x + w, y, paint); // 上边线
                c.drawLine(x, y, x, y + h, paint); // 左边线
                // The right and bottom lines are moved one pixel inward so they fall on the cell's
                // last column and row. For example, with x at 0 and width 100, the left line is at
                // 0 and the right line at 99.
                c.drawLine(x + w - 1, y, x + w - 1, y + h, paint); // 右边线
                c.drawLine(x, y + h - 1, x + w, y + h - 1, paint); // 下边线
            }
            super.onDraw(c, parent, state);
        }
    }

}
