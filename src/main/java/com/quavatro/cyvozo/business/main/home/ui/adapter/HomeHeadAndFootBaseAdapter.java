/*
 * Wraps a content adapter with header and footer rows. Adapter positions run headers first, then
 * content items, then footers. Each header or footer view is stored in a SparseArrayCompat under a
 * key that also serves as its view type. getItemViewType, createItemHolder, bindItem and getItem
 * all test a position against these ranges: headers and footers get a bare holder around the
 * stored view and skip binding, while content positions are shifted back by the header count.
 */
package com.quavatro.cyvozo.business.main.home.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.base.ui.recycleview.adapter.InkeBaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;

public abstract class HomeHeadAndFootBaseAdapter extends InkeBaseRecyclerAdapter {
	/**
	 * Keys double as view types, and the i-th key in key order belongs to adapter position i among
	 * the headers.
	 */
	private SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
	private SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();

	Context context;

	public HomeHeadAndFootBaseAdapter(Activity activity) {
		super(activity);
		context = activity;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((BaseRecycleViewHolder) holder, position);
	}

	private boolean isHeaderPosition(int adapterPosition) {
		return adapterPosition < getHeaderCount();
	}

	private boolean isFooterPosition(int adapterPosition) {
		return adapterPosition >= (getHeaderCount() + getOriginalItemCount());
	}

	public int getOriginalItemCount() {
		// Calls the base count directly, so the content size excludes the header and footer rows
		// that getItemCount adds.
		return super.getItemCount();
	}

	public int getHeaderCount() {
		return headerViews.size();
	}

	public int getFooterCount() {
		return footerViews.size();
	}

	/**
	 * The key follows the largest key in use, so with no removals the third footer added gets 200002.
	 */
	public void addFooterView(View view) {
		// footer view types start at 200000
		footerViews.put(footerViews.size() == 0 ? 200000 : footerViews.keyAt(footerViews.size() - 1) + 1, view);
	}

	public void removeFooterView(View v) {
		if (v == null) {
			return;
		}
		int index = footerViews.indexOfValue(v);
		if (index > -1) {
			// With 2 headers and 10 items, the footer at index 1 sits at adapter position 13; once
			// it is removed, the later footers shift up by one.
			int position = getHeaderCount() + getOriginalItemCount() + index;
			footerViews.removeAt(index);
			notifyItemRemoved(position);
		}
	}

	@Override
	public int getItemViewType(int adapterPosition) {
		if (isHeaderPosition(adapterPosition)) {
			return headerViews.keyAt(adapterPosition);
		}
		if (isFooterPosition(adapterPosition)) {
			// Footer offset: with 1 header and 5 items, position 7 maps to footer index 1 and
			// returns that footer's key, such as 200001.
			return footerViews.keyAt(adapterPosition - getHeaderCount() - getOriginalItemCount());
		}
		return super.getItemViewType(adapterPosition);
	}

	public ListItem getItemAt(int position) {
		if (isHeaderPosition(position)) {
			return null;
		}
		if (isFooterPosition(position)) {
			return null;
		}
		return (ListItem) super.getItem(position - getHeaderCount());
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {

		// A content view type equal to a header or footer key would be served the stored view, so
		// content types must differ from those keys.
		if (headerViews.get(viewType) != null) {
			return new HeaderAndFooterViewHolder(headerViews.get(viewType));
		}
		if (footerViews.get(viewType) != null) {
			return new HeaderAndFooterViewHolder(footerViews.get(viewType));
		}
		return createContentViewHolder(parent, viewType);
	}

	public abstract BaseRecycleViewHolder createContentViewHolder(ViewGroup parent, int viewType);

	@Override
	public void bindItem(BaseRecycleViewHolder holder, int position) {
		if (isHeaderOrFooter(position)) {
			return;
		}
		super.bindItem(holder, position);
	}

	/**
	 * The home lists use a one-span grid, so headers, footers and items all take the single span.
	 */
	public int getSpanSize(int position) {
		return 1;
	}

	public boolean isHeaderOrFooter(int position) {
		return isHeaderPosition(position) || isFooterPosition(position);
	}

	@Override
	public int getItemCount() {
		// For example, 1 header, 5 items and 2 footers give 8 rows: position 0 is the header, 1 to
		// 5 are content, and 6 and 7 are footers.
		return getHeaderCount() + getFooterCount() + getOriginalItemCount();
	}

	public static class HeaderAndFooterViewHolder extends BaseRecycleViewHolder {

		public HeaderAndFooterViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void bindData(Object data, int position) {}
	}


}
