/*
 * Shows a paged list of one user's followers or followings, chosen by the view param's type
 * ("type_fans" or "type_follows") and uid. onViewHidden builds the list and must run before
 * onRetry or any load, since both read type and uid. onRetry asks for the first page, and loadMore
 * asks for the page at offset users.size(), ten users at a time. Both answer through listCallback,
 * which merges the page into the loaded users and hands the result to onListLoaded. The loading
 * flag, hasMore and total are shared by these steps so that only one request is in flight and
 * paging stops at the server total.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.CellListAdapter;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.account.ui.view.cell.UserListCell;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanListModel;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.base.cell.GetMoreCell;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class FriendsView extends CyvoZoBaseView implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    /**
     * Backing list given to the adapter in onViewHidden; after that it is cleared and refilled in
     * place, so the adapter keeps seeing the same instance.
     */
    private ArrayList<UserFollowingOrFanModel> users = null;
    private CellListAdapter<UserFollowingOrFanModel> adapter;
    private String type;
    private int uid;
    private GetMoreCell getMoreCell;
    /**
     * Cleared by updateHasMore once the loaded count reaches total; only onViewHidden sets it back
     * to true.
     */
    private boolean hasMore = true;
    /**
     * True from showLoading until a response or failure arrives; loadMore returns early while it
     * is set.
     */
    private boolean loading = false;
    /**
     * Server-reported number of users; -1 until the first successful response.
     */
    private int total = -1;
    private TextView noUsersTip;
    private View failureContainer;
    private ListView listView;
    private Context context;

    public FriendsView(Context context) {
        super(context);
        this.context = context;
    }

    public FriendsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onViewHidden() {
        super.onViewHidden();
        setContentView(R.layout.user_list_friends);
        this.type = getViewParam().type;
        // data must hold the uid as a decimal string, or parseInt throws NumberFormatException.
        this.uid = Integer.parseInt(getViewParam().data.toString());

        createLoadingView((ViewGroup) this.findViewById(com.cyvozo.gift.R.id.container));

        this.failureContainer = findViewById(R.id.failure_container);
        this.noUsersTip = (TextView) findViewById(R.id.no_users_tip);

        this.listView = (ListView) this.findViewById(R.id.listview);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnScrollListener(this);

        this.getMoreCell = new GetMoreCell(getContext());
        this.getMoreCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMore();
            }
        });
        this.getMoreCell.setVisibility(View.GONE);
        // The footer is added before setAdapter and removed right after it; older ListView
        // versions accept a later addFooterView only if a footer was present when the adapter was
        // set.
        this.listView.addFooterView(this.getMoreCell);

        adapter = new CellListAdapter<>(this.getCellClass());
        this.listView.setAdapter(adapter);
        this.listView.removeFooterView(this.getMoreCell);
        this.users = new ArrayList<>();
        this.adapter.setData(this.users);
        hasMore = true;

    }

    public Class<?> getCellClass() {
        return UserListCell.class;
    }

    @Override
    public void onRetry() {
        super.onRetry();
        showLoading();
        if (type.equals("type_fans")) {
            // Offset 0 and page size 10; this path does not check loading, and showLoading sets
            // it.
            UserInfoCtrl.getFans(uid, 0, 10, listCallback).subscribe(new DefaultSubscriber("fans refresh error"));
        } else if (type.equals("type_follows")) {
            UserInfoCtrl.getFollowings(uid, 0, 10, listCallback).subscribe(new DefaultSubscriber("follow refresh error"));
        }
    }

    private HttpCallback<ModelHttpResponse<UserFollowingOrFanListModel>> listCallback = new HttpCallback() {

        @Override
        public void onSuccess(HttpResponse httpResponse) {
            this.handleSuccess((ModelHttpResponse<UserFollowingOrFanListModel>) httpResponse);
        }

        public void handleSuccess(ModelHttpResponse<UserFollowingOrFanListModel> result) {
            // Footer state is set before the page is examined: with nothing loaded the full-screen
            // loading view is hidden, otherwise the footer goes back to its "more" title.
            if (isListEmpty()) {
                loadingView.hide();
                getMoreCell.setVisibility(View.GONE);
            } else {
                getMoreCell.showContent();
                getMoreCell.setTitle(ContextUtils.getString(R.string.global_more));
            }

            if (result != null && result.getData() != null) {
                UserFollowingOrFanListModel model = result.getData();
                if (model != null && model.dm_error == 0 && !CollectionUtils.isEmpty(model.users)) {
                    // merge with the loaded users and drop duplicates, keeping order
                    LinkedHashSet<UserFollowingOrFanModel> tempSet = new LinkedHashSet<>();
                    // Loaded users go first, so a page fetched again at offset 0 keeps the current
                    // order; duplicates are judged by the model's equals and hashCode.
                    tempSet.addAll(users);
                    tempSet.addAll(model.users);
                    model.users = new ArrayList<>(tempSet);
                }
                // model may still carry a nonzero dm_error here, which onListLoaded treats as a
                // failure.
                onListLoaded(model);
            } else {
                onListLoaded(null);
            }

        }

        @Override
        public void onFail(int code, String msg) {
            // Clearing the flag lets the user try again: an empty list shows the no-content state,
            // otherwise the footer offers a tap to load more.
            loading = false;
            if (isListEmpty()) {
                loadingView.showNoContent();
                getMoreCell.setVisibility(View.GONE);
            } else {
                getMoreCell.setVisibility(View.VISIBLE);
                getMoreCell.showContent();
                getMoreCell.setTitle(ContextUtils.getString(R.string.userhome_click_to_getmore));
            }
        }

    };

    /**
     * Set when the footer is re-added after the first non-empty page, so addFooterView runs there
     * at most once.
     */
    private boolean footerAdded = false;

    private void onListLoaded(UserFollowingOrFanListModel model) {
        if (model != null && model.dm_error == 0) {
            this.total = model.total;
            // An empty page on an empty list replaces the list with the "no followings" or "no
            // fans" tip; an empty page after earlier ones only resets the footer title.
            if (CollectionUtils.isEmpty(model.users)) {
                if (isListEmpty()) {
                    loadingView.hide();
                    failureContainer.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    noUsersTip.setText(getFailureTip());
                } else {
                    getMoreCell.setTitle(ContextUtils.getString(R.string.userhome_click_to_getmore));
                }
                updateHasMore(total);
                loading = false;
                return;
            }

            if (!footerAdded) {
                footerAdded = true;
                this.listView.addFooterView(this.getMoreCell);
            }
            getMoreCell.setVisibility(View.VISIBLE);

            // model.users was already merged with the previous users in handleSuccess, so clearing
            // and refilling grows the list instead of replacing it.
            users.clear();
            users.addAll(model.users);
            loading = false;
            adapter.notifyDataSetChanged();

            updateHasMore(total);

        } else {
            // Reached for a null model or a nonzero dm_error.
            showFailureTip();
            loading = false;
        }
    }

    private void showFailureTip() {
        if (isListEmpty()) {
            loadingView.showNoContent(R.drawable.global_no_data_empty, getFailureTip());
        } else {
            getMoreCell.setTitle(ContextUtils.getString(R.string.userhome_click_to_getmore));
        }
    }

    private void showLoading() {
        loading = true;
        if (isListEmpty()) {
            loadingView.showLoading();
            getMoreCell.setVisibility(View.GONE);
        } else {
            getMoreCell.setVisibility(View.VISIBLE);
            getMoreCell.showLoading();
        }
    }

    private void updateHasMore(int total) {
        // Example: with total 25, pages of 10 give 10, 20, then 25 users; only after the third
        // page does 25 >= 25 remove the footer and stop paging.
        if (this.users.size() >= total) {
            this.getMoreCell.setVisibility(View.GONE);
            this.listView.removeFooterView(this.getMoreCell);
            this.hasMore = false;
        }
    }

    private boolean isListEmpty() {
        return CollectionUtils.isEmpty(this.users);
    }

    /**
     * Falls back to the generic loading-failure text when type is neither value.
     */
    private String getFailureTip() {
        if ("type_follows".equals(type)) {
            return ContextUtils.getString(R.string.userhome_no_followings);
        } else if ("type_fans".equals(type)) {
            return ContextUtils.getString(R.string.userhome_no_fans);
        }
        return ContextUtils.getString(R.string.global_loading_failure);
    }

    /**
     * synchronized plus the loading flag keep a second request from starting while one is pending;
     * offset users.size() asks for the page after the last loaded user.
     */
    private synchronized void loadMore() {
        if (loading) {
            return;
        }
        showLoading();
        if ("type_follows".equals(type)) {
            UserInfoCtrl.getFollowings(uid, users.size(), 10, listCallback).subscribe(new DefaultSubscriber("follow refresh error"));
        } else if ("type_fans".equals(type)) {
            UserInfoCtrl.getFans(uid, users.size(), 10, listCallback).subscribe(new DefaultSubscriber("fans refresh error"));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Only a tap on the footer cell loads more, and only while hasMore holds; taps on user
        // rows do nothing here.
        if (view == this.getMoreCell && this.hasMore) {
            loadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // getCount includes the footer. Example: 40 rows with row 15 as the last visible gives
            // 25, below 30, so the next page is requested as soon as scrolling stops.
            if (view.getCount() - view.getLastVisiblePosition() < 30 && this.hasMore) {
                loadMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
