/*
 * Accompaniment search screen with three stacked panels, recommendations, results and search
 * history, plus an empty tip, switched by three show methods. onViewHidden builds all of it and
 * must run before anything else. Typing, submitting or picking a history entry calls search, which
 * runs searchRunnable; that waits in one-second steps while a request is out, then asks for the
 * first 15 results through searchCallback, which replaces the list. A scroll that comes to rest on
 * the last result while hasMore is set fetches the next 15 from offset results.size() through
 * loadMoreCallback, which appends. The loading flag, shared by both callbacks, keeps one request
 * in flight.
 */
package com.quavatro.cyvozo.business.audio.playlist.search;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.CellListAdapter;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.audio.playlist.search.cell.AudioAccoSearchCell;
import com.quavatro.cyvozo.business.audio.playlist.search.cell.AudioSearchHistoryCell;
import com.quavatro.cyvozo.business.room.acco.model.manager.SearchHistory;
import com.quavatro.cyvozo.business.user.search.ui.view.FindFriendHeadView;
import com.quavatro.cyvozo.business.user.search.ui.view.SearchFriendHeadView;
import com.quavatro.cyvozo.common.util.KeyboardUtils;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.entity.acco.AccoModel;
import com.quavatro.cyvozo.entity.acco.AccompanyListModel;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import java.util.ArrayList;

