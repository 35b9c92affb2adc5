/*
 * Supplies the home list's content rows on top of the header and footer base adapter:
 * createContentViewHolder turns view types 1 to 6 into their matching holders and gives any other
 * type a default holder. RecyclerView's attach, detach and recycle callbacks are routed through
 * onHolderAttached, onHolderDetached and onHolderRecycled. Each of these runs the base behavior
 * first and then drives the animation or head state of headline and recent-item holders.
 */
package com.quavatro.cyvozo.business.main.home.ui.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.business.main.home.ui.adapter.holder.HomeBroadcastViewHolder;
import com.quavatro.cyvozo.business.main.home.ui.adapter.holder.HomeDefaultHolder;
import com.quavatro.cyvozo.business.main.home.ui.adapter.holder.HomeFeedHeadHolder;
import com.quavatro.cyvozo.business.main.home.ui.adapter.holder.HomeFeedHolder;
import com.quavatro.cyvozo.business.main.home.ui.adapter.holder.HomeHeadlineViewHolder;
import com.quavatro.cyvozo.business.main.home.ui.adapter.holder.HomePastViewHolder;
import com.quavatro.cyvozo.business.main.home.ui.adapter.holder.HomeRecentItemHolder;

public class HomeContentAdapter extends HomeHeadAndFootBaseAdapter {

	public HomeContentAdapter(Activity context) {
		super(context);
	}

	@Override
	public BaseRecycleViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
		BaseRecycleViewHolder holder;
		// This is only reached for view types that are not header or footer keys, because the base
		// createItemHolder checks those first; for example, type 4 builds a recent-item holder.
		switch (viewType) {
			case 1:
				holder = HomePastViewHolder.create(inflater, parent);
				break;
			case 2:
				holder = HomeFeedHolder.create(inflater, parent);
				break;
			case 3:
				holder = HomeFeedHeadHolder.create(inflater, parent);
				break;
			case 4:
				holder = HomeRecentItemHolder.create(inflater, parent);
				break;
			case 5:
				holder = HomeBroadcastViewHolder.create(inflater, parent);
				break;
			case 6:
				holder = HomeHeadlineViewHolder.create(inflater, parent);
				break;
			// Any unlisted type, such as 0 or 7, gets the default holder instead of failing.
			default:
				holder = HomeDefaultHolder.create(inflater, parent);
				break;
		}
		return holder;
	}

	public int getHeaderCount2() {
		return super.getHeaderCount();
	}

	public void onHolderRecycled(BaseRecycleViewHolder<ListItem> holder) {
		// Calls the base implementation directly, because this.onViewRecycled would route back
		// into onHolderRecycled without end; the attach and detach methods below follow the same
		// rule.
		super.onViewRecycled(holder);
		if (holder instanceof HomeHeadlineViewHolder) {
			((HomeHeadlineViewHolder)holder).startHeadAnimation();
		}
		if (holder instanceof HomeRecentItemHolder) {
			((HomeRecentItemHolder)holder).resumeHead();
		}
	}

	public void onHolderAttached(BaseRecycleViewHolder<ListItem> holder) {
		super.onViewAttachedToWindow(holder);
		if (holder instanceof HomeHeadlineViewHolder) {
			((HomeHeadlineViewHolder)holder).stopHeadAnimation();
		}
		if (holder instanceof HomeRecentItemHolder) {
			((HomeRecentItemHolder)holder).pauseHead();
		}
	}

	public void onHolderDetached(BaseRecycleViewHolder<ListItem> holder) {
		super.onViewDetachedFromWindow(holder);
		if (holder instanceof HomeHeadlineViewHolder) {
			((HomeHeadlineViewHolder)holder).releaseHeadAnimation();
		}
		if (holder instanceof HomeRecentItemHolder) {
			((HomeRecentItemHolder)holder).releaseHead();
		}
	}

	/**
	 * These three overrides cast to BaseRecycleViewHolder, so every holder this adapter shows must
	 * be one; createItemHolder and createContentViewHolder only return that type.
	 */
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
