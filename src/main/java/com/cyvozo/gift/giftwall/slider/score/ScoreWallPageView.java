/*
 * One page of the score wall: a FrameLayout holding a RecyclerView laid out with
 * FlexboxLayoutManager, so cells sized by ScoreWallItemAdapter wrap into rows, with a decoration
 * drawing a border around each visible cell. Only the three-argument constructor builds the
 * recycler and adapter; after the one-argument constructor the adapter stays null and setData does
 * nothing. A tap forwards the tapped gift and the inverse of its isSelected flag to
 * ScoreItemListener; the page itself does not change the flag.
 */
package com.cyvozo.gift.giftwall.slider.score;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.slider.gift.page.GiftItemMapper;
import com.cyvozo.gift.giftwall.slider.score.callback.ScoreItemListener;
import com.cyvozo.gift.giftwall.util.GiftWallDisplayConfig;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.logger.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class ScoreWallPageView extends FrameLayout {

    private Context context;

    private RecyclerView recyclerView;

    private GiftWallDisplayConfig config;

    private ScoreItemListener listener;

    private ScoreWallItemAdapter adapter;

    public ScoreWallPageView(Context context) {
        super(context);
    }

    public ScoreWallPageView(Context context, GiftWallDisplayConfig config, ScoreItemListener listener) {
        super(context);
        this.config = config;
        this.context = context;
        this.listener = listener;
        // setupViews must run first because setupRecycler uses the recycler it creates.
        setupViews();
        setupRecycler();
    }

    private void setupRecycler() {
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(context);

        layoutManager.setFlexWrap(1);
        layoutManager.setFlexDirection(0);
        layoutManager.setJustifyContent(0);

        // Declares that the recycler's own size does not depend on its content, so adapter changes
        // need not remeasure it.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new BorderDecoration(config.borderColorRes));

        // The same config object sizes every cell through the adapter.
        adapter = new ScoreWallItemAdapter(context, config);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClick((view, holder, position) -> {
            // Taps are ignored when no listener is set or the adapter holds no items.
            if (listener == null) {
                return;
            }
            if (CollectionUtils.isEmpty(adapter.getItems())) {
                return;
            }
            ListItem listItem = (ListItem) adapter.getItems().get(position);
            GiftModel itemInfo = (GiftModel) listItem.getData();
            // Passes the toggled state; the listener decides what to do with it.
            listener.onGiftSelected(itemInfo, !itemInfo.isSelected);
        });
    }

    private void setupViews() {
        recyclerView = new RecyclerView(getContext());
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        addView(recyclerView);
        disableChangeAnimations();
    }

    /**
     * Null or empty data is ignored, leaving the previous items shown; otherwise the list is
     * replaced and every cell rebound.
     */
    public void setData(List<GiftModel> data) {
        if (adapter == null) {
            return;
        }
        boolean isEmpty = true;
        if (data != null && 0 != data.size()) {
            isEmpty = false;
        }
        if (isEmpty) {
            return;
        }
        ArrayList<ListItem> itemList = GiftItemMapper.toItems(data);
        adapter.setItems(itemList);
        adapter.notifyDataSetChanged();
    }

    private void disableChangeAnimations() {
        // Turning off change animations lets rebound cells update in place without the default
        // cross-fade.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }


    private class BorderDecoration extends RecyclerView.ItemDecoration {
        private Paint paint = new Paint();

        BorderDecoration(int color) {
            paint.setColor(getContext().getResources().getColor(color));
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // For each visible child, draws four lines on its edges with the paint's default
            // hairline width. Right and bottom lines are moved in by one pixel so they fall inside
            // the child: a child at x 0 with width 100 gets its right line at x 99.
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = parent.getChildAt(i);
                float x1, x2, y1, y2;
                //元素左、上
                x1 = view.getX();
                y1 = view.getY();
                //元素的宽高
                int w = view.getWidth();
                int h = view.getHeight();
                // Logs each child's size on every draw pass.
                AppLogger.info("GiftWallPageView", "width:" + w + ";height:" + h);
                //元素右、下
                x2 = x1 + w;
                y2 = y1 + h;

                //所有画上，画左
                c.drawLine(x1, y1, x2, y1, paint);
                c.drawLine(x1, y1, x1, y2, paint);
                //所有画右
                float rightX = x2 - 1;
                c.drawLine(rightX, y1, rightX, y2, paint);
                //所有画下
                float downY = y2 - 1;
                c.drawLine(x1, downY, x2, downY, paint);
            }
            super.onDraw(c, parent, state);
        }
    }
}
