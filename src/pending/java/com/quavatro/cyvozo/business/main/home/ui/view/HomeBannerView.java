/*
 * Home-page banner carousel built on BaseBannerView. It sizes pages to the screen width minus 32dp
 * at a 4.6:1 ratio and fills them through HomeBannerAdapter. A click opens the banner's jump URL
 * and sends a click event. setTabBannerModels loads the data and reports the first banner as
 * viewed, and onPageSelected then reports each banner the pager moves to.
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
import com.quavatro.cyvozo.mechanism.track.codegen.TrackBannerView;
import com.quavatro.cyvozo.tracker.Trackers;

import java.util.ArrayList;

public class HomeBannerView extends BaseBannerView<BannerItemModel> {
    private final String tag = HomeBannerView.class.getSimpleName();

    /**banner宽高比 4.6:1*/
    private static final float RATIO_VS_WIDTH_W_H = 4.6f;

    @Override
    protected int getReallyHeight() {
        // For example, a 1080px-wide screen at 3x density gives a width of 1080 - 96 = 984 and a
        // height of (int)(984 / 4.6) = 213.
        return (int) (getReallyWidth() / RATIO_VS_WIDTH_W_H);
    }
    /**
     * Returns the same value as getReallyHeight, exposed publicly.
     */
    public int getRealHeight() {
        return (int) (getReallyWidth() / RATIO_VS_WIDTH_W_H);
    }

    /**
     * Sent as the from field of every view event, and nothing in this class changes it.
     */
    private String fromPage = "home";
    private boolean applyMedal;

    private int getReallyWidth() {
        // The 32dp margin is converted to pixels before subtracting, and the cast truncates any
        // fraction.
        return (int) (getResources().getDisplayMetrics().widthPixels - AndroidUnit.DP.toPx(32f));
    }

    public HomeBannerView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_head_banner;
    }



    @Override
    protected BannerBasePagerAdapter<BannerItemModel> createAdapter() {
        // The cast requires this view to be built with an Activity context; any other Context
        // throws ClassCastException here.
        return new HomeBannerAdapter((Activity) getContext(), getReallyWidth(), getReallyHeight());
    }

    @Override
    public void onItemClick(View view, int position) {
        // Opens the item's jmp_url with the source label "ticker", then tracks a click for the
        // same item.
        JumpUtils.jump(getContext(), pagerAdapter.getData().get(position).jmp_url, "ticker");
        trackBannerClick(pagerAdapter.getData().get(position));
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        if (pagerAdapter == null) {
            return;
        }
        // The pager position is mapped through getRealPosition before it indexes the data list.
        int current = pagerAdapter.getRealPosition(position);
        TrackBannerView trackBannerView = new TrackBannerView();
        // String concatenation turns the numeric id into the banner_id text.
        trackBannerView.banner_id = "" + pagerAdapter.getData().get(current).id;
        trackBannerView.from = fromPage;
        Trackers.getInstance().sendTrackData(trackBannerView);
    }

    public void setTabBannerModels(ArrayList<BannerItemModel> models) {
        setData(models);

        // The first banner is read back from pagerAdapter after setData, so it reflects what the
        // adapter holds. A null or empty list sends no event.
        if (models != null && models.size() > 0) {
            TrackBannerView trackBannerView = new TrackBannerView();
            trackBannerView.banner_id = "" + pagerAdapter.getData().get(0).id;
            trackBannerView.from = fromPage;
            Trackers.getInstance().sendTrackData(trackBannerView);
        }
    }

    private void trackBannerClick(BannerItemModel bannerItemModel) {
        if(bannerItemModel == null)    return;

        // With applyMedal set, the event carries no banner id; otherwise the click event carries
        // the banner's id.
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
