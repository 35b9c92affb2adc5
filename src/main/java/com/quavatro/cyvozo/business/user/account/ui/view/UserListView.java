/*
 * Screen for a user's followers or followings, holding a title bar, add buttons, an optional
 * search bar and a nested FriendsView that does the list work. onViewHidden builds the layout and
 * passes its own view param to the FriendsView before calling that view's onViewHidden, because
 * the child reads type and uid from the param. onViewShown sets the title from the type, and retry
 * and activity destroy are forwarded to the child.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.user.follow.presenter.FollowContract;
import com.quavatro.cyvozo.business.user.follow.presenter.FollowMediator;
import com.quavatro.cyvozo.common.util.StringUtils;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackUcFollowSearch;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.tracker.Trackers;

public class UserListView extends CyvoZoBaseView implements View.OnClickListener, FollowContract.FollowView {
    private GlobalTitleBar titleBar;
    private FriendsView friendsView;

    private ImageView addIcon;
    private TextView addText;
    private View divider;

    private FollowMediator followPresenter;

    /**
     * True when the listed uid equals the signed-in user's uid; data must parse as an int.
     */
    private boolean isSelf = false;
    private String viewType;

    private RelativeLayout searchContainer;

    public UserListView(Context context) {
        super(context);
    }

    @Override
    public void onViewHidden() {
        super.onViewHidden();
        setContentView(R.layout.user_list);

        this.titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        // Back assumes the context is an CyvoZoBaseActivity. Any other context fails the cast.
        this.titleBar.setOnClick(new GlobalTitleBar.BackClickListener() {
            @Override
            public void onBack() {
                ((CyvoZoBaseActivity) getContext()).finish();
            }
        });
        this.titleBar.setVisibleTitleBarView(View.GONE);

        this.addIcon = (ImageView) this.findViewById(R.id.iv_add);
        this.addIcon.setOnClickListener(this);

        this.addText = (TextView) findViewById(R.id.tv_add);
        this.addText.setOnClickListener(this);

        this.divider = findViewById(R.id.line);

        // The presenter receives this view as its FollowContract.FollowView.
        this.followPresenter = new FollowMediator(this);
        this.viewType = getViewParam().type;

        this.isSelf = UserManager.getInstance().getUid() == Integer.parseInt(getViewParam().data.toString());

        searchContainer = (RelativeLayout) findViewById(R.id.search_container);
        searchContainer.setOnClickListener(this);
        searchContainer.setVisibility(GONE);

        // only the own followings list shows the search bar
        if (isSelf && !"type_fans".equals(this.viewType) && "type_follows".equals(this.viewType)) {
            searchContainer.setVisibility(VISIBLE);
            divider.setVisibility(VISIBLE);
        }

        friendsView = (FriendsView) this.findViewById(R.id.friends_view);
        // setViewParam must come before the child's onViewHidden, which reads type and data from
        // the param.
        friendsView.setViewParam(this.getViewParam());
        friendsView.onViewHidden();
    }

    @Override
    public void onRetry() {
        super.onRetry();
        this.friendsView.onRetry();
    }

    /**
     * Target of the fans subtitle link; while it is empty, the subtitle click does nothing.
     */
    private String linkUrl;

    @Override
    public void onViewShown() {
        super.onViewShown();
        // Only the fans list gets a subtitle click handler; both list types switch the title bar
        // to style 2.
        if ("type_fans".equals(this.viewType)) {
            titleBar.setTitle(ContextUtils.getString(R.string.userhome_fans));
            titleBar.setStyle(2);
            titleBar.setOnSubTitleClick(new GlobalTitleBar.SubTitleClickListener() {

                @Override
                public void click() {
                    if (!StringUtils.isEmpty(linkUrl)) {
                        WebKitParam param = new WebKitParam(ContextUtils.getString(R.string.fans_enter_skip), linkUrl);
                        InKeWebActivity.openLink(getContext(), param);
                    }
                }
            });
        } else if ("type_follows".equals(viewType)) {
            titleBar.setTitle(ContextUtils.getString(R.string.userhome_followings));
            titleBar.setStyle(2);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both the icon and the text send the follow-search tracking event, then open user
            // search, passing an empty string and "ucfollow".
            case R.id.iv_add:
            case R.id.tv_add:
                trackFollowSearch();
                DMGT.openUserSearch(getContext(), "", "ucfollow");
                break;
            // The search bar is visible only on one's own followings list; a tap routes to
            // DMGT.openFollowingSearch with an empty string.
            case R.id.search_container:
                DMGT.openFollowingSearch(getContext(), "");
                break;

        }
    }

    private void trackFollowSearch() {
        TrackUcFollowSearch trackUcFollowSearch = new TrackUcFollowSearch();
        Trackers.getInstance().sendTrackData(trackUcFollowSearch);
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Forwards destroy to the nested list view; the null check covers a destroy that comes
        // before onViewHidden has set friendsView.
        if (friendsView != null) {
            friendsView.onActivityDestroy();
        }
    }
}
