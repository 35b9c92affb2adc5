/*
 * Title bar plus a two-tab pager: a verification page and a portrait frame page. initView first
 * normalises the passed ViewParam into privilegeType. It then builds both pages, binds the tabs to
 * the pager and opens the tab that matches the type. Page changes reported by the tabs are
 * recorded in currentPage.
 */
package com.quavatro.cyvozo.business.user.portrait.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.density.DensityUtil;
import com.quavatro.cyvozo.base.ui.viewpager.InkeViewPager;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.business.room.bottomvp.ui.adapter.GitfsPageAdapter;
import com.quavatro.cyvozo.common.widget.ViewPagerTabs;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;

import java.util.ArrayList;

/**
 * 用户认证与精彩头像页面view
 *
 */
public class UserPrivilegeView extends CyvoZoBaseView implements ViewPagerTabs.OnPageChangeListener {
    private GlobalTitleBar titleBar;
    private ViewPagerTabs tabs;
    private InkeViewPager viewPager;
    private UserVerifyView verifyView;
    private UserPortraitFrameView portraitView;

    private String privilegeType;

    /**
     * Starts at 0 and is updated only through onPageSelected.
     */
    public int currentPage = 0;

    public UserPrivilegeView(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.view_relationship);
        // p, the ViewParam from the base view, is normalised here before verifyView receives it
        // and before the switch below reads privilegeType.
        initParam();

        titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        titleBar.setOnClick(() -> finishActivity());

        titleBar.setTitle(AppContext.getString(R.string.privilege_title));

        // Only the verification page receives the parameters; the portrait page is built from the
        // context alone.
        verifyView = new UserVerifyView(getContext(), p);
        portraitView = new UserPortraitFrameView(getContext());

        ArrayList<View> views = new ArrayList<>();
        views.add(verifyView);
        views.add(portraitView);

        String [] titles = new String[]{AppContext.getString(R.string.privilege_tab_verify),
                AppContext.getString(R.string.privilege_tab_portrait)};
        viewPager = (InkeViewPager) findViewById(com.wellara.chorus.R.id.view_pager);
        //适配器
        viewPager.setAdapter(new GitfsPageAdapter(views, titles));

        //绑定
        tabs = (ViewPagerTabs) findViewById(R.id.viewpagertabs_relationship);
        // The tabs are bound to the pager after its adapter is set, and this listener is what
        // reports page changes to onPageSelected.
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(this);
        tabs.setPadding(DensityUtil.dp2px(getContext(), 0.0F), 0, DensityUtil.dp2px(getContext(), 0.0F), 0);

        // initParam leaves privilegeType non-empty, so the switch never sees null; "verify_type"
        // opens page 0, "portrait_type" opens page 1, and other values keep the pager's default
        // page.
        switch (privilegeType) {
            case "verify_type":
                viewPager.setCurrentItem(0);
                break;
            case "portrait_type":
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    /**
     * This assumes the hosting context is an CyvoZoBaseActivity. Any other context throws
     * ClassCastException here.
     */
    private void finishActivity(){
        ((CyvoZoBaseActivity)getContext()).finish();
    }

    /**
     * A missing ViewParam becomes an empty one, and an empty type falls back to "verify_type", so
     * a bare launch opens the verification tab.
     */
    private void initParam() {
        if (p == null)
            p = new ViewParam();
        privilegeType = p.type;
        if (TextUtils.isEmpty(privilegeType))
            privilegeType = "verify_type";
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
