/*
 * Hosts two BubbleRankListView pages in a ViewPager with tabs: the first is built with the daily
 * flag true, the second with it false. Both pages are created once in the adapter and reused each
 * time the pager adds or removes them. A page loads data only when its tab is selected or when
 * refreshCurrentPage is called for it.
 */
package com.quavatro.cyvozo.business.game.bubble.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.game.bubble.present.GameBubbleContract;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.common.widget.ViewPagerTabs;

import java.util.ArrayList;
import java.util.List;

/**
 * 砸蛋榜单
 */
public class BubbleRankView extends CustomBaseViewLinear implements ViewPagerTabs.TabPageListener {


    private ViewPager viewPager;
    private RankPagerAdapter pagerAdapter;
    GameBubbleContract presenter;

    public BubbleRankView(Context context) {
        super(context);
    }

    public BubbleRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleRankView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) findViewById(R.id.bubble_rank_viewpager);
        pagerAdapter = new RankPagerAdapter(getContext());
        viewPager.setAdapter(pagerAdapter);
        ViewPagerTabs tabs = (ViewPagerTabs) findViewById(R.id.bubble_rank_tab);
        tabs.setSidePadding(20);
        tabs.setViewPager(viewPager);
        // Tab selection is what triggers each page's loadData, through onTabSelected.
        tabs.setOnPageChangeListener(this);
    }

    public void setPresent(GameBubbleContract present) {
        this.presenter = present;
    }

    /**
     * Reloads whichever page is showing, for example after a game result.
     */
    public void refreshCurrentPage() {
        if (viewPager != null && pagerAdapter != null) {
            int curPage = viewPager.getCurrentItem();
            pagerAdapter.refreshPage(curPage);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_game_bubble_rank;
    }

    @Override
    public void onTabScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onTabSelected(int position) {
        if (pagerAdapter != null) {
            pagerAdapter.refreshPage(position);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {

    }

    /**
     * Page order is fixed: index 0 is the daily list and index 1 the other. Titles follow the same
     * order, "今日榜单" (today) then "昨日榜单" (yesterday).
     */
    private static final class RankPagerAdapter extends PagerAdapter {
        private String[] titles = new String[]{"今日榜单", "昨日榜单"};
        private List<BubbleRankListView> pages = new ArrayList<>();

        public RankPagerAdapter(Context context) {
            pages.add(new BubbleRankListView(context).setDaily(true));
            pages.add(new BubbleRankListView(context).setDaily(false));
        }

        public void refreshPage(int position) {
            // The position must be 0 or 1, because get throws for any other index before the null
            // check runs.
            if (pages.get(position) != null) {
                pages.get(position).loadData();
            }
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same prebuilt view is added each time. Removing it in destroyItem detaches it,
            // which releases its presenter and re-arms its scroll to top.
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so the key and the view are compared
            // by identity.
            return view == object;
        }
    }

}
