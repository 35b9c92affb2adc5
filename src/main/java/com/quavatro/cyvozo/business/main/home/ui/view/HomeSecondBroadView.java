/*
 * Builds a two-page screen: a broadcast list and a headline list in a tab-driven pager, under a
 * title area with back and rules buttons. All content is created in onViewHidden. The first page
 * shown comes from viewParam.type and defaults to the broadcast page. currentTab, kept current by
 * the tab listener, decides whether activity resume and pause refresh or stop the broadcast
 * presenter. The rules button fetches text over the network and shows it in a dialog; the request
 * is cancelled on detach.
 */
package com.quavatro.cyvozo.business.main.home.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.galleza.common.ui.display.DisplayUtil;
import com.galleza.common.ui.dialog.IkAlertDialog;
import com.galleza.common.ui.util.DensityUtils;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.viewpager.InkeViewPager;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.main.home.model.HomeContentNetManager;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeBroadcastDeclaredModel;
import com.quavatro.cyvozo.business.room.bottomvp.ui.adapter.GitfsPageAdapter;
import com.quavatro.cyvozo.common.widget.ViewPagerTabs;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import java.util.ArrayList;

import rx.Subscription;

public class HomeSecondBroadView extends CyvoZoBaseView {

    /**
     * Index of the selected page, written only by the tab listener. 0 is the broadcast list and 1
     * is the headline list.
     */
    public int currentTab = 0;

    private HomeSecondBroadCastView broadCastView;
    private HomeSecondHeadlineView headlineView;
    private InkeViewPager viewPager;
    private ViewPagerTabs tabs;

    private Subscription subscription;
    private String type;

    public HomeSecondBroadView(Context context) {
        super(context);
    }

    public HomeSecondBroadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void onViewHidden() {
        super.onViewHidden();
        // onActivityResume, onActivityPause and onActivityDestroy dereference broadCastView, so
        // they depend on this method having run first.
        setContentView(R.layout.home_second_broad_layout);
        View titleSpace = findViewById(R.id.title_space);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) titleSpace.getLayoutParams();
        // Height is 44dp plus the status bar. At density 3 with a 72px status bar, that is 132 +
        // 72 = 204px. The cast requires the parent to be a FrameLayout.
        layoutParams.height = DensityUtils.dp2px(44) + DisplayUtil.getStatusBarHeight(getContext());
        titleSpace.setLayoutParams(layoutParams);
        // Must run before the switch below, because switching on a null String throws
        // NullPointerException and initType guarantees a non-null type.
        initType();
        ImageButton btnBack = findViewById(R.id.btn_back);
        ImageButton btnDeclare = findViewById(R.id.btn_show_declare);
        btnBack.setOnClickListener(view -> {
            onBackClick(view);
        });
        btnDeclare.setOnClickListener(this::onDeclareClick);

        broadCastView = new HomeSecondBroadCastView(getContext());
        headlineView = new HomeSecondHeadlineView(getContext());

        // The titles are listed in the same order as the views added below, so title i labels page
        // i.
        String[] tabTitles = new String[]{"\u5e7f\u64ad\u5899", "\u5934\u6761\u5899"};
        ArrayList<View> views = new ArrayList<>();
        views.add(broadCastView);
        views.add(headlineView);
        viewPager = findViewById(com.wellara.chorus.R.id.view_pager);
        GitfsPageAdapter adapter = new GitfsPageAdapter(views, tabTitles);
        viewPager.setAdapter(adapter);
        tabs = findViewById(R.id.viewpagertabs_relationship);
        tabs.setViewPager(viewPager);

        tabs.setOnPageChangeListener(pageChangeListener);
        tabs.setPadding(DensityUtil.dip2px(getContext(), 0f), 0, DensityUtil.dip2px(getContext(), 0f), 0);
        // A type matching neither case leaves the pager on its default page.
        switch (type) {
            case "broadcast_type":
                viewPager.setCurrentItem(0);
                break;
            case "announce_type":
                viewPager.setCurrentItem(1);
                break;
        }

    }

    /**
     * The host context must be a CyvoZoBaseActivity, or the cast throws.
     */
    private void onBackClick(View v) {
        ((CyvoZoBaseActivity) getContext()).finish();
    }

    private void onDeclareClick(View v) {
        loadDeclaration();
    }

    private void initType() {
        // viewParam comes from the base view; an empty one is created when it is missing, so the
        // type falls back to broadcast_type.
        if (viewParam == null) {
            viewParam = new ViewParam();
        }
        type = viewParam.type;
        if (TextUtils.isEmpty(type))
            type = "broadcast_type";
    }

    public void loadDeclaration() {
        // The subscription is kept so that onDetachedFromWindow can cancel the request.
        subscription = HomeContentNetManager.getBroadcastRules().subscribe(response -> {
            showDeclaration(response);
        });
    }

    private void showDeclaration(ModelHttpResponse response) {
        // A dialog appears only for a successful response with a non-null model while the host
        // Activity is not destroyed; in every other case nothing is shown.
        if (response.success) {
            HomeBroadcastDeclaredModel model = (HomeBroadcastDeclaredModel) response.getData();
            if (model != null && getContext() instanceof Activity && !((Activity) getContext()).isDestroyed()) {
                new IkAlertDialog.Builder(getContext())
                        .setTitle3(ContextUtils.getString(R.string.broadcast_dialog_title))
                        .setMessage(model.data)
                        .setPositiveButton(ContextUtils.getString(R.string.broadcast_dialog_btn), null)
                        .create()
                        .show();
            }
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // The headline page is not reloaded on resume; only the broadcast page reacts here.
        if (currentTab == 0)
            broadCastView.refresh();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        if (currentTab == 0)
            broadCastView.stopPresenter();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Runs whichever tab is selected, so the broadcast presenter is always destroyed with the
        // activity.
        broadCastView.destroyPresenter();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here keeps showDeclaration from running for a view that has left the window.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        super.onDetachedFromWindow();
    }

    private ViewPagerTabs.TabPageListener pageChangeListener = new ViewPagerTabs.TabPageListener() {
        @Override
        public void onScrollStateChanged(int state) {
        }

        @Override
        public void onTabScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onTabSelected(int position) {
            // Selecting page 0 restarts the broadcast list. Any other page first stops the
            // broadcast presenter and then reloads the headlines.
            currentTab = position;
            if (position == 0) {
                broadCastView.refresh();
            } else {
                broadCastView.stopPresenter();
                headlineView.refresh();
            }
        }
    };
}
