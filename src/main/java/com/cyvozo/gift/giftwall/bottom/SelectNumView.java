/*
 * Hidden panel that lists gift quantities from the array_giftwall_slect_num string array in a
 * vertical RecyclerView. Each entry is wrapped as a NumItem inside a ListItem of view type 1, and
 * the last entry starts selected. Tapping an entry marks only that entry selected, refreshes the
 * adapter and reports the text before its first space to SelectNumListener.onNumSelected. Tapping
 * the panel itself hides it and calls onClosed; show and hide only toggle visibility.
 */
package com.cyvozo.gift.giftwall.bottom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvozo.gift.R;
import com.cyvozo.gift.giftwall.bottom.adapter.SelectNumAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.base.ui.recycleview.helper.OnItemClickListener;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;

import java.util.ArrayList;

public class SelectNumView extends CustomBaseViewRelative implements View.OnClickListener {

    private RecyclerView recyclerView;
    private ArrayList<ListItem> items;
    private SelectNumAdapter adapter;
    private String[] numOptions;
    private SelectNumListener listener;

    public SelectNumView(Context context) {
        super(context);
    }

    public SelectNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_giftwall_select_num;
    }

    @Override
    protected void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        initData();
        // The panel starts hidden once the list is built.
        hide();
        setOnClickListener(this);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    private void initData() {
        numOptions = getContext().getResources().getStringArray(R.array.array_giftwall_slect_num);
        items = new ArrayList<>();
        int length = numOptions.length;
        for (int i = 0 ; i < length ; i++) {
            // The last entry starts selected; first marks index 0 and last marks the final index,
            // so a single option is first, last and selected at once.
            items.add(new ListItem(1, new NumItem(numOptions[i], i == length - 1, i == 0, i == length - 1)));
        }
        setupAdapter();
    }

    private void setupAdapter() {
        // The adapter and its click handler are created once, and the adapter is attached only if
        // the RecyclerView has none yet, so repeat calls just refresh it.
        if (adapter == null) {
            adapter = new SelectNumAdapter(getContext());
            adapter.setOnItemClick(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, BaseRecycleViewHolder viewHolder, int position) {
                    // Positions past the end of the adapter's items are ignored before anything
                    // changes.
                    if (!CollectionUtils.isEmpty(adapter.getItems())
                            && position < adapter.getItems().size()) {
                        selectItem(position);
                        notifyNumSelected(position);
                    }
                }
            });
        }
        if (recyclerView.getAdapter() == null) {
            adapter.setItems(items);
            recyclerView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    private void notifyNumSelected(int position) {
        if (listener != null) {
            if (!CollectionUtils.isEmpty(items)) {
                NumItem item = getItem(position);
                // Only the part before the first space is reported, e.g. text "10 abc" yields
                // "10"; text without a space is reported whole.
                String[] parts = item.text.split(" ");
                listener.onNumSelected(parts[0]);
            }
        }
    }

    private NumItem getItem(int position) {
        // Returns null for an empty list or an out-of-range position.
        if (!CollectionUtils.isEmpty(items) && position < items.size()){
            return (NumItem) items.get(position).getData();
        }
        return null;
    }

    /**
     * Row model: display text plus a selected flag and first/last flags that mark the row's
     * position in the list.
     */
    public class NumItem {
        public String text;
        public boolean selected;
        public boolean first;
        public boolean last;

        public NumItem(String text, boolean selected, boolean first, boolean last) {
            this.text = text;
            this.selected = selected;
            this.first = first;
            this.last = last;
        }
    }

    private void selectItem(int position) {
        int count = items.size();
        for (int i = 0 ; i < count ; i++) {
            // Exactly one entry ends up selected, because callers pass only positions within the
            // list.
            getItem(i).selected = i == position;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on the panel background close it and notify the listener.
        hide();
        if (listener != null) {
            listener.onClosed();
        }
    }

    public interface SelectNumListener {

        void onClosed();

        void onNumSelected(String num);
    }

    public void setGiftWallSelectNumListener(SelectNumListener listener) {
        this.listener = listener;
    }

}
