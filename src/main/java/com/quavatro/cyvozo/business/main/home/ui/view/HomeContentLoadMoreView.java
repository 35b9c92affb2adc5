/*
 * Footer for a home content list that switches between a loading row, a finish row with a tip, and
 * a fully hidden state. Each show method makes this view visible and shows exactly one of the two
 * containers, while hideAll hides this view and both containers. isFinishShown reports whether the
 * finish row is currently on screen. The constructor leaves the footer hidden.
 */
package com.quavatro.cyvozo.business.main.home.ui.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ContextUtils;

public class HomeContentLoadMoreView extends FrameLayout {

    private String tag;

    private ViewGroup loadMoreContainer;
    private ViewGroup finishContainer;

    private ImageView icon;//No result 文案位置的小图标

    private TextView  finishTip;

    private View emptyView;

    public HomeContentLoadMoreView(Context context, String tag) {
        super(context);
        this.tag = tag;
        initViews();
    }

    private void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_home_content_loadmore, this);
        loadMoreContainer = (ViewGroup) rootView.findViewById(R.id.loadmore);
        finishContainer = (ViewGroup) rootView.findViewById(R.id.loadmore_finish);
        finishTip = (TextView) findViewById(R.id.tv_finish_tip);
        // The icon id is taken from the R class of a different package than the other ids.
        icon = (ImageView)findViewById(com.wellara.chorus.R.id.iv_icon);
        emptyView = findViewById(R.id.view_empty);
        emptyView.setVisibility(GONE);
        hideAll();
    }

    /**
     * The value is passed straight to setTextColor, so it must be a resolved color int;
     * showNoMoreData, showTip, showNoResult and showEmptyResult overwrite it, and only showMessage
     * keeps it.
     */
    public void setFinishTextColor(int colorId) {
        finishTip.setTextColor(colorId);
    }

    /**
     * 展示load more状态
     */
    public void showLoadMore() {
        setVisibility(VISIBLE);
        loadMoreContainer.setVisibility(VISIBLE);
        finishContainer.setVisibility(GONE);
    }

    /**
     * 展示没有更多数据状态
     */
    public void showNoMoreData() {
        setVisibility(VISIBLE);
        finishContainer.setVisibility(VISIBLE);
        loadMoreContainer.setVisibility(GONE);
        // The end-of-data and custom tip states use 11 dp text with no icon, while the no-result
        // states use 13 dp text with the icon.
        finishTip.setText(ContextUtils.getString(R.string.recycle_bottom_no_data_tip));
        finishTip.setTextColor(getContext().getResources().getColor(R.color.load_more_finish));
        finishTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        icon.setVisibility(GONE);
        emptyView.setVisibility(GONE);
    }
    /**
     * 展示自定义提示文案
     */
    public void showTip(String tip) {
        setVisibility(VISIBLE);
        finishContainer.setVisibility(VISIBLE);
        loadMoreContainer.setVisibility(GONE);
        finishTip.setText(tip);
        finishTip.setTextColor(getContext().getResources().getColor(R.color.load_more_finish));
        finishTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        icon.setVisibility(GONE);
        emptyView.setVisibility(GONE);
    }

    /**
     * showNoResult and showEmptyResult set the same text, color, size and icon.
     */
    public void showNoResult() {
        setVisibility(VISIBLE);
        finishContainer.setVisibility(VISIBLE);
        loadMoreContainer.setVisibility(GONE);
        finishTip.setText(R.string.home_result_no_data);
        finishTip.setTextColor(getContext().getResources().getColor(R.color.load_more_empty));
        finishTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        icon.setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);
    }

    public void showEmptyResult() {
        setVisibility(VISIBLE);
        finishContainer.setVisibility(VISIBLE);
        loadMoreContainer.setVisibility(GONE);
        finishTip.setText(R.string.home_result_no_data);
        finishTip.setTextColor(getContext().getResources().getColor(R.color.load_more_empty));
        finishTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        icon.setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);
    }

    /**
     * Keeps whatever text color and size the last call left on finishTip, and shows the icon.
     */
    public void showMessage(String tip) {
        setVisibility(VISIBLE);
        finishContainer.setVisibility(VISIBLE);
        loadMoreContainer.setVisibility(GONE);
        finishTip.setText(tip);
        icon.setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);
    }

    /**
     * 隐藏所有
     */
    public void hideAll() {
        // The icon and emptyView are left untouched here, since every show method sets their
        // visibility again.
        setVisibility(GONE);
        loadMoreContainer.setVisibility(GONE);
        finishContainer.setVisibility(GONE);
    }

    /**
     * 是否已显示加载结束提示
     */
    public boolean isFinishShown() {
        // Returns false while loading or hidden, because both this view and the finish container
        // must be visible.
        return getVisibility() == VISIBLE && finishContainer.getVisibility() == VISIBLE;
    }

}
