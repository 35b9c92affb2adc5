/*
 * Builds a four-tab relationship screen: friend, follow and fans lists from
 * UserRelationshipItemView, plus a group chat list, in one view pager. The "type" extra chooses
 * the first tab, and "from" sets the tracking value sent when the group tab opens. The view
 * registers on EventBus when built and unregisters when detached. While registered it receives a
 * followed user posted by an item view and inserts that user into the friend and follow lists.
 * Selecting a tab posts an AccountFlagEvent and shows or hides the level-description link.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.viewpager.InkeViewPager;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.groupchat.view.GroupChatListView;
import com.quavatro.cyvozo.business.room.bottomvp.ui.adapter.GitfsPageAdapter;
import com.quavatro.cyvozo.business.user.account.entity.notify.UserRelationshipEntity;
import com.quavatro.cyvozo.business.user.account.event.AccountFlagEvent;
import com.quavatro.cyvozo.common.widget.ViewPagerTabs;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.network.H5Url;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFriendRelationIconClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGroupTabClick;
import com.quavatro.cyvozo.tracker.Trackers;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class UserRelationshipView extends CyvoZoBaseView implements View.OnClickListener,ViewPagerTabs.TabPageListener {
    private ViewPagerTabs tabs;
    private GlobalTitleBar titleBar;
    private InkeViewPager viewPager;
    private String from;
    /**
     * Public index of the selected tab, kept up to date by onTabSelected.
     */
    public int currentTab = 0;
    private TextView levelDescText;

    private String relationType;
    private GroupChatListView groupView;
    private UserRelationshipItemView friendView;
    private UserRelationshipItemView followView;
    private UserRelationshipItemView fansView;

    public UserRelationshipView(Context context) {
        super(context);
    }

    @Override
    public void onViewHidden() {
        super.onViewHidden();
        this.setContentView(R.layout.view_relationship);

        // A missing ViewParam is replaced by a new one, so the extras reads below do not start
        // from null.
        if (this.viewParam == null) {
            this.viewParam = new ViewParam();
        }
        this.from = this.viewParam.extras.getString("from");

        relationType = viewParam.extras.getString("type");
        // An empty or missing type falls back to the friend tab, so relationType is never null
        // when the switch reads it.
        if (TextUtils.isEmpty(relationType)) {
            relationType = "friend_type";
        }

        this.titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        titleBar.setOnClick(new GlobalTitleBar.BackClickListener() {
            @Override
            public void onBack() {
                ((CyvoZoBaseActivity) getContext()).finish();
            }
        });
        titleBar.setTitle(ContextUtils.getString(R.string.user_relationship_title));

        // These type strings must match the ones UserRelationshipItemView checks; each one chooses
        // that view's layout and its requests.
        friendView = new UserRelationshipItemView(getContext(), "friend_type");
        followView = new UserRelationshipItemView(getContext(), "follow_type");
        fansView = new UserRelationshipItemView(getContext(), "fans_type");
        groupView = new GroupChatListView(getContext(), "uc_group");


        // The order of the pages fixes the tab indices: friend 0, follow 1, fans 2, group 3. The
        // titles, the switch below and onTabSelected all depend on it.
        ArrayList<View> pages = new ArrayList<>();
        pages.add(this.friendView);
        pages.add(followView);
        pages.add(fansView);
        pages.add(groupView);

        // One title for each page, in the same order.
        String[] titles = new String[]{
                getContext().getResources().getString(R.string.user_relationship_friend),
                getContext().getResources().getString(R.string.user_relationship_follow),
                getContext().getResources().getString(R.string.user_relationship_fans),
                "群组",
        };

        levelDescText = findViewById(R.id.relationship);
        levelDescText.setOnClickListener(this);

        viewPager = (InkeViewPager) findViewById(com.wellara.chorus.R.id.view_pager);
        viewPager.setAdapter(new GitfsPageAdapter(pages, titles));

        tabs = (ViewPagerTabs) findViewById(R.id.viewpagertabs_relationship);
        tabs.setIsBold(true);
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(this);
        // Both side paddings are dip2px(0), which is 0 px, so the tabs reach the edges.
        tabs.setPadding(DensityUtil.dip2px(getContext(), 0f), 0, DensityUtil.dip2px(getContext(), 0f), 0);

        // Moves from type to tab index; an unknown type opens the friend tab.
        switch (relationType) {
            case "friend_type":
                viewPager.setCurrentItem(0);
                break;
            case "follow_type":
                viewPager.setCurrentItem(1);
                break;
            case "fans_type":
                viewPager.setCurrentItem(2);
                break;
            case "group_type":
                viewPager.setCurrentItem(3);
                break;
            default:
                viewPager.setCurrentItem(0);
                break;
        }

        // Registration happens after the item views exist, because onEventMainThread writes into
        // friendView and followView.
        registerEventBus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the back button and the title bar's back action finish the host activity.
            case com.wellara.chorus.R.id.back:
                ((CyvoZoBaseActivity) getContext()).finish();
                break;
            case R.id.relationship:
                // Opens the friendship-level help page and tracks the tap with enter "contact".
                WebKitParam param = new WebKitParam(H5Url.FRIENDSHIP_LEVEL_DESC.getUrl());
                InKeWebActivity.openLink(v.getContext(), param);
                TrackFriendRelationIconClick trackFriendRelationIconClick = new TrackFriendRelationIconClick();
                trackFriendRelationIconClick.enter = "contact";
                Trackers.getInstance().sendTrackData(trackFriendRelationIconClick);
                break;
        }
    }

    @Override
    public void onTabScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onScrollStateChanged(int state) {

    }

    @Override
    public void onTabSelected(int position) {
        // Also called when tabs are changed by a swipe; each selection hides the title bar's right
        // subtitle.
        titleBar.getRightSubTitle().setVisibility(GONE);
        currentTab = position;
        // Only the friend tab posts true; every other tab posts false.
        if (position == 0) {
            EventBus.getDefault().post(new AccountFlagEvent(true));
        } else {
            EventBus.getDefault().post(new AccountFlagEvent(false));
        }
        // The group tab has no level link. Its list is reloaded each time it is selected, and the
        // tab tap is tracked.
        if (position == 3) {
            levelDescText.setVisibility(GONE);
            if (groupView != null) {
                groupView.refresh();
            }
            TrackGroupTabClick groupTabClick = new TrackGroupTabClick();
            // enter is "contact" only when the screen was opened with from "uc"; any other value,
            // null included, gives "msg".
            if ("uc".equals(from)){
                groupTabClick.enter = "contact";
            }else {
                groupTabClick.enter = "msg";
            }
            groupTabClick.tab_key = "group";
            Trackers.getInstance().sendTrackData(groupTabClick);
        } else {
            levelDescText.setVisibility(VISIBLE);
        }
    }

    /**
     * EventBus calls this on the main thread for each posted UserRelationshipEntity.User, such as
     * the rows posted by UserRelationshipItemView.onItemClick.
     */
    public void onEventMainThread(UserRelationshipEntity.User item) {
        if (item == null) {
            return;
        }

        // The same user goes to the top of both the friend and the follow lists, but not the fans
        // list.
        this.friendView.addUser(item);
        this.followView.addUser(item);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This pairs with the registration in registerEventBus, so a detached view no longer receives
        // user events.
        unregisterEventBus();
    }

    /**
     * The isRegistered check keeps a second call from registering this view twice.
     */
    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Checking first keeps a detach without an earlier registration from calling unregister.
     */
    private void unregisterEventBus() {
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
