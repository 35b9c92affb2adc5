/*
 * Adds paged load-more to a RecyclerView. attachLoadMore installs a LoadMoreScrollListener that,
 * near the end of the list, sets the loading flag, appends a loading ListItem to the shared items
 * list and asks the callback for currentPage. The caller then reports onLoadSuccess or
 * onLoadFailed; 100 ms later the flag is cleared and the row removed, and success also advances
 * the page. The items list should be the one the adapter shows, because the row is added to it
 * directly and removed through the adapter's notifications.
 */
package com.quavatro.cyvozo.base.ui.recycleview.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.quavatro.cyvozo.base.ui.recycleview.adapter.InkeBaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.other.LoadMoreCallback;
import com.quavatro.cyvozo.base.ui.recycleview.other.LoadMoreCondition;
import com.quavatro.cyvozo.base.ui.recycleview.other.LoadMoreScrollListener;

import java.util.List;

public class LoadMoreHelper {

    private Context context;
    private RecyclerView recyclerView;
    private LoadMoreCallback loadMoreCallback;
    private LoadMoreCondition loadMoreCondition;
    /**
     * Blocks a second trigger while a page is in flight; it is set when the loading row is added
     * and cleared only by the posted runnables.
     */
    private volatile boolean loading;
    private boolean enabled = true;

    List<ListItem> items;
    InkeBaseRecyclerAdapter adapter;
    private int currentPage;
    /**
     * Index of the loading row, equal to the item count at the moment loading was triggered.
     */
    private int loadingPosition;
    private int firstPage = 1;
    private GridLayoutManager.SpanSizeLookup spanSizeLookup;

    private LoadMoreHelper(Context context, RecyclerView recyclerView, LoadMoreCallback listener, List<ListItem> items, InkeBaseRecyclerAdapter adapter) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.loadMoreCallback = listener;
        this.items = items;
        this.adapter = adapter;
        currentPage = 1;
    }


    public static LoadMoreHelper create(Context context, RecyclerView recyclerView, final LoadMoreCallback listener, final List<ListItem> items, InkeBaseRecyclerAdapter adapter) {
        if (recyclerView == null)
            throw new IllegalAccessError("can't create a loadMoreHelper by null target!");
        return new LoadMoreHelper(context, recyclerView, listener, items, adapter);
    }

    public void attachLoadMore() {
        // Removes every scroll listener on the RecyclerView, not only earlier load-more ones, so
        // attaching again does not stack duplicates.
        recyclerView.clearOnScrollListeners();
        if (isEnabled()) {
            final int pageCount; //每页item个数

            // Attaching again restarts paging from firstPage.
            currentPage = firstPage;

            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            // The span count also serves as the listener's trigger threshold, so a 3-column grid
            // starts loading once the last visible position reaches the item count minus 3.
            if (manager instanceof GridLayoutManager) {
                pageCount = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
            } else if (manager instanceof StaggeredGridLayoutManager) {
                pageCount = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
            } else {
                pageCount = 1;
            }
            recyclerView.addOnScrollListener(new LoadMoreScrollListener(pageCount) {
                @Override
                public boolean canLoadMore() {
                    return null == loadMoreCondition ? super.canLoadMore() : loadMoreCondition.canLoadMore();
                }

                @Override
                public boolean isLoading() {
                    return loading;
                }

                @Override
                public void addLoadingItem() {
                    if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                        final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                        // The current lookup is saved so removeLoadingItem can put it back.
                        spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
                        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                // itemCount is the count captured by the scroll listener, which is
                                // the index where the loading row is appended, so that row spans
                                // the full grid width while every other item takes one span.
                                if (position == itemCount) {
                                    return pageCount;
                                }
                                return 1;
                            }
                        });
                    }
                    //加一个显示加载中的item
                    if (loadMoreCallback != null && items != null) {
                        loading = true;
                        String text = isNetworkAvailable(context) ? "正在加载，请稍候…" : "当前网络异常,请检查网络";
                        // The loading row uses view type Integer.MAX_VALUE, and its text depends
                        // on connectivity at this moment.
                        items.add(new ListItem(Integer.MAX_VALUE, text));
                    }
                }

                @Override
                public void onLoadMore(int lastPosition) {
                    loadingPosition = lastPosition;
                    if (loadMoreCallback != null) {
                        // The caller loads currentPage and must then call onLoadSuccess or
                        // onLoadFailed; otherwise loading stays true and scrolling never triggers
                        // again.
                        loadMoreCallback.onLoadMore(currentPage, lastPosition);
                    }

                }
            });
        }
    }

    public void onLoadSuccess() {
        //刷新一页
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loading = false;
                removeLoadingItem();
                currentPage++;
            }
        }, 100);
    }

    public void onLoadFailed() {
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loading = false;
                removeLoadingItem();
            }
        }, 100);
    }

    /**
     * 移除加载更多的item
     */
    private void removeLoadingItem() {
        // Removes the row only while the saved index is in range and non-zero, so a loading row
        // appended to an empty list stays. Items appended at the end, for example with addItems on
        // the same list, land after the loading row and leave it at loadingPosition.
        if (loadMoreCallback != null && adapter != null && items != null && loadingPosition < items.size() && loadingPosition != 0) {
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {//回退span
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                layoutManager.setSpanSizeLookup(spanSizeLookup);
            }

            items.remove(loadingPosition);
            adapter.notifyItemRemoved(loadingPosition);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isAvailable();
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivity.getActiveNetworkInfo();
    }

}
