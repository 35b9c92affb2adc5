/*
 * Tab view that lists search results for users or rooms and pages through them. init reads the
 * caller's extras, then builds the load-state view, the RecyclerView, the adapter, the data source
 * and the load-more helper. The data source, adapter and helper all share one result list. The
 * data source fills that list and reports back through the callback methods here (showData,
 * showEmpty, showLoading, setLoadMoreEnabled). search starts a new query and loadData fetches the
 * next page. Both pick the user or room path by comparing searchMode with the user-search title
 * string.
 */
package com.quavatro.cyvozo.business.user.search.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.LoadMoreHelper;
import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItem;
import com.quavatro.cyvozo.base.ui.recycleview.other.OnRecyclerDataListener;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.business.user.search.data.SearchUserDataSource;
import com.quavatro.cyvozo.business.user.search.statistics.SearchUserStatistics;
import com.quavatro.cyvozo.business.user.search.ui.adapter.SearchResultAdapter;
import com.quavatro.cyvozo.business.user.search.ui.contract.SearchResultCallback;
import com.quavatro.cyvozo.common.widget.base.ActionListener;
import com.quavatro.cyvozo.mechanism.LoadStateView;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;

import java.util.ArrayList;

public class SearchUserView extends BaseTabView implements OnRecyclerDataListener, SearchResultCallback {
    protected LoadStateView stateView;

    private RecyclerView recyclerView;
    private SearchResultAdapter resultAdapter;
    private LoadMoreHelper loadMoreHelper;
    /**
     * 存放数据
     */
    private ArrayList<RecyclerItem> dataList = null;

    private SearchUserDataSource dataSource = new SearchUserDataSource();

    private String keyword = "";
    /**
     * Keyword of the last search dispatched; both fields start as "", so calling search before a
     * keyword is set returns without searching.
     */
    private String lastKeyword = "";
    private String from = "用户";
    /**
     * Only a value equal, ignoring case, to the user-search title selects user search; any other
     * value from the "room" extra selects room search.
     */
    private String searchMode = AppContext.getString(R.string.search_by_user_title);

    public SearchUserView(Context context) {
        super(context);
    }

    public SearchUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.fragment_search_layout);

        // Extras override all three defaults; a bundle missing "from" or "keyword" replaces that
        // default with null, while a missing "room" keeps the user-search default.
        Bundle bundle = getViewParam().extras;
        if (bundle != null) {
            from = bundle.getString("from");
            keyword = bundle.getString("keyword");
            searchMode = bundle.getString("room", searchMode);
        }

        ViewGroup container = (ViewGroup) findViewById(R.id.container);
        createStateView(container);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = (RecyclerView) findViewById(com.wellara.chorus.R.id.recyclerView);
        recyclerView.setLayoutManager(linearLayoutManager);

        // from must already hold its extras value here, because the adapter and the data source
        // each receive it once at this point.
        resultAdapter = new SearchResultAdapter(getContext(), from);
        // The same list instance is handed to the data source, the load-more helper and later the
        // adapter, so it must not be replaced after init.
        dataList = new ArrayList<>();
        dataSource.init(this, dataList, from);
        // The helper receives this view as its data listener, so its load-more requests arrive in
        // loadData.
        loadMoreHelper = LoadMoreHelper.create(AppContext.getContext(), recyclerView, this, dataList, resultAdapter);
        loadMoreHelper.setEnabled(true);
    }

    public void search() {
        // ♥输入相同的关键字不搜索了
        if (keyword.equals(lastKeyword)) {
            return;
        }

        // The string resource is fetched on each call and compared ignoring case, so "room" extras
        // that differ only in case still select user search.
        if (searchMode.equalsIgnoreCase(AppContext.getString(R.string.search_by_user_title))) {
            dataSource.searchByUser(keyword);
        } else {
            dataSource.searchByRoom(keyword);
        }
        // Recorded only after a request was dispatched, so a repeated keyword is skipped only once
        // it has actually been searched.
        lastKeyword = keyword;
    }

    /**
     * A repeated keyword still returns early in search even when from differs from the previous
     * call.
     */
    public void setSearchParams(String from, String keyword) {
        this.from = from;
        this.keyword = keyword;
        search();
    }

    @Override
    protected LoadStateView createStateView(ViewGroup container) {
        // The retry action does nothing, so tapping it in the state view starts no new load.
        stateView = new LoadStateView(container.getContext(), container, new ActionListener() {
            @Override
            public void onAction() {

            }
        });
        return stateView;
    }

    @Override
    public void loadData(int bottomId, int limit) {
        if (searchMode.equalsIgnoreCase(AppContext.getString(R.string.search_by_user_title))) {
            dataSource.loadMoreByUser(keyword);
        } else {
            dataSource.loadMoreByRoom(keyword);
        }
    }

    @Override
    public void showData() {
        // The first result attaches the adapter to the shared list; later results only notify,
        // since the adapter already holds that same list.
        if (recyclerView.getAdapter() == null) {
            resultAdapter.setData(dataList);
            recyclerView.setAdapter(resultAdapter);
        } else {
            resultAdapter.notifyDataSetChanged();
        }
        // Reports the whole current list on each display, including items already reported for
        // earlier pages.
        SearchUserStatistics.report(dataList);
        // Tells the helper the load has ended after every display.
        loadMoreHelper.onLoadFinished();
    }

    @Override
    public void refreshData() {
        showData();
        stateView.showContent();
    }

    @Override
    public void showEmpty() {
        stateView.showEmpty(R.drawable.global_no_person_empty, AppContext.getString(R.string.search_result_no_data));
        // Guarded because resultAdapter exists only after init has run.
        if (resultAdapter != null) {
            resultAdapter.clearData();
        }
    }

    @Override
    public void showLoading() {
        stateView.showLoading();
    }

    @Override
    public void hideLoading() {
        stateView.hideLoading();
    }

    @Override
    public void setLoadMoreEnabled(boolean enabled) {
        // Throws with a message rather than failing silently when the data source calls this
        // before init has built the helper.
        if (loadMoreHelper == null) {
            throw new NullPointerException("LoadMore 未初始化");
        }
        if (enabled) {
            loadMoreHelper.enableLoadMore();
        } else {
            loadMoreHelper.disableLoadMore();
        }
    }

    @Override
    public void showError() {
        // Only hides the loading indicator; the list and state view keep what they showed before
        // the error.
        stateView.hideLoading();
    }
}
