/*
 * Shows the results of a keyword search in a paged vertical list, with a load-state overlay for
 * loading, empty and error states. onCreate reads "from" and "keyword" from the arguments and
 * hands one shared dataList and this fragment to SearchUserDataSource; onCreateView builds the
 * overlay, the list and LoadMoreHelper; onViewCreated starts the search. The SearchResultCallback
 * methods then drive the view, while LoadMoreHelper asks for further pages through onLoadMore.
 */
package com.quavatro.cyvozo.business.user.search.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.LoadMoreHelper;
import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItem;
import com.quavatro.cyvozo.base.ui.recycleview.other.OnRecyclerDataListener;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.business.user.search.source.SearchUserDataSource;
import com.quavatro.cyvozo.business.user.search.stats.SearchUserStatistics;
import com.quavatro.cyvozo.business.user.search.ui.adapter.SearchResultAdapter;
import com.quavatro.cyvozo.business.user.search.ui.callback.SearchResultCallback;
import com.quavatro.cyvozo.common.widget.base.ActionListener;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment;
import com.quavatro.cyvozo.mechanism.LoadStateView;

import java.util.ArrayList;

public class SearchResultFragment extends CyvoZoBaseFragment implements OnRecyclerDataListener, SearchResultCallback {

    private View rootView;
    private RecyclerView recyclerView;

    /**
     * Shared by reference with the data source, the adapter and LoadMoreHelper, so items the data
     * source adds are the items shown. It stays null when the fragment has no arguments.
     */
    private ArrayList<RecyclerItem> dataList = null;
    private SearchResultAdapter adapter;
    private LoadMoreHelper loadMoreHelper;


    private SearchUserDataSource searchPresenter;
    protected LoadStateView stateLayout;

    private String keyword;
    private String from;

    /**
     * The data source is created with the fragment, before the arguments can be read; it is wired
     * up in onCreate.
     */
    public SearchResultFragment() {
        searchPresenter = new SearchUserDataSource();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments nothing is set up: dataList stays null and init is skipped.
        Bundle bundle = getArguments();
        if (null == bundle) {
            return;
        }
        from = bundle.getString("from");
        dataList = new ArrayList<>();
        searchPresenter.init(this, dataList, from);
        keyword = bundle.getString("keyword");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_layout, container, false);
        initRecyclerView();
        return rootView;
    }

    private void initRecyclerView() {
        // The overlay sits in the container view; its action listener does nothing.
        initStateLayout((ViewGroup) rootView.findViewById(R.id.container));

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView = (RecyclerView) rootView.findViewById(com.wellara.chorus.R.id.recyclerView);
        recyclerView.setLayoutManager(manager);

        adapter = new SearchResultAdapter(getActivity(), from);
        // The helper gets the same list and adapter and uses this fragment as its data listener,
        // which is how onLoadMore gets called.
        loadMoreHelper = LoadMoreHelper.create(AppContext.getAppContext(), recyclerView, this, dataList, adapter);
        loadMoreHelper.setLoadMoreEnabled(true);
    }

    protected void initStateLayout(ViewGroup emptyContainer) {
        stateLayout = new LoadStateView(emptyContainer.getContext(), emptyContainer, new ActionListener() {
            @Override
            public void onAction() {

            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The search starts only after the view exists, because the callbacks touch stateLayout,
        // recyclerView and loadMoreHelper.
        searchPresenter.search(keyword);
    }

    @Override
    public void onLoadMore(int startIndex, int loadCount) {
        // startIndex and loadCount are ignored; only the keyword is passed, and the data source's
        // loadMore decides what comes next.
        searchPresenter.loadMore(keyword);
    }

    @Override
    public void setHasMore(boolean hasMore) {
        // Fails fast if called before initRecyclerView has created the helper.
        if (loadMoreHelper == null) {
            throw new NullPointerException("LoadMore 未初始化");
        }

        if (hasMore) {
            loadMoreHelper.enableLoadMore();
        } else {
            loadMoreHelper.disableLoadMore();
        }
    }

    @Override
    public void onSearchStart() {
        stateLayout.showLoading();
    }

    @Override
    public void refreshList() {
        // The first refresh attaches the adapter with the shared list, and later ones only notify
        // it. Every refresh reports the current list to SearchUserStatistics and tells the helper
        // that loading has finished.
        if (recyclerView.getAdapter() == null) {
            adapter.setData(dataList);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        SearchUserStatistics.report(dataList);
        loadMoreHelper.onLoadFinished();
    }

    @Override
    public void onSearchSuccess() {
        refreshList();
        stateLayout.hide();
    }

    @Override
    public void showEmpty() {
        stateLayout.showEmpty(R.drawable.global_no_person_empty, AppContext.getString(R.string.search_result_no_data));
    }

    @Override
    public void showError() {
        stateLayout.showError();
    }

    @Override
    public void showLoading() {
        stateLayout.showLoading();
    }
}
