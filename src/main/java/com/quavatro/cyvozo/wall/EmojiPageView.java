/*
 * Shows one page of emojis as a wrapping grid. A RecyclerView with a Flexbox layout manager lays
 * cells left to right and wraps them into new rows, and EmojiItemAdapter sizes each cell to one
 * column width. setData swaps the page's list, and a tap on a cell passes that cell's model to the
 * shared onSelect callback.
 */
package com.quavatro.cyvozo.wall;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.OnItemClickListener;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.req.EmojiResourceModel;

import java.util.List;

public class EmojiPageView extends FrameLayout {

    private RecyclerView recycler;

    private final EmojiWallView.Options options;

    public EmojiPageView(Context context, EmojiWallView.Options options) {
        super(context);

        this.options = options;

        setupRecycler();
    }

    private void setupRecycler() {
        recycler = new RecyclerView(getContext());
        recycler.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        recycler.setHasFixedSize(true);
        recycler.addItemDecoration(new SpacingDecoration());

        addView(recycler);


        // Turning off change animations stops setData's full refresh from cross-fading cells that
        // are already shown.
        disableChangeAnimations();

        FlexboxLayoutManager layout = new FlexboxLayoutManager(getContext());
        // These Flexbox constants enable wrapping, use a row direction and pack items from the
        // start of each row.
        layout.setFlexWrap(1);
        layout.setFlexDirection(0);
        layout.setJustifyContent(0);

        recycler.setLayoutManager(layout);

        EmojiItemAdapter adapter = new EmojiItemAdapter(getContext(), options);
        recycler.setAdapter(adapter);

        adapter.setOnItemClick(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, BaseRecycleViewHolder baseRecycleViewHolder, int i) {
                // The item is read from the adapter's list at click time, so the model matches
                // whatever setData last supplied.
                options.onSelect.call(adapter.getItems().get(i));
            }
        });

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    private void disableChangeAnimations() {
        RecyclerView.ItemAnimator animator = recycler.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    public void setData(List<EmojiResourceModel> emojis) {
        // The adapter is the EmojiItemAdapter installed in setupRecycler, so this cast holds.
        BaseRecyclerAdapter adapter = (BaseRecyclerAdapter) recycler.getAdapter();
        adapter.setItems(emojis);
        adapter.notifyDataSetChanged();
    }


    private static class SpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // The base call zeroes the rect, so each cell gets 12 dp above and below and no side
            // offsets, which keeps the column widths intact.
            outRect.top = outRect.bottom = (int) AndroidUnit.DP.toPx(12);
        }
    }
}
