/*
 * Shows one page of packed gift items in a wrapping row layout and reports a tapped item to the
 * select listener. Only the three-argument constructor builds anything. It creates the
 * RecyclerView in setupViews, then setupRecycler attaches the flexbox manager, the border
 * decoration and the item adapter to it. setData swaps the adapter's list and rebinds every cell.
 * On each draw pass, the decoration outlines every attached cell.
 */
package com.cyvozo.gift.giftwall.slider.packers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.cyvozo.gift.giftwall.delegate.model.PackersModel;
import com.cyvozo.gift.giftwall.slider.packers.page.callback.PackersSelectListener;
import com.cyvozo.gift.giftwall.util.GiftWallDisplayConfig;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.OnItemClickListener;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.logger.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class PackersWallPageView extends FrameLayout {

    private Context context;
    private GiftWallDisplayConfig config;
    private PackersWallItemAdapter adapter;
    private PackersSelectListener listener;
    private RecyclerView recyclerView;
    private List<PackersModel> items = new ArrayList<>();

    public PackersWallPageView(Context context) {
        super(context);
    }

    public PackersWallPageView(Context context, GiftWallDisplayConfig config, PackersSelectListener listener) {
        super(context);
        this.context = context;
        this.config = config;
        this.listener = listener;
        setupViews();
        setupRecycler();
    }

    /**
     * 设置适配器等
     */
    private void setupRecycler() {
        // Items flow in rows from the start edge and wrap onto a new line when a row is full.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(context);
        layoutManager.setFlexWrap(1);
        layoutManager.setFlexDirection(0);
        layoutManager.setJustifyContent(0);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // The decoration reads config.padding as a color resource for the border lines.
        recyclerView.addItemDecoration(new GridItemDecoration(config.padding));
        adapter = new PackersWallItemAdapter(context, config);
        // The adapter supplies the stable ids, and it uses positions.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClick(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, BaseRecycleViewHolder baseRecycleViewHolder, int position) {
                // Taps are ignored when no listener was given, when the list is empty, or when the
                // position lies past the last item.
                if (listener == null) {
                    return;
                }
                if (CollectionUtils.isEmpty(adapter.getItems()) || position >= adapter.getItemCount()) {
                    return;
                }
                PackersModel giftModel = (PackersModel) adapter.getItems().get(position);
                listener.onPackersSelected(giftModel);
            }
        });
    }

    /**
     * 设置Views
     */
    private void setupViews() {
        recyclerView = new RecyclerView(getContext());
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        addView(recyclerView);
        // This must run after the RecyclerView exists, because it reads that view's item animator.
        disableChangeAnimations();
    }

    public void setData(List<PackersModel> items) {
        this.items = items;
        adapter.setItems(items);
        // A full refresh rebinds and resizes every cell from the new list.
        adapter.notifyDataSetChanged();
    }

    /**
     * 关闭item的change动画
     */
    private void disableChangeAnimations() {
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Only a SimpleItemAnimator exposes this switch. With it off, changed items are rebound in
        // place without a cross-fade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }


    /**
     * 绘制每个item的边框线
     */
    private class GridItemDecoration extends RecyclerView.ItemDecoration {

        private Paint paint = new Paint();

        GridItemDecoration(int color) {
            // The argument is a color resource id, resolved once when the decoration is created.
            paint.setColor(getContext().getResources().getColor(color));
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int childCount = parent.getChildCount();
            float top, left, right, bottom;
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                // getX and getY include any translation, so the outline follows a cell while it
                // moves.
                left = child.getX();
                top = child.getY();
                int width = child.getWidth();
                int height = child.getHeight();
                AppLogger.log("GiftWallPageView", "width:" + width + ";height:" + height);
                right = left + width;
                bottom = top + height;
                // The top and left lines sit on the cell's first pixel, and the right and bottom
                // lines are drawn 1px inside. A 100px-wide cell at x=0 gets its right line at
                // x=99, so all four lines stay within the cell.
                c.drawLine(left, top, right, top, paint);
                c.drawLine(left, top, left, bottom, paint);
                c.drawLine(right - 1, top, right - 1, bottom, paint);
                c.drawLine(left, bottom - 1, right, bottom - 1, paint);
            }
            super.onDraw(c, parent, state);
        }
    }
}
