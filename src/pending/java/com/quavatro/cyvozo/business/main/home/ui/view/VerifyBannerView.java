/*
 * Banner carousel variant with a 3.26:1 ratio that reuses HomeBannerAdapter. It replaces the base
 * setData so the view hides itself when there is nothing to show. A click opens the banner's jump
 * URL. It then sends either a medal-banner click event or a plain banner click event, chosen by
 * the applyMedal flag from the two-argument constructor. Unlike the home banner, it sends no view
 * events.
 */
package com.quavatro.cyvozo.business.main.home.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.banner.BannerBasePagerAdapter;
import com.quavatro.cyvozo.base.ui.banner.BaseBannerView;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.business.main.home.model.entity.BannerItemModel;
import com.quavatro.cyvozo.business.main.home.ui.adapter.HomeBannerAdapter;
import com.quavatro.cyvozo.common.util.JumpUtils;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackApplyMedalBannerClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackBannerClick;
import com.quavatro.cyvozo.tracker.Trackers;

import java.util.ArrayList;
import java.util.List;

public class VerifyBannerView extends BaseBannerView<BannerItemModel> {
    private final String tag = VerifyBannerView.class.getSimpleName();

    /**banner宽高比 3.26:1*/
    private static final float RATIO_VS_WIDTH_W_H = 3.26f;
    @Override
    protected int getReallyHeight() {
        // For example, a width of 984px gives (int)(984 / 3.26) = 301px.
        return (int) (getReallyWidth() / RATIO_VS_WIDTH_W_H);
    }

    private int getReallyWidth() {
        return (int) (getResources().getDisplayMetrics().widthPixels - AndroidUnit.DP.toPx(32f));
    }

    private boolean applyMedal;

    public VerifyBannerView(Context context) {
        super(context);
    }

    /**applyMedal为true时，点击上报徽章banner点击*/
    public VerifyBannerView(Context context, boolean applyMedal) {
        this(context);
        // Set after the base constructor has finished, so it is first read only when a banner is
        // clicked.
        this.applyMedal = applyMedal;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_verify_banner;
    }

    @Override
    protected BannerBasePagerAdapter<BannerItemModel> createAdapter() {
        // The cast requires an Activity context; any other Context throws ClassCastException.
        return new HomeBannerAdapter((Activity) getContext(), getReallyWidth(), getReallyHeight());
    }

    @Override
    public void onItemClick(View view, int position) {
        JumpUtils.jump(getContext(), pagerAdapter.getData().get(position).jmp_url, "ticker");
        trackBannerClick(pagerAdapter.getData().get(position));
    }

    public void setTabBannerModels(ArrayList<BannerItemModel> models) {
        setData(models);
    }

    @Override
    public void setData(List<BannerItemModel> data) {
        // The adapter receives the data before any check, including null or empty lists.
        pagerAdapter.setData(data);
        if (data == null || data.size() <= 0) {
            // Empty or null input stops scrolling and sets the view to GONE, so it takes no layout
            // space.
            stopAutoScroll();
            setVisibility(GONE);
            return;
        }
        // On every non-empty load, scrolling is stopped and the indicator and pager are reset to
        // page 0.
        stopAutoScroll();
        setVisibility(VISIBLE);
        int count = data.size();
        indicator.setCount(count);
        indicator.setCurrentPosition(0);
        viewPager.setCurrentItem(0);
        // A single banner hides the indicator and leaves auto-scroll stopped. Two or more, for
        // example 3, keep indicator.setCount(3) visible and start auto-scroll.
        if (count < 2) {
            indicator.setVisibility(GONE);
            stopAutoScroll();
        } else {
            indicator.setVisibility(VISIBLE);
            startAutoScroll();
        }
    }

    private void trackBannerClick(BannerItemModel bannerItemModel) {
        if(bannerItemModel == null)    return;

        // With applyMedal set, a medal click event with no banner id is sent; otherwise the
        // banner's id is sent.
        if(applyMedal){
            TrackApplyMedalBannerClick trackApplyMedalBannerClick = new TrackApplyMedalBannerClick();
            Trackers.getInstance().sendTrackData(trackApplyMedalBannerClick);
        } else {
            final TrackBannerClick trackBannerClick = new TrackBannerClick();
            trackBannerClick.banner_id = "" + bannerItemModel.id;
            Trackers.getInstance().sendTrackData(trackBannerClick);
        }
    }
}
