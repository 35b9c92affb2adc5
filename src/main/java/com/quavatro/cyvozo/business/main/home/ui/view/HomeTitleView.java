/*
 * Home header with room, rank, recent and search controls, all handled by one click listener.
 * initViews registers this view as the listener for all four controls. onClick ignores rapid
 * repeat taps and then switches on the view id. Rank, recent and search each open a page through
 * DMGT and send a tracking event; the room button opens a room through RoomCreateHelper and sends
 * no event.
 */
package com.quavatro.cyvozo.business.main.home.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.user.live.RoomCreateHelper;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHallSearch;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHomeRankListClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHomeTabVisit;
import com.quavatro.cyvozo.tracker.Trackers;

public class HomeTitleView extends CustomBaseViewRelative implements View.OnClickListener {

    private ImageView roomButton;
    private ImageView rankButton;
    private ImageView recentButton;
    private TextView searchView;

    public HomeTitleView(Context context) {
        super(context);
    }

    public HomeTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        roomButton = findViewById(R.id.iv_room);
        roomButton.setOnClickListener(this);
        rankButton = findViewById(R.id.iv_rank);
        rankButton.setOnClickListener(this);
        recentButton = findViewById(R.id.iv_recent);
        recentButton.setOnClickListener(this);
        searchView = findViewById(R.id.tv_search);
        searchView.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_home_title;
    }

    @Override
    public void onClick(View v) {
        // A tap that ClickUtils reports as a fast double click is dropped before any action below
        // runs.
        if (ClickUtils.isFastDoubleClick(v))
            return;
        switch (v.getId()) {
            case R.id.iv_room:
                openRoom();
                break;
            case R.id.iv_recent:
                //最近页面
                DMGT.openRecentHome(getContext());
                trackRecentClick();
                break;
            case R.id.iv_rank:
                //排行
                DMGT.openRankList(getContext());
                trackRankClick();
                break;
            case R.id.tv_search:
                //搜索
                onSearchClick(v);
                break;
        }
    }

    private void openRoom() {
        // Passes the left-top source from FromRegistry together with the fixed "left_top" and
        // "home" labels.
        RoomCreateHelper.factory.newInstance(getContext()).openRoom(-1, FromRegistry.INSTANCE.getLeftTop(), "left_top", true, "home");
    }

    public void onPlaceholder() {
    }

    private void onSearchClick(View v) {
        // For search, the tracking event is sent before the search page opens; rank and recent
        // track after opening their pages.
        TrackHallSearch trackHallSearch = new TrackHallSearch();
        Trackers.getInstance().sendTrackData(trackHallSearch);
        DMGT.searchWithFrom(getContext(), "", "hall");
    }

    private void trackRankClick(){
        TrackHomeRankListClick trackHomeRankListClick = new TrackHomeRankListClick();
        Trackers.getInstance().sendTrackData(trackHomeRankListClick);
    }

    private void trackRecentClick(){
        TrackHomeTabVisit trackHomeTabVisit = new TrackHomeTabVisit();
        trackHomeTabVisit.tab_key = "zuijin";
        Trackers.getInstance().sendTrackData(trackHomeTabVisit);
    }

}
