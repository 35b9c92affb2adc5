/*
 * Lists LiveModel items and treats any item whose extend_type equals FOOTER_EXTEND_TYPE as a
 * footer row. getItemViewType gives that item type 1, and createItemHolder inflates the footer
 * layout for that type. Every other type becomes a HomeRecommendViewItemHolder. getContentType
 * reports 2 for such a footer and 1 otherwise.
 */
package com.quavatro.cyvozo.business.main.home.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.main.home.ui.adapter.holder.HomeRecommendViewItemHolder;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.List;

public class HomeRecommendViewAdapter extends BaseRecyclerAdapter<LiveModel> {
	private static final String TAG = HomeRecommendViewAdapter.class.getSimpleName();
	protected Context context;
	private String sourceTag;
	private String pageTag;

	/**
	 * Built by joining the text of Integer.MIN_VALUE with "2147483647"; an item counts as a footer
	 * only when its extend_type matches this exactly.
	 */
	public static final String FOOTER_EXTEND_TYPE = String.valueOf(Integer.MIN_VALUE) + "2147483647";

	public HomeRecommendViewAdapter(Context context, String sourceTag, String pageTag) {
		super(context);
		this.context = context;
		this.sourceTag = sourceTag;
		this.pageTag = pageTag;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((BaseRecycleViewHolder) holder, position);
	}

	@Override
	public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
		if (viewType == 1) {
			return new FooterViewHolder(inflater.inflate(R.layout.layout_home_recommend_foot_view, parent, false));
		}

		return HomeRecommendViewItemHolder.create(inflater, parent);
	}


	public void bindViewHolder(BaseRecycleViewHolder holder, final int position) {
		if (holder == null) {
			return;
		}

		// Out-of-range positions, whether negative or at least the item count, are skipped rather
		// than used to index the list.
		if (position < 0 || position >= getItemCount()) {
			return;
		}

		holder.bindData(getItems().get(position), position);
	}

	@Override
	public void setItems(List items) {
		if (items == null || items.size() == 0) {
			super.setItems(items);
			return;
		}

		super.setItems(items);
	}

	public int getContentType(int position) {
		// Positions outside the list, such as -1, fall through to 1 without reading items.
		if (position >= 0 && position < getItemCount()
				&& TextUtils.equals(items.get(position).extend_type, FOOTER_EXTEND_TYPE)) {
			return 2;
		}

		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Unlike getContentType, this does no range check, so the position must lie within items.
		if (TextUtils.equals(items.get(position).extend_type, FOOTER_EXTEND_TYPE)) {
			return 1;
		}
		return super.getItemViewType(position);
	}

	public static class FooterViewHolder extends BaseRecycleViewHolder {

		public FooterViewHolder(View itemView) {
			super(itemView);
		}

		/**
		 * Nothing is bound here; the footer layout is shown as inflated.
		 */
		@Override
		public void bindData(Object datas, int position) {

		}
	}
}