public class AudioAccoSearchListView extends CyvoZoBaseView implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, FindFriendHeadView.OnSearchListener,
        SearchFriendHeadView.OnEachWordListener, SearchFriendHeadView.OnFocusChangeListener,
        SearchFriendHeadView.OnDeleteClickListener {

    /**
     * Request fields for the search call; start and count are kept as strings and filled from ints
     * by requestSearch.
     */
    @UrlBuilder.RequestInfo(path = "App_HOST/api/accompany/search", builder = InkeDefaultURLBuilder.class)
    static class RequestAccompanySearchParam extends ParamEntity {
        public String keyword;
        public String start;
        public String count;
    }

    /**
     * Fills the request from the arguments and subscribes at once; nothing is returned, and the
     * outcome arrives only through callback. Example: start 30 and count 15 are stored as "30" and
     * "15".
     */
    public static void requestSearch(HttpCallback<ModelHttpResponse<AccompanyListModel>> callback, String keyword, int start, int count) {
        RequestAccompanySearchParam param = new RequestAccompanySearchParam();
        param.keyword = keyword;
        param.start = String.valueOf(start);
        param.count = String.valueOf(count);
        RxHttp.requestWrapped(param, new ModelHttpResponse(AccompanyListModel.class), callback, (byte) 0).subscribe();
    }

    /**
     * Static, so all instances share it; it binds to the looper of the thread that first
     * initializes the class, and the delayed retries of searchRunnable are queued here.
     */
    private static final Handler handler = new Handler();

    private AudioSearchAccoHeadView headView;

    private ImageButton backButton;
    private TextView cancelButton;

    private AudioAccoRecListView recListView;
    private ListView resultListView;
    private ListView historyListView;

    private TextView emptyTipView;

    private CellListAdapter<AccoModel> resultAdapter;
    private CellListAdapter<String> historyAdapter;

    private SearchHistory searchHistory;
    /**
     * Rows the result adapter shows. A first-page response replaces it, later pages append to it,
     * and its size is the offset for the next page.
     */
    private ArrayList<AccoModel> results = null;
    /**
     * Cleared only by updateHasMore once results reach total; set again by a new search or by
     * clearResults.
     */
    private boolean hasMore = true;
    /**
     * Last keyword given to search; searchRunnable and loadMore read it when they run, not when
     * they are scheduled.
     */
    private String keyword = "";
    private boolean loading = false;
    /**
     * Result count reported by the last response, or -1 until one arrives.
     */
    private int total = -1;

    public AudioAccoSearchListView(Context context) {
        super(context);
    }

    public AudioAccoSearchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewHidden() {
        super.onViewHidden();
        // Inflation happens here rather than in the constructors, so every child view field is
        // null until this runs.
        setContentView(R.layout.audio_acco_search);


        recListView = (AudioAccoRecListView) findViewById(R.id.audio_acco_rec_list_view); //推荐列表
        backButton = findViewById(com.wellara.chorus.R.id.back);   //返回键
        backButton.setOnClickListener(this);    //返回键

        cancelButton = findViewById(com.cyvozo.gift.R.id.btn_cancel); //退出搜索
        cancelButton.setOnClickListener(this);

        headView = findViewById(com.wellara.chorus.R.id.head_view);    //搜索输入框
        headView.setOnSearchListener(this);
        headView.setEachWordSearchListener(this);
        headView.setOnFoucsChangeListener(this);
        headView.setOnSearchDeleteButtonClick(this);
        headView.setHint(ContextUtils.getString(R.string.acco_main_search_hint));

        resultListView = findViewById(R.id.lv_acco_search);
        resultListView.setOnScrollListener(this);

        emptyTipView = findViewById(R.id.txt_search_empty);//结果为空时

        resultAdapter = new CellListAdapter(AudioAccoSearchCell.class); //搜索结果适配器
        resultListView.setAdapter(resultAdapter);
        results = new ArrayList();
        resultAdapter.setData(results);

        historyListView = findViewById(R.id.lv_acco_history);  //搜索历史列表
        historyListView.setOnItemClickListener(this);
        historyAdapter = new CellListAdapter(AudioSearchHistoryCell.class);
        historyListView.setAdapter(historyAdapter);

        searchHistory = new SearchHistory("acc.search.history");    //搜索的对象

        hasMore = true;

        showRecommendList();
        recListView.onViewHidden();
        recListView.onRetry();
    }

    public void setClickListener(View.OnClickListener listener) {
        this.backButton.setOnClickListener(listener);
        this.cancelButton.setOnClickListener(listener);
    }

    @Override
    public void onRetry() {
        super.onRetry();
    }

    private void showRecommendList() {
        recListView.setVisibility(VISIBLE);
        resultListView.setVisibility(INVISIBLE);
        historyListView.setVisibility(INVISIBLE);//历史列表
        emptyTipView.setVisibility(GONE);
    }

    private void showSearchResults() {
        recListView.setVisibility(INVISIBLE);
        resultListView.setVisibility(VISIBLE);
        historyListView.setVisibility(INVISIBLE);//历史列表
    }

    private void showSearchHistory() {
        recListView.setVisibility(INVISIBLE);
        resultListView.setVisibility(INVISIBLE);
        emptyTipView.setVisibility(GONE);

        ArrayList<String> history = searchHistory.getHistory();
        if (history != null && history.size() > 0) {
            historyAdapter.setData(history);  //历史列表loaded
            historyListView.setVisibility(VISIBLE);
        }
    }

    /**
     * Example: with 15 results shown, this asks for 15 more starting at offset 15.
     */
    private void loadMore() {
        if (loading) {
            return;
        }
        loading = true;
        requestSearch(loadMoreCallback, keyword, results.size(), 15);
    }


    private HttpCallback<ModelHttpResponse<AccompanyListModel>> searchCallback = new HttpCallback() {
        @Override
        public void onSuccess(HttpResponse response) {
            handleResponse((ModelHttpResponse<AccompanyListModel>) response);
        }

        public void handleResponse(ModelHttpResponse<AccompanyListModel> response) {
            // Cleared first on every path, so a searchRunnable waiting on the flag can go ahead on
            // its next retry.
            loading = false;
            if (null != response && response.success) {
                AccompanyListModel model = response.getData();
                if (model == null) {
                    clearResults();
                    return;
                }

                total = model.total;

                if (CollectionUtils.isEmpty(model.results)) {
                    // clearResults sets hasMore true, and updateHasMore clears it again only if
                    // total is 0 or less. With total 0 the list then stops asking for pages.
                    clearResults();
                    updateHasMore(total);
                    emptyTipView.setText(R.string.audio_acco_search_empty);//暂无搜索结果
                    emptyTipView.setVisibility(VISIBLE);
                    return;
                }

                emptyTipView.setVisibility(GONE);
                // From here on, the response's list is the one loadMoreCallback appends to and
                // whose size sets the next offset.
                results = model.results;    //获取搜索到的结果
                resultAdapter.setData(results);
                updateHasMore(total);
            } else {
                emptyTipView.setText(R.string.audio_acco_search_fail);//搜索失败，请重试
                emptyTipView.setVisibility(VISIBLE);
                clearResults();
            }
        }

        @Override
        public void onFail(int code, String msg) {
            loading = false;
            emptyTipView.setText(R.string.audio_acco_search_fail);
            emptyTipView.setVisibility(VISIBLE);
            clearResults();
        }
    };


    private HttpCallback<ModelHttpResponse<AccompanyListModel>> loadMoreCallback = new HttpCallback() {
        @Override
        public void onSuccess(HttpResponse response) {
            handleResponse((ModelHttpResponse<AccompanyListModel>) response);
        }

        // On a null response, an unsuccessful response, missing data or onFail, results and
        // hasMore stay as they were, so the next idle scroll to the bottom asks for the same
        // offset again.
        public void handleResponse(ModelHttpResponse<AccompanyListModel> response) {
            loading = false;
            if (null != response && response.success) {
                AccompanyListModel model = response.getData();
                if (model == null) {
                    return;
                }

                total = model.total;

                // An empty page keeps hasMore unless results already reach total. With total 40
                // and 30 results it stays true, and the next scroll asks from offset 30 again.
                if (CollectionUtils.isEmpty(model.results)) {
                    updateHasMore(total);
                    return;
                }

                results.addAll(model.results);
                resultAdapter.notifyDataSetChanged();
                updateHasMore(total);
            }
        }

        @Override
        public void onFail(int code, String msg) {
            loading = false;
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The cast requires getContext() to be a CyvoZoBaseActivity; any other context throws
        // ClassCastException.
        if (id == com.wellara.chorus.R.id.back) {
            ((CyvoZoBaseActivity) getContext()).onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String history = historyAdapter.getItem(position);  //获取item，searchHistory。且已load
        if (TextUtils.isEmpty(history)) {
            return;
        }

        // A chosen entry is shown in the box and searched again, which also saves it to history;
        // the keyboard is hidden half a second later.
        headView.setText(history);
        search(history, true);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.hideKeyboard((Activity) getContext(), getWindowToken());
            }
        }, 500);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Runs for every touch that passes through this view. A touch outside headView hides the
        // keyboard, and any failure in that check is printed and ignored.
        try {
            if (!UserViewUtils.isTouchInsideView(event, headView)) {
                KeyboardUtils.hideKeyboard((Activity) getContext(), getWindowToken());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clears focus from the search input
        headView.search();
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Same end-of-list test as the recommendation list, plus hasMore. On an empty result list
        // both sides are -1, so an idle scroll still calls loadMore at offset 0.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                view.getLastVisiblePosition() == view.getCount() - 1 && hasMore) {
            loadMore();
        }
    }

    /**
     * Compares against the field total, which each caller has just set to the value it passes.
     * Example: 30 results and total 30 clears hasMore, while 15 results and total 40 leaves it as
     * it was. It never sets hasMore true.
     */
    private void updateHasMore(int total) {
        if (results.size() >= this.total) {
            hasMore = false;
        }
    }

    private void search(String keyword, boolean saveHistory) {
        // Stored before the empty check, so an empty keyword still replaces the one a pending
        // searchRunnable or loadMore will use.
        this.keyword = keyword;
        if (TextUtils.isEmpty(this.keyword)) {
            return;
        }

        // While a request is out, any pending run is replaced by one a second later, so rapid
        // typing collapses into one request for the latest keyword. The panels are not switched in
        // this branch.
        if (loading) {
            handler.removeCallbacks(searchRunnable);
            handler.postDelayed(searchRunnable, 1000);
            if (saveHistory) {
                searchHistory.addHistory(this.keyword);
            }
            return;
        }

        // Only submitted searches and history picks pass true; onWordChanged passes false, so
        // typing alone adds no history.
        if (saveHistory) {
            searchHistory.addHistory(this.keyword);
        }
        post(searchRunnable);
        showSearchResults();
    }


    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // Waits while another request is still running, so its page cannot mix with this one.
            if (loading) {
                handler.removeCallbacks(this);
                handler.postDelayed(this, 1000);
                return;
            }
            // hasMore is reset before the request, but the old rows stay on screen until
            // searchCallback replaces or clears them.
            resetHasMore();
            recListView.setVisibility(INVISIBLE);
            resultListView.setVisibility(VISIBLE);
            loading = true;
            requestSearch(searchCallback, keyword, 0, 15);
        }
    };

    private void resetHasMore() {
        hasMore = true;
    }

    /**
     * Empties the list in place rather than dropping it, so results stays non-null for loadMore
     * and updateHasMore; setting hasMore allows paging again.
     */
    private void clearResults() {
        if (results != null) {
            results.clear();
        }
        resultAdapter.notifyDataSetChanged();
        hasMore = true;
    }

    @Override
    public void onSearch(String keyword) {
        search(keyword, true);
    }

    @Override
    public void onFocus() {
        // Focusing the input switches to history, and the delete button switches back to
        // recommendations.
        showSearchHistory();
    }

    @Override
    public void onWordChanged(String keyword) {
        search(keyword, false);
    }

    @Override
    public void onDeleteClick() {
        showRecommendList();
    }
}
