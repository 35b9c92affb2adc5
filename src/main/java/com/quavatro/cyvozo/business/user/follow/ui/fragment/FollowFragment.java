/*
 * Shows a paged user list in a RecyclerView and implements FollowView so that a
 * FollowListPresenter can drive it. The constructor that takes a presenter creates dataList and
 * binds the presenter to it before any view exists; the presenter fills that list and calls
 * refreshList. Scrolling to the end triggers onLoadMore, which asks the presenter for the next
 * page, and setLoadMoreEnabled passes the page outcome back to LoadMoreHelper. The "type" and
 * "save_search_history" arguments are read in onCreateView before the adapter is built.
 */
package com.quavatro.cyvozo.business.user.follow.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.base.ui.recycleview.helper.LoadMoreHelper;
import com.quavatro.cyvozo.base.ui.recycleview.other.LoadMoreCallback;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.user.follow.presenter.FollowListPresenter;
import com.quavatro.cyvozo.business.user.follow.ui.adapter.FollowAdapter;
import com.quavatro.cyvozo.business.user.follow.ui.view.FollowView;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment;
import com.quavatro.cyvozo.common.widget.base.RetryListener;
import com.quavatro.cyvozo.mechanism.LoadingViewHolder;

import java.util.ArrayList;

public class FollowFragment extends CyvoZoBaseFragment implements LoadMoreCallback, FollowView {
    private static final String TAG = FollowFragment.class.getSimpleName();
    private View rootView;
    private LoadingViewHolder stateView;
    // 关注列表
    private RecyclerView recyclerView;
    private LoadMoreHelper loadMoreHelper;
    private FollowAdapter adapter;
    // 持久显示列表的数据容器
    private ArrayList<ListItem> dataList = null;
    private int type;
    private boolean saveSearchHistory;

    private FollowListPresenter presenter;

    public FollowFragment() {

    }

    /**
     * Binding happens here, before onCreateView, so the presenter already holds the list when the
     * views and adapter are created. A null presenter leaves both presenter and dataList null.
     */
    public FollowFragment(FollowListPresenter fp) {
        this();
        // 传入presenter
        if (fp != null) {
            presenter = fp;
            dataList = new ArrayList<>();
            presenter.bind(this, dataList);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_layout, container, false);
        // 获取参数
        Bundle bundle = getArguments();
        // Missing arguments keep type at 0 and saveSearchHistory false.
        if (bundle != null) {
            type = bundle.getInt("type");
            saveSearchHistory = bundle.getBoolean("save_search_history");
        }
        // This must run after the arguments are read, because the adapter copies type and
        // saveSearchHistory when it is constructed.
        initViews();
        return rootView;
    }

    private void initViews() {
        initStateView((ViewGroup) rootView.findViewById(com.cyvozo.gift.R.id.container));
        recyclerView = rootView.findViewById(com.wellara.chorus.R.id.recyclerView);
        SafeLinearLayoutManager layoutManager = new SafeLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new FollowAdapter(getActivity(), type, saveSearchHistory);
        // The helper receives the same dataList that the presenter fills, and this fragment as its
        // LoadMoreCallback.
        loadMoreHelper = LoadMoreHelper.create(ContextUtils.getAppContext(), recyclerView, this, dataList, adapter);
        loadMoreHelper.setEnabled(true);
    }

    private void initStateView(ViewGroup container) {
        stateView = new LoadingViewHolder(container.getContext(), container, new RetryListener() {
            @Override
            public void onRetry() {

            }
        });
    }

    /**
     * The adapter is attached to the RecyclerView only on the first call, when dataList is handed
     * to it. Later calls redraw every row from that same list, which the presenter has already
     * changed. attachLoadMore runs in both cases.
     */
    @Override
    public void refreshList() {
        // 刷新列表
        if (recyclerView.getAdapter() == null) {
            // 设置adapter
            recyclerView.setAdapter(adapter);
            adapter.setItems(dataList);
        } else {
            adapter.notifyDataSetChanged();
        }

        loadMoreHelper.attachLoadMore();
    }

    // 显示加载中
    @Override
    public void showLoading() {
        stateView.showLoading();
    }

    // 显示空
    @Override
    public void showEmpty() {
        stateView.showNoContent(R.drawable.global_no_data_empty,
                ContextUtils.getString(R.string.userhome_search_user_noresult));
    }

    // 显示加载中
    @Override
    public void showLoadingView() {
        stateView.showLoading();
    }

    // 隐藏加载中
    @Override
    public void hideLoadingView() {
        stateView.hideLoading();
    }

    /**
     * The index range is not passed on, because loadNextPage takes no arguments.
     */
    @Override
    public void onLoadMore(int fromIndex, int toIndex) {
        // 执行LoadMore
        presenter.loadNextPage();
    }

    /**
     * true reports a successful load to the helper and false a failed one. Calling this before
     * onCreateView throws, because the helper is only created in initViews.
     */
    @Override
    public void setLoadMoreEnabled(boolean isShowLoadMore) {
        LoadMoreHelper loadMoreHelper = this.loadMoreHelper;
        if (loadMoreHelper == null) {
            throw new NullPointerException("LoadMore 未初始化");
        }
        if (isShowLoadMore) {
            loadMoreHelper.onLoadSuccess();
        } else {
            loadMoreHelper.onLoadFailed();
        }
    }
}
