/*
 * Hosts five swipeable lists under one tab strip, in page order chats, friend, follow, fans and
 * group. initTabs builds every list view up front and wires the pager. Its page listener, onResume
 * and onHiddenChanged all lead to refreshCurrentTab, which refreshes only the page in view. The
 * chat list alone also gets resume and pause calls, through refreshCurrentTab and onTabHidden.
 * While the view exists, EventBus delivers Counter events, which gate onResume, and new-user
 * events, which feed the friend and follow lists.
 */
package com.quavatro.cyvozo.business.imchat.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.statusbar.StatusBarUtils;
import com.quavatro.cyvozo.base.ui.viewpager.InkeViewPager;
import com.quavatro.cyvozo.business.groupchat.view.GroupChatListView;
import com.quavatro.cyvozo.business.imchat.dialog.FriendshipLevelDialog;
import com.quavatro.cyvozo.business.imchat.view.IMChatListView;
import com.quavatro.cyvozo.business.room.bottomvp.ui.adapter.GitfsPageAdapter;
import com.quavatro.cyvozo.business.user.account.entity.notify.UserRelationshipEntity;
import com.quavatro.cyvozo.business.user.account.ui.view.UserRelationshipItemView;
import com.quavatro.cyvozo.common.widget.ViewPagerTabs;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.mechanism.event.Counter;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGroupTabClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMsgGroupShow;
import com.quavatro.cyvozo.tracker.Trackers;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MessageFragment extends Fragment {

    private InkeViewPager viewPager;
    private IMChatListView chatListView;
    private UserRelationshipItemView friendListView;
    private UserRelationshipItemView followListView;
    private UserRelationshipItemView fansListView;
    private GroupChatListView groupListView;
    /**
     * Set from Counter events; it starts at 2, the value onResume needs in order to refresh.
     */
    private int tabType = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_message, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTabs(view);
        // Registering here and unregistering in onDestroyView ties event delivery to the view's
        // lifetime; the isRegistered check avoids a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The chat list started in initTabs is released with the view that holds it.
        if (chatListView != null) {
            chatListView.onActivityDestroy();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, the fragment refreshes the current page; when hidden, it pauses the
        // chat list if that is the page in view.
        if (!hidden) {
            onTabShown();
        } else {
            onTabHidden();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // only refresh while the message tab is the selected one
        if (tabType!= 2) return;
        FriendshipLevelDialog.Companion.showIfNeeded(getChildFragmentManager());
        refreshCurrentTab();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unlike onResume, this is not gated by tabType, so the chat list is paused whenever page
        // 0 is current.
        onTabHidden();
    }

    private void onTabShown() {
        refreshCurrentTab();
    }

    private void onTabHidden() {
        // Only page 0 holds the chat list, so pausing is skipped on every other page.
        if (viewPager.getCurrentItem() == 0 && chatListView != null) {
            chatListView.onActivityPause();
        }
    }

    private void refreshCurrentTab() {
        // The page index matches the order in which initTabs added the views: 0 chats, 1 friend, 2
        // follow, 3 fans, 4 group.
        int position = viewPager.getCurrentItem();
        if (position == 0) {
            if (chatListView != null) {
                // Every refresh of page 0 also calls onActivityResume, including each time the
                // user swipes back to it.
                chatListView.onActivityResume();
                chatListView.refresh();
            }
        } else if (position == 1) {
            if (friendListView != null) {
                friendListView.refresh();
            }
        } else if (position == 2) {
            if (followListView != null) {
                followListView.refresh();
            }
        } else if (position == 3) {
            if (fansListView != null) {
                fansListView.refresh();
            }
        } else if (position == 4) {
            if (groupListView != null) {
                groupListView.refresh();
                // Both tracking events go out on every refresh of the group page, whether it comes
                // from selection, resume or being shown again.
                TrackGroupTabClick trackGroupTabClick = new TrackGroupTabClick();
                trackGroupTabClick.enter = "msg";
                trackGroupTabClick.tab_key = "group";
                Trackers.getInstance().sendTrackData(trackGroupTabClick);
                TrackMsgGroupShow trackMsgGroupShow = new TrackMsgGroupShow();
                Trackers.getInstance().sendTrackData(trackMsgGroupShow);
            }
        }
    }

    private void initTabs(View rootView) {
        Context context = getContext();
        View statusView = rootView.findViewById(R.id.view_status_bar_space);
        ViewGroup.LayoutParams params = statusView.getLayoutParams();
        // Sizes the spacer to the status bar height so the content starts below it.
        params.height = StatusBarUtils.getStatusBarHeight(rootView.getContext());
        statusView.setLayoutParams(params);

        ArrayList<View> views = new ArrayList<View>();
        chatListView = new IMChatListView(context, true, null);
        ViewParam param = new ViewParam();
        Bundle b = new Bundle();
        // Tags the chat list with pv_enter set to MessageFragment through its ViewParam extras.
        b.putString("pv_enter", "MessageFragment");
        param.extras = b;
        chatListView.setViewParam(param);
        views.add(chatListView);

        friendListView = new UserRelationshipItemView(context, "friend_type");
        // The relationship and group lists load once here, before any page is selected.
        friendListView.refresh();
        views.add(friendListView);

        followListView = new UserRelationshipItemView(context, "follow_type");
        followListView.refresh();
        views.add(followListView);

        fansListView = new UserRelationshipItemView(context, "fans_type");
        fansListView.refresh();
        views.add(fansListView);

        groupListView = new GroupChatListView(context, "msg_group");
        groupListView.refresh();
        views.add(groupListView);

        // One title per page, in the same order as the views.
        String[] titles = {"\u6d88\u606f", "\u597d\u53cb", "\u5173\u6ce8", "\u7c89\u4e1d", "\u7fa4\u7ec4"};
        ViewPagerTabs tab = (ViewPagerTabs) rootView.findViewById(com.wellara.chorus.R.id.viewPagerTabs);
        viewPager = (InkeViewPager) rootView.findViewById(R.id.viewPager);
        // A limit of 4 keeps four pages on each side of the current one, so all five list views
        // stay alive while swiping.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new GitfsPageAdapter(views, titles));
        tab.setViewPager(viewPager);

        // The chat list gets create and start once here. Its resume and pause then come from
        // refreshCurrentTab and onTabHidden, and its destroy from onDestroyView.
        chatListView.onViewHidden();
        chatListView.onViewShown();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each selection refreshes only the newly shown page.
                refreshCurrentTab();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * EventBus calls this on the main thread because of its name; a non-null user is added to both
     * the follow and friend lists, each only if it has been built.
     */
    public void onEventMainThread(UserRelationshipEntity.User user) {
        if (user == null) {
            return;
        }
        if (followListView != null) {
            followListView.addUser(user);
        }
        if (friendListView != null) {
            friendListView.addUser(user);
        }
    }

    public void onEventMainThread(Counter counter) {
        if (counter == null) return;
        // The last count received replaces tabType, which only onResume reads.
        tabType = counter.count;
    }
}
