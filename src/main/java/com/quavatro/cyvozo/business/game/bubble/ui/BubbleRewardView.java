/*
 * Shows the paged reward history. getFirstPage asks the presenter for 20 rows from offset 0.
 * Scrolling to the last row while more remain asks for the next 20, with the adapter's current
 * item count as the offset. Results return through showRewards, which turns them into ListItems
 * (type 1 for a reward, type 2 for the end marker) in the shared rewards list. isLoading blocks
 * overlapping requests, and hasMore is set only when a full page arrives. A tap on the empty view
 * retries the first page, and the back button is forwarded to the click listener.
 */
package com.quavatro.cyvozo.business.game.bubble.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.game.bubble.adapter.BubbleRewardAdapter;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleReward;
import com.quavatro.cyvozo.business.game.bubble.present.GameBubbleContract;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.common.widget.InkeLoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 *  砸蛋的中奖历史
 */

public class BubbleRewardView extends CustomBaseViewLinear implements View.OnClickListener {
    private GameBubbleContract presenter;
    private RecyclerView recyclerView;
    private BubbleRewardAdapter rewardAdapter;
    private View.OnClickListener clickListener;
    private InkeLoadingView loadingView;
    private boolean isLoading; //是否正在加载
    private boolean hasMore; //是否有更多可以加载
    private View emptyView;
    /**
     * Handed to the adapter through setItems only when the RecyclerView has no adapter yet; later
     * pages change this list and just notify.
     */
    private ArrayList<ListItem> rewards = null;

    public BubbleRewardView(Context context) {
        super(context);
    }

    public BubbleRewardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleRewardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_game_bubble_reward;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.bubble_reward_back).setOnClickListener(this);
        loadingView = (InkeLoadingView) findViewById(R.id.inke_loading);
        emptyView = findViewById(R.id.list_emptyview);
        emptyView.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        SafeLinearLayoutManager layoutManager = new SafeLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Paging starts only when scrolling stops with the last row visible, the adapter has
        // items, more pages remain and no request is open.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                boolean lastScrollItem = false;
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getAdapter() != null) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    lastScrollItem = linearLayoutManager.findLastVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1;
                }
                if (lastScrollItem && hasMore && !isLoading && rewardAdapter!=null && !CollectionUtils.isEmpty(rewardAdapter.getItems())) {
                    isLoading = true;
                    getMorePage();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick(v)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.bubble_reward_back) {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        } else if (id == R.id.list_emptyview) {
            getFirstPage();
        }
    }

    public void setPresenter(GameBubbleContract presenter){
        this.presenter = presenter;
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void getFirstPage() {
        // Shows the spinner and hides the empty view until showRewards answers.
        isLoading = true;
        loadingView.setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);
        if (presenter != null) {
            presenter.requestRewards(0,20);
        }
    }

    private void getMorePage(){
        isLoading = true;
        if (presenter != null) {
            // After one full first page of 20 non-null rewards, the offset here is 20.
            presenter.requestRewards(rewardAdapter.getItems().size(),20);
        }
    }

    public void showRewards(List<GameBubbleReward.Reward> rewards,boolean first){
        if (loadingView != null) {
            loadingView.hide();
        }
        // hasMore is reset on every answer, and only a full page sets it again.
        isLoading = false;
        hasMore = false;
        if (first) {
            // An empty first page shows the empty view and returns, leaving any earlier rows in
            // the list.
            if (CollectionUtils.isEmpty(rewards)) {
                emptyView.setVisibility(VISIBLE);
                return;
            }else {
                emptyView.setVisibility(GONE);
            }
        }
        if (this.rewards == null) {
            this.rewards = new ArrayList<>();
        }
        if (first) {
            // A first page replaces all earlier rows, including an old end marker.
            this.rewards.clear();
        }
        for (int i = 0; i < rewards.size(); i++) {
            GameBubbleReward.Reward sticks = rewards.get(i);
            // Null entries are skipped but still count toward the page size below.
            if (sticks == null) {
                continue;
            }
            this.rewards.add(new ListItem(1,sticks));
        }
        // A page of exactly 20 sets hasMore, so the next request may come back empty. That empty
        // page adds no rows, and since 0 < 20 it appends the end marker.
        if (rewards.size() >= 20) { //不足一页了说明没有更多了
            hasMore = true;
        } else {
            this.rewards.add(new ListItem(2,1));
        }
        refreshAdapter();
        if (first && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    private void refreshAdapter() {
        // The adapter is built once with the presenter and reused for every page.
        if (rewardAdapter == null) {
            rewardAdapter = new BubbleRewardAdapter(getContext(),presenter);
        }
        if (recyclerView.getAdapter() == null) {
            rewardAdapter.setItems(rewards);
            recyclerView.setAdapter(rewardAdapter);
        }else{
            rewardAdapter.notifyDataSetChanged();
        }
    }
}
