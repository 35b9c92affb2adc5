/*
 * Shows one gift page as a RecyclerView with a wrapping Flexbox layout that fills the frame.
 * GiftWallItemAdapter sizes each gift cell, and GridItemDecoration draws a border around every
 * cell. setData maps the page's gifts to list items and hands them to the adapter. A tap looks up
 * the gift by position and reports it to the slider callback with the opposite of its current
 * selection, leaving the model itself unchanged.
 */
package com.cyvozo.gift.giftwall.slider.gift.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.slider.gift.GiftWallSliderCallback;
import com.cyvozo.gift.giftwall.util.GiftWallDisplayConfig;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.base.ui.recycleview.helper.OnItemClickListener;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.logger.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 单页礼物控件
 */

public class GiftWallPageView extends FrameLayout {
    private Context context;
    private GiftWallItemAdapter itemAdapter;

    private RecyclerView recyclerView;
    private GiftWallDisplayConfig config;
    private GiftWallSliderCallback listener;

    /**
     * Leaves the adapter unset, so setData does nothing on a view built this way.
     */
    public GiftWallPageView(@NonNull Context context) {
        super(context);
    }

    public GiftWallPageView(@NonNull Context context, GiftWallDisplayConfig config, GiftWallSliderCallback listener) {
        super(context);
        this.config = config;
        this.context = context;
        this.listener = listener;
        // The recycler must exist before setupList configures it.
        createRecyclerView();
        setupList();
    }

    private void setupList() {
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(context);
        // Flexbox constants: wrap onto new lines, lay items out in a row and pack them toward the
        // start.
        flexboxLayoutManager.setFlexWrap(1);
        flexboxLayoutManager.setFlexDirection(0);
        flexboxLayoutManager.setJustifyContent(0);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(flexboxLayoutManager);
        // config.padding is read as a color resource for the border lines.
        recyclerView.addItemDecoration(new GridItemDecoration(config.padding));

        itemAdapter = new GiftWallItemAdapter(context, config);

        recyclerView.setAdapter(itemAdapter);

        itemAdapter.setOnItemClick(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, BaseRecycleViewHolder holder, int position) {
                if (listener == null) {
                    return;
                }
                // The lookup uses the adapter's base item list, which is the one setItems fills.
                if (CollectionUtils.isEmpty(itemAdapter.getItems())) {
                    return;
                }
                ListItem listItem = (ListItem) itemAdapter.getItems().get(position);
                GiftModel data = (GiftModel) listItem.getData();
                // Reports the inverse of the current flag, and the callback decides whether to
                // apply it.
                listener.onGiftSelected(data, !data.isSelected);
            }
        });

    }

    private void createRecyclerView() {
        recyclerView = new RecyclerView(getContext());
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.addView(recyclerView);
        // Runs after the recycler is created, since it reads that recycler's animator.
        disableItemAnimations();

    }

    public void setData(List<GiftModel> data) {
        if (null == itemAdapter) {
            return;
        }
        // Null or empty data is ignored, so the page keeps whatever it last showed.
        if (null == data || data.size() == 0) {
            return;
        }
        ArrayList<ListItem> listItems = GiftItemMapper.toItems(data);
        itemAdapter.setItems(listItems);

    }

    private void disableItemAnimations() {
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    /**
     * Draws each child's border in onDraw, so the lines sit beneath the child views.
     */
    private class GridItemDecoration extends RecyclerView.ItemDecoration {
        private Paint paint;

        GridItemDecoration(int colorRes) {
            this.paint = new Paint();
            paint.setColor(getContext().getResources().getColor(colorRes));
        }

        @Override
        public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = parent.getChildAt(i);
                float y = view.getY();
                float x = view.getX(); //获取view的值
                int width = view.getWidth();
                int height = view.getHeight();
                AppLogger.logWithTag("GiftWallPageView", "width:" + width + ";" + "height:" + height);
                //绘制边框的上左右下4条线
                c.drawLine(x, y, x + width, y, paint);
                c.drawLine(x, y, x, y + height, paint);
                // Right and bottom lines are offset by 1 to land on the last pixel column and row;
                // x 0 with width 100 puts the right line at 99.
                c.drawLine((x + width - 1), y, (x + width - 1), y + height, paint);
                c.drawLine(x, (y + height - 1), (x + width), (y + height - 1), paint);
            }
            super.onDraw(c, parent, state);
        }
    }

}
