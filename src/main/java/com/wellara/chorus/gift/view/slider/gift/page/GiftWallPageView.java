/*
 * Shows one page of gifts as a wrapping grid with an outline drawn around every cell. setData
 * copies the incoming models into list items and diffs them against the previous snapshot. It
 * pushes the changes into the adapter, which then holds the new list. A tap does not change
 * selection itself; it reports the tapped model, with its selected flag inverted, to the select
 * listener.
 */
package com.wellara.chorus.gift.view.slider.gift.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.wellara.chorus.gift.config.GiftPageConfig;
import com.wellara.chorus.gift.model.GiftModel;
import com.wellara.chorus.gift.view.slider.gift.GiftSelectListener;
import com.quavatro.cyvozo.base.ui.recycleview.helper.OnItemClickListener;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class GiftWallPageView extends FrameLayout {
    private GiftPageConfig pageConfig;
    private RecyclerView recyclerView;
    private Context context;
    private GiftWallItemAdapter adapter;
    private List<ListItem> items = new ArrayList<>();
    private GiftSelectListener selectListener;

    /**
     * Only the context is passed on; no recycler view, adapter or config is set up here.
     */
    public GiftWallPageView(@NonNull Context context) {
        super(context);
    }

    public GiftWallPageView(@NonNull Context context, final GiftPageConfig pageConfig, GiftSelectListener listener) {
        super(context);
        this.pageConfig = pageConfig;
        this.context = context;
        this.selectListener = listener;
        recyclerView = new RecyclerView(getContext());
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        addView(recyclerView);
        //控制item的更新
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // With change animations off, cells whose contents changed in a diff rebind in place
        // instead of cross-fading.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        // With the flexbox library's constants, wrap 1 lets items flow onto new lines, direction 0
        // lays them out in rows, and justify-content 0 packs each line at its start.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(context);
        //设置flexbox的属性
        layoutManager.setFlexWrap(1);
        layoutManager.setFlexDirection(0);
        if (layoutManager.getJustifyContent() != 0) {
            layoutManager.setJustifyContent(0);
            layoutManager.requestLayout();
        }
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GiftItemDecoration(pageConfig.dividerColor));

        adapter = new GiftWallItemAdapter(this.context, pageConfig);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClick(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, BaseRecycleViewHolder holder, int position) {
                // The tap is ignored when there is no listener or no items.
                if (selectListener == null || CollectionUtils.isEmpty(adapter.getItems())) {
                    return;
                }
                // The position indexes the adapter's current list, and the listener gets the
                // stored model plus the requested new state; this handler does not change the
                // model's flag itself.
                GiftModel model = (GiftModel) ((ListItem) adapter.getItems().get(position)).getData();
                selectListener.onGiftSelected(model, !model.isSelected);
            }
        });
    }

    public void setData(List<GiftModel> datas) {
        // A null or empty list is ignored, and the current page stays as it is.
        if (datas == null || datas.size() == 0) {
            return;
        }
        List<ListItem> newItems = new ArrayList<>();

        for (GiftModel model : datas) {
            ListItem item = null;
            // Each model is cloned, so the stored snapshot keeps the values it had at this call
            // even if the caller later edits its models. The next diff then compares real before
            // and after states. Null models become null rows.
            if(model!=null){
                item = new ListItem(model.type, model.clone());
            }
            newItems.add(item);
        }

        // Move detection is off, which is cheaper; reordered gifts show up as removals and
        // insertions.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new GiftWallPageDiffCallBack(items, newItems), false);
        result.dispatchUpdatesTo(adapter);

        // The new list replaces the snapshot that serves as the old side of the next diff.
        items = newItems;

        adapter.setItems(items);
    }

    /**
     * Outlines every visible child in the configured divider color.
     */
    private class GiftItemDecoration extends RecyclerView.ItemDecoration {
        private Paint paint = new Paint();

        GiftItemDecoration( @ColorRes int  dimen) {
            paint.setColor(getContext().getResources().getColor(dimen));
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = parent.getChildAt(i);
                float left = view.getX();
                float top = view.getY();
                int width = view.getWidth();
                int height = view.getHeight();

                float right = left + width;
                float bottom = top + height;
                //四条边
                c.drawLine(left, top, right, top, paint);
                c.drawLine(left, top, left, bottom, paint);
                // The right and bottom edges are drawn one pixel inside the child so they stay
                // within its bounds; for a child at x 0 with width 100, the right line sits at 99.
                c.drawLine(right - 1, top, right - 1, bottom, paint);
                c.drawLine(left, bottom - 1, right, bottom - 1, paint);
            }
            super.onDraw(c, parent, state);
        }
    }
}
