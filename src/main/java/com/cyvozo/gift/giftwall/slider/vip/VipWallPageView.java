/*
 * Shows one page of gifts as a wrapping grid inside a frame. The three-argument constructor
 * creates a RecyclerView, lays it out with a flexbox manager and attaches a VipWallItemAdapter,
 * and setData later hands the gift list to that adapter. Taps go from the adapter's item click
 * back through this view to the GiftClickListener, skipping gifts already marked selected. An item
 * decoration draws a one-pixel frame around each visible cell.
 */
package com.cyvozo.gift.giftwall.slider.vip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.slider.vip.listener.GiftClickListener;
import com.cyvozo.gift.giftwall.slider.vip.adaper.VipWallItemAdapter;
import com.cyvozo.gift.giftwall.util.GiftWallDisplayConfig;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.OnItemClickListener;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.logger.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class VipWallPageView extends FrameLayout {
    /**
     * Replaced as a whole by setData, never merged.
     */
    private List<GiftModel> gifts = new ArrayList();
    private RecyclerView recyclerView;
    private VipWallItemAdapter adapter;
    private GiftWallDisplayConfig config;
    private Context context;

    /**
     * 礼物点击监听器
     */
    private GiftClickListener clickListener;

    /**
     * Builds no RecyclerView or adapter, so setData must not be called on a view made this way.
     */
    public VipWallPageView(Context context) {
        super(context);
    }

    public VipWallPageView(Context context, GiftWallDisplayConfig config, GiftClickListener clickListener) {
        super(context);
        this.context = context;
        this.config = config;
        this.clickListener = clickListener;
        // Order matters: setupRecyclerView configures the RecyclerView that createRecyclerView
        // assigns, so swapping the two calls would leave it working on null.
        createRecyclerView();
        setupRecyclerView();
    }

    /**
     * 配置RecyclerView
     */
    private void setupRecyclerView() {

        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(context);
        // These values are the flexbox library's wrap, row and flex-start constants. Cells fill a
        // row left to right and wrap to the next line when the row runs out of width.
        layoutManager.setFlexWrap(1);
        layoutManager.setFlexDirection(0);
        layoutManager.setJustifyContent(0);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new BorderItemDecoration(config.padding));
        adapter = new VipWallItemAdapter(context, config);
        // Ids come from VipWallItemAdapter.getItemId, which returns the position, so a full
        // notifyDataSetChanged can rebind existing views in place.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClick(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, BaseRecycleViewHolder holder, int position) {

                if (clickListener != null) {
                    // The bounds check drops a stale position from a click that lands after the
                    // list got shorter. A null gift fails the selected check and reaches the
                    // listener as null.
                    if (!CollectionUtils.isEmpty(adapter.getItems()) && position < adapter.getItemCount()) {
                        GiftModel model = (GiftModel) adapter.getItems().get(position);
                        if (model != null && model.isSelected) { //已选中的礼物不再重复处理点击
                            return;
                        } else {
                            clickListener.onGiftClick(model);
                        }
                    }
                }
            }
        });
    }

    private void createRecyclerView() {
        recyclerView = new RecyclerView(getContext());
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        addView(recyclerView);
        // With change animations off, rebinding a cell after a selection change swaps its content
        // directly instead of cross-fading two copies of the cell.
        disableItemAnimator();
    }

    /**
     * Requires the three-argument constructor. Every cell is rebound on each call, so one changed
     * selection rebinds the whole page.
     */
    public void setData(List<GiftModel> gifts) {
        this.gifts = gifts;
        adapter.setItems(this.gifts);
        adapter.notifyDataSetChanged();
    }

    private void disableItemAnimator() {
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator){
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }
    private class BorderItemDecoration extends RecyclerView.ItemDecoration {
        private Paint paint = new Paint();

        /**
         * The argument is resolved as a color resource id, so the value passed in must name a
         * color.
         */
        BorderItemDecoration(int borderColorId) {
            paint.setColor(getContext().getResources().getColor(borderColorId));
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int childCount = parent.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                float left = child.getX();
                float top = child.getY();
                int width = child.getWidth();
                int height = child.getHeight();

                AppLogger.log("GiftWallPageView", "width:" + width + ";height:" + height);
                c.drawLine(left, top, left + width, top, paint); //top
                c.drawLine(left, top, left, top + height, paint); //left
                // The right and bottom lines are inset by one pixel so they fall inside the cell.
                // For a child at x 10 with width 100, the right line is at x 109, while the top
                // line spans 10 to 110.
                c.drawLine(left + width - 1, top, left + width - 1, top + height,
                        paint); //right
                c.drawLine(left, top + height - 1, left + width, top + height - 1,
                        paint); //bottom
            }
            super.onDraw(c, parent, state);
        }
    }
}
