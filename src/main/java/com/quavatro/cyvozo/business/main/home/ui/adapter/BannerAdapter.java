/*
 * Feeds banner entries into a BaseBannerAdapter pager that uses one layout for every page. The
 * constructor's source tag is copied into each holder and written as the from field of both the
 * view and click tracking events. Each bind loads the image, wires the click and sends a view
 * event.
 */
package com.quavatro.cyvozo.business.main.home.ui.adapter;

import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.main.home.model.entity.BannerItemModel;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackBannerClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackBannerView;
import com.quavatro.cyvozo.tracker.Trackers;
import com.zhpan.bannerview.BaseBannerAdapter;
import com.zhpan.bannerview.BaseViewHolder;

public class BannerAdapter extends BaseBannerAdapter<BannerItemModel, BannerAdapter.BannerViewHolder> {
	private String sourceTag;

	public BannerAdapter(String sourceTag) {
		this.sourceTag = sourceTag;
	}

	@Override
	protected void onBind(BannerViewHolder bannerViewHolder, BannerItemModel bannerItemModel, int position, int pageSize) {
		bannerViewHolder.bind(bannerItemModel, position, pageSize);
	}

	@Override
	public BannerViewHolder createViewHolder(View view, int viewType) {
		// Each holder gets its own copy of the source tag, because the static nested holder cannot
		// reach the adapter's field.
		return new BannerViewHolder(view, sourceTag);
	}

	@Override
	public int getLayoutId(int viewType) {
		return R.layout.discovery_banner_item;
	}

	public static class BannerViewHolder extends BaseViewHolder<BannerItemModel> {
		private String sourceTag;

		BannerViewHolder(View view, String sourceTag) {
			super(view);
			this.sourceTag = sourceTag;
		}

		public void bind(BannerItemModel data, int position, int size) {
			SimpleDraweeView imageView = itemView.findViewById(R.id.image_view);
			// pic2 wins when it is non-empty; a null or empty pic2 falls back to pic, so an item
			// whose pic2 is "" shows pic.
			imageView.setImageURI(TextUtils.isEmpty(data.pic2) ? data.pic : data.pic2);
			itemView.setOnClickListener(view -> onItemClick(data, view));

			TrackBannerView bannerTrack = new TrackBannerView();
			bannerTrack.banner_id = data.id + "";
			bannerTrack.from = sourceTag;
			Trackers.getInstance().sendTrackData(bannerTrack);
		}

		private void onItemClick(BannerItemModel data, View view) {
			// A rapid repeat tap on the same view returns here, before navigation and tracking, so
			// it neither opens a page nor sends a click event.
			if (ClickUtils.isFastClick(view)) {
				return;
			}
			UserViewUtils.openPage(view.getContext(), data.jmp_url, "ticker");
			TrackBannerClick bannerTrack = new TrackBannerClick();
			bannerTrack.banner_id = data.id + "";
			bannerTrack.from = sourceTag;
			Trackers.getInstance().sendTrackData(bannerTrack);
		}
	}
}
