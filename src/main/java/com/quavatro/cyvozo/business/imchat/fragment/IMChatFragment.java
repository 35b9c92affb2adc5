/*
 * Wraps a chat list tab view in a fragment. Each onCreateView builds a new IMChatListView with a
 * top spacer whose height comes from a dimension resource, and passes the fragment's arguments
 * through ViewParam. The fragment forwards resume and destroy to the view, and on resume it
 * refreshes only when the main page index equals this tab's type.
 */
package com.quavatro.cyvozo.business.imchat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.imchat.view.IMChatListView;
import com.quavatro.cyvozo.business.main.ui.view.MainView;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;

public class IMChatFragment extends CyvoZoBaseFragment {
    private BaseTabView tabView;
    /**
     * The page index this tab stands for, compared with MainView.currentPage on resume.
     */
    private int tabType = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A recreated view replaces the old one, so the previous view gets its destroy callback
        // before it is dropped.
        if (tabView != null) {
            tabView.onActivityDestroy();
        }
        initView();
        return tabView;
    }

    private void initView() {

        ViewParam param = new ViewParam();
        param.extras = this.getArguments();
        View topViewPreHolder = new View(getContext());
        // Spacer height comes from a dimension resource and is passed to the list view with full
        // width.
        int listTopMarginHeight = getResources().getDimensionPixelOffset(R.dimen.inke_home_bottom_height);
        ViewGroup.LayoutParams topViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, listTopMarginHeight);
        topViewPreHolder.setLayoutParams(topViewParams);

        tabView = new IMChatListView(getActivity(), true, topViewPreHolder);
        tabView.setViewParam(param);

        tabView.onViewHidden();
        tabView.onViewShown();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Attaches whichever view the latest onCreateView built.
        attachTabView(tabView);
    }

    @Override
    public void onResume() {
        super.onResume();

        // When another tab is the current page, resume neither forwards to the view nor refreshes
        // it.
        if (tabType != MainView.currentPage) {
            return;
        }
        if (tabView == null) {
            return;
        }

        tabView.onActivityResume();
        refreshTab();
    }

    public void refreshTab() {
        if (tabView == null) {
            return;
        }
        tabView.refresh();
    }


    @Override
    public void onDestroy() {
        // The view is destroyed before the fragment's own teardown.
        if (tabView != null) {
            tabView.onActivityDestroy();
        }
        super.onDestroy();
    }
}
