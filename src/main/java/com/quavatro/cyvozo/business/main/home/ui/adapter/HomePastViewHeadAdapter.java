/*
 * Shows each LiveModel item through a HomeRecommendViewHolder, whatever the view type.
 * RecyclerView's attach, detach and recycle callbacks go through onHolderAttached,
 * onHolderDetached and onHolderRecycled. These run the base behavior, then resume a holder's
 * rotation on attach and cancel it on detach or recycle.
 */
package com.quavatro.cyvozo.business.main.home.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.main.home.ui.adapter.holder.HomeRecommendViewHolder;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public class HomePastViewHeadAdapter extends BaseRecyclerAdapter<LiveModel> {
	private static final String TAG = HomePastViewHeadAdapter.class.getSimpleName();
	protected Context context;
	private String sourceTag;
	private String pageTag;

	public HomePastViewHeadAdapter(Context context, String sourceTag, String pageTag) {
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

		// viewType is ignored, so every row of any type is built as the same holder.
		return HomeRecommendViewHolder.create(inflater, parent);
	}


	public void bindViewHolder(BaseRecycleViewHolder holder, final int position) {
		if (holder == null) {
			return;
		}

		// The position is not range-checked here, so it must index getItems() or get throws.
		holder.bindData(getItems().get(position), position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so an item's id changes whenever it moves.
		return position;
	}

	public void onHolderAttached(BaseRecycleViewHolder<LiveModel> holder) {
		// The base method is called directly, because this.onViewAttachedToWindow would route back
		// into this method without end.
		super.onViewAttachedToWindow(holder);
		if (holder instanceof HomeRecommendViewHolder) {
			((HomeRecommendViewHolder) holder).resumeRotation();
		}
	}

	public void onHolderDetached(BaseRecycleViewHolder<LiveModel> holder) {
		super.onViewDetachedFromWindow(holder);
		if (holder instanceof HomeRecommendViewHolder) {
			((HomeRecommendViewHolder) holder).cancelRotation();
		}
	}

	public void onHolderRecycled(BaseRecycleViewHolder<LiveModel> holder) {
		// Recycling also cancels rotation, so a holder reused for another item has no rotation
		// running until it is attached again.
		super.onViewRecycled(holder);
		if (holder instanceof HomeRecommendViewHolder) {
			((HomeRecommendViewHolder) holder).cancelRotation();
		}
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		onHolderAttached((BaseRecycleViewHolder) holder);
	}

	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
		onHolderDetached((BaseRecycleViewHolder) holder);
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		onHolderRecycled((BaseRecycleViewHolder) holder);
	}

	public int getContentType(int position) {
		return 1;
	}
}
