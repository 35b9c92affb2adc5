/*
 * Hosts a recommendation page: a title bar with back and subtitle actions sits above a
 * HomeRecommendSlideView that ViewFactory builds and that is placed into fl_content. The content
 * is created when onViewHidden runs, and retries are passed on to the slide view.
 */
package com.quavatro.cyvozo.business.main.home.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.common.util.ViewFactory;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.mechanism.route.DMGT;

public class HomeSecondRecommendView extends CyvoZoBaseView {

    private GlobalTitleBar titleBar;
    private HomeRecommendSlideView slideView;

    public HomeSecondRecommendView(Context context) {
        super(context);
    }

    public HomeSecondRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void onViewHidden() {
        super.onViewHidden();
        // Content is built here; initTitleBar sets up the title bar and then adds the slide view.
        setContentView(R.layout.layout_home_second_recommend);
        initTitleBar();
        initNothing();
    }

    private void initTitleBar() {

        titleBar = findViewById(R.id.titlebar);
        titleBar.setTitle(ContextUtils.getString(R.string.home_recommend_title));
        titleBar.setVisibleTitleBarView(View.GONE);
        titleBar.setStyle(0);
        // Back finishes the host, which must be an CyvoZoBaseActivity or the cast throws.
        titleBar.setOnClick(new GlobalTitleBar.BackClickListener() {
            @Override
            public void onBack() {
                ((CyvoZoBaseActivity) getContext()).finish();
            }
        });
        titleBar.setSubTitle(ContextUtils.getString(R.string.home_recommend_sub_title));
        titleBar.setSubTitleAppearance(getContext(), R.style.user_verify_sub_title);
        // Tapping the subtitle opens the recommendation description page.
        titleBar.setOnSubTitleClick(this::openRecommendPage);
        initSlideView();
    }

    private void openRecommendPage() {
        DMGT.openRecommendDes(getContext());
    }

    private void initSlideView() {
        // The slide view receives type "home_two_recommend" and an empty source. The cast requires
        // ViewFactory to return a HomeRecommendSlideView.
        ViewParam param = new ViewParam();
        param.type = "home_two_recommend";
        param.soucreFrom = "";
        slideView = (HomeRecommendSlideView) ViewFactory.createView(getContext(), HomeRecommendSlideView.class, param);
        FrameLayout fl_content = findViewById(com.wellara.chorus.R.id.fl_content);
        fl_content.addView(slideView);
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // If onRetry runs before onViewHidden has built the slide view, only the base retry runs.
        if (slideView != null)
            slideView.onRetry();
    }

    private void initNothing() {
    }

}
