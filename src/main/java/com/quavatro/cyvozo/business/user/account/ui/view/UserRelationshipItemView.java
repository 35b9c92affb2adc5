/*
 * Shows one relationship list (friends, follows or fans, picked by the list-type string) with
 * paging, an empty state and follow-on-tap. The type is read while the layout is built in
 * onViewHidden, which every constructor calls; that step also creates the presenter and asks for
 * the first 30 users. The presenter answers through setData for a first page and showRelationship
 * for later pages, and the scroll listener asks for the next page when the last row is reached. A
 * tap on a row follows that user and posts the row on EventBus, and addUser lets a host insert
 * users at the top.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.user.account.UserRelationshipContract;
import com.quavatro.cyvozo.business.user.account.adapter.UserRelationshipAdapter;
import com.quavatro.cyvozo.business.user.account.entity.notify.UserRelationshipEntity;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.account.presenter.UserRelationshipPresenter;
import com.quavatro.cyvozo.common.widget.InkeLoadingView;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.mechanism.log.LegacyTrackers;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class UserRelationshipItemView extends CyvoZoBaseView implements View.OnClickListener, UserRelationshipAdapter.OnItemClickListener, UserRelationshipContract.View2 {
    private RecyclerView recyclerView;
    private View emptyView;
    private ImageView addIcon;
    private TextView addText;
    private TextView searchText;
    private LinearLayout searchButton;
    private InkeLoadingView loadingView;
    /**
     * One of "friend_type", "follow_type" or "fans_type"; the one-argument and attribute
     * constructors leave it null, so no type-specific setup applies.
     */
    private String listType;
    /**
     * The list from the last first-page result; its size is the offset for the next-page request.
     */
    private ArrayList<UserRelationshipEntity.User> users;
    private TextView emptyText;
    private boolean loading;
    private UserRelationshipAdapter adapter;
    private Button tipButton;
    /**
     * Set only when a first page comes back full (30 or more users) and cleared by any short or
     * empty page.
     */
    private boolean hasMore;
    private RelativeLayout searchContainer;

    private UserRelationshipContract.Presenter presenter;

    public UserRelationshipItemView(Context context) {
        super(context);
        onViewHidden();
    }

    public UserRelationshipItemView(Context context, String param) {
        super(context);
        // Must be set before onViewHidden, because that method reads it to choose the tip button,
        // the search bar and the search hint.
        this.listType = param;
        onViewHidden();
    }

    public UserRelationshipItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onViewHidden();
    }


    @Override
    public void onViewHidden() {
        super.onViewHidden();
        this.setContentView(R.layout.view_relationship_item);

        tipButton = findViewById(R.id.btn_tip);
        // The fans list shows the tip button and hides the search bar; every other type does the
        // opposite.
        tipButton.setVisibility("fans_type".equals(listType) ? View.VISIBLE : View.GONE);

        searchContainer = findViewById(R.id.search_container);
        searchContainer.setVisibility("fans_type".equals(listType) ? View.GONE : View.VISIBLE);

        searchButton = findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);

        addIcon = findViewById(R.id.iv_add);
        addIcon.setOnClickListener(this);

        addText = findViewById(R.id.tv_add);
        addText.setOnClickListener(this);

        searchText = findViewById(R.id.tv_search);
        // Only friend and follow lists change the hint; other types keep the layout's text.
        if ("friend_type".equals(listType)) {
            searchText.setText("搜索好友");
        } else if ("follow_type".equals(listType)) {
            searchText.setText("搜索关注的人");
        }

        loadingView = (InkeLoadingView) findViewById(R.id.inke_loading);
        loadingView.setVisibility(GONE);

        emptyView = findViewById(R.id.list_emptyview);
        emptyView.setOnClickListener(this);

        emptyText = (TextView) findViewById(R.id.tv_empty);

        // RecyclerView
        recyclerView = findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layout = new SafeLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layout);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // True only when scrolling has stopped and the last row is visible; with 30 rows
                // that means findLastVisibleItemPosition returns 29.
                boolean isBottom =
                        newState == RecyclerView.SCROLL_STATE_IDLE &&
                                recyclerView.getAdapter() != null &&
                                ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1;


                // 滑到底部且还有更多时加载下一页
                if (isBottom && hasMore && !loading && adapter != null && !CollectionUtils.isEmpty(adapter.getItems())) {
                    // After a full first page of 30 the request is offset 30, size 30; hasMore
                    // blocks further requests once a short page arrives.
                    presenter.loadNextPage(UserManager.getInstance().getUid(),listType, users.size(),30,UserManager.getInstance().getUid());
                }
            }
        });

        // The presenter must exist before loadFirstPage; it reports back through setData and
        // showRelationship.
        presenter = new UserRelationshipPresenter(this);
        presenter.loadFirstPage(UserManager.getInstance().getUid(),listType, 0, 30,UserManager.getInstance().getUid());

    }



    @Override
    protected void onDetachedFromWindow() {
        if (presenter != null) {
            presenter.refresh();
        }
        super.onDetachedFromWindow();
    }


    /**
     * Reloads the first page from offset 0.
     */
    public void reloadFirstPage() {
        presenter.loadFirstPage(UserManager.getInstance().getUid(),listType, 0, 30,UserManager.getInstance().getUid());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add:
            case R.id.tv_add:
                DMGT.openAddFriend(this.getContext(), "", "ucfollow");
                break;
            case R.id.list_emptyview:
                presenter.loadFirstPage(UserManager.getInstance().getUid(),listType, 0, 30,UserManager.getInstance().getUid());
                break;
            case R.id.search_btn:
                DMGT.openFollowSearchTyped(this.getContext(), "", false, 2);
                break;
            default:
                break;
        }
    }

    @Override
    public void setData(UserRelationshipEntity data) {
        // A null result is treated like an empty list: stop the spinner, drop any rows and show
        // the empty view.
        if (data == null) {
            loadingView.hide();
            loading = false;
            UserRelationshipItemView.this.hasMore = false;
            if (this.adapter != null) {
                this.adapter.clearAll();
            }

            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        loadingView.hide();
        loading = false;
        UserRelationshipItemView.this.hasMore = false;

        // An empty list also clears the empty-view text.
        if (CollectionUtils.isEmpty(data.users)) {
            if (this.adapter != null) {
                this.adapter.clearAll();
            }

            emptyView.setVisibility(View.VISIBLE);
            emptyText.setText("");
            return;
        }

        emptyView.setVisibility(View.GONE);

        // A page of exactly 30 may have more behind it, so paging is enabled; 29 users means this
        // was the last page.
        if (data.users.size() >= 30) {
            UserRelationshipItemView.this.hasMore = true;
        }

        // The adapter is created on the first non-empty result, so it must exist before setItems.
        initAdapter();

        users = data.users;
        adapter.setItems(data.users);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void showRelationship(UserRelationshipEntity result) {
        // Handles next pages only and assumes setData already created the adapter.
        loading = false;
        if (CollectionUtils.isEmpty(result.users)) {
            this.hasMore = false;
            return;
        }

        // For example 12 users after a first page of 30 are appended, and no more pages are asked
        // for.
        if (result.users.size() < 30) {
            this.hasMore = false;
        }

        this.adapter.addItems(result.users);
    }

    public void initAdapter() {
        // Created once and reused, so later calls keep the same adapter and listener.
        if (adapter == null) {
            adapter = new UserRelationshipAdapter(this.getContext(), listType);
            adapter.setItems(new ArrayList<>());
            recyclerView.setAdapter(this.adapter);
            adapter.setOnItemClickListener(this);

        }
    }

    @Override
    public void onItemClick(UserRelationshipEntity.User user, int position) {
        // The position is checked against the adapter's rows, which include a row added by addUser.
        if (adapter == null || position < 0 || position >= adapter.getItemCount()) {
            return;
        }

        if (adapter == null) {
            return;
        }

        // The row is redrawn, the user is followed, a follow action is tracked, and the row is
        // posted on EventBus; UserRelationshipView receives it and inserts it at the top of the
        // friend and follow lists.
        adapter.notifyItemChanged(position);

        // 发送关注
        UserInfoCtrl.followUser(user.user);

        // 关注统计
        LegacyTrackers.sendFollowAction(user.user.id,
                "user_relationship", "1", " ", " ", " ", "");

        // 通知列表刷新
        EventBus.getDefault().post(user);
    }


    /**
     * Ignores null, hides the empty view, and creates the adapter when no page has arrived yet.
     */
    public void addUser(UserRelationshipEntity.User entity) {
        if (entity == null) {
            return;
        }

        emptyView.setVisibility(View.GONE);

        if (adapter == null) {
            this.initAdapter();
        }

        // Position 0 puts the new user at the top of the list.
        adapter.insertItem(entity, 0);
    }

    public void addBottomPadding() {
        if (recyclerView != null) {
            // clipToPadding false lets rows scroll through the 75 dp bottom gap, so the last row
            // can move above whatever covers it.
            recyclerView.setPadding(0, 0, 0,dpToPx(getContext(), 75));
            recyclerView.setClipToPadding(false);
        }
    }

    /**
     * dip转pix
     */
    private static int dpToPx(Context context, float dip){
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 75 dp at density 2.75 gives
        // 206.25 + 0.5 = 206.75, so 206.
        return (int) (dip * density + 0.5f);
    }
}
