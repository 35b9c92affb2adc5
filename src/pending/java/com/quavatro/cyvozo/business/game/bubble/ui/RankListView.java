/*
 * Lists rank entries in a single-column RecyclerView. Each row shows an avatar, a nickname and a
 * reward that is shortened to a W figure when it is large. Pages are requested from the
 * GameBubblePresenter by catalog, using the number of rows already held as the offset and 200 as
 * the count. A request starts from a tap on the empty view or when the scroll manager finds the
 * last visible row near the end. The loadingMore and hasMore flags gate further requests, and a
 * hidden footer is attached to the adapter during setup.
 */
package com.quavatro.cyvozo.business.game.bubble.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.FlingSpeedRecycleView;
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleRank;
import com.quavatro.cyvozo.business.game.bubble.present.GameBubblePresenter;
import com.quavatro.cyvozo.business.main.home.ui.adapter.HomeHeadAndFootBaseAdapter;
import com.quavatro.cyvozo.business.main.recommend.manager.RecyclerViewScrollManager;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlHelper;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RankListView extends BaseTabView implements View.OnClickListener {

    /**
     * Set through setPresent. While it is null, loadMore sends no request.
     */
    GameBubblePresenter presenter;
    RankListAdapter adapter;
    /**
     * Passed to every loadRankList call. It stays 0 until setCatalog is called.
     */
    int catalog;
    View footerView;
    List<GameBubbleRank.Rank> rankList = new ArrayList<>();
    /**
     * While true, shouldLoadMore refuses to start another page.
     */
    boolean loadingMore = false;
    boolean hasMore = true;

    public RankListView(Context context) {
        super(context);
    }

    public RankListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setViewParam(ViewParam params) {
        super.setViewParam(params);
    }

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.layout_game_bubble_rank_list);
        ViewGroup mViewGroup = (ViewGroup) findViewById(R.id.view_content);
        createLoadingView(mViewGroup);
        FlingSpeedRecycleView recyclerView = findViewById(com.wellara.chorus.R.id.recyclerView);
        recyclerView.setFlingSpeedY(0.7);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new SafeGridLayoutManager(getContext(),1));
        recyclerView.setAdapter(this.adapter = new RankListAdapter(getContext()));
        recyclerView.addOnScrollListener(scrollManager);
        // A tap on the empty view starts a load. hideEmptyView later removes this listener.
        findViewById(R.id.list_empty_view).setOnClickListener(v -> onEmptyClick(v));
        addFooter();
    }

    private void onEmptyClick(View v) {
        loadMore();
    }

    private RecyclerViewScrollManager scrollManager = new RecyclerViewScrollManager() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (isScrollStartPending()) {
                if (adapter.getOriginalItemCount() > 0) {
                    recyclerView.canScrollVertically(-1);
                }
            }
        }

        @Override
        public boolean shouldLoadMore() {
            if (loadingMore)
                return false;
            else if (adapter.getOriginalItemCount() <= 0)
                return false;
            else if (lastVisiblePosition <= 0 || lastVisiblePosition < adapter.getOriginalItemCount() - 4)
                return false;
            else if (!hasMore)
                return false;
            else
                return true;
        }

        @Override
        public void onLoadMore() {
            loadMore();
        }

        @Override
        public void onScrollStart() {

        }

        @Override
        public boolean shouldAutoLoad() {
            return false;
        }

        @Override
        public void autoLoad() {

        }
    };

    /**
     * The offset is rankList.size(), so each request continues after the rows already held.
     */
    private void loadMore() {
        AppLogger.log("Bubble.loadMore()");
        loadingMore = true;
        // The spinner and hiding of the empty view apply only to the first page.
        if (rankList.isEmpty()) {
            loadingView.showLoading();
            hideEmptyView();
        }
        if (null != presenter) {
            presenter.loadRankList(catalog, rankList.size(), 200);
        }
    }

    public void setPresent(GameBubblePresenter presenter) {
        this.presenter = presenter;
    }

    public void setCatalog(int catalog) {
        this.catalog = catalog;
    }


    private void hideEmptyView() {
        findViewById(R.id.list_empty_view).setVisibility(View.GONE);
        findViewById(R.id.list_empty_view).setOnClickListener(null);
    }

    private void addFooter() {
        this.adapter.addFooterView(getFooter());
    }

    /**
     * Inflates the footer once and reuses it. Each call resets its text and hides it again.
     */
    private View getFooter() {
        if (footerView == null) {
            footerView = LayoutInflater.from(getContext())
                    .inflate(R.layout.layout_game_bubble_rank_list_footer, this, false);
        }
        TextView textView = footerView.findViewById(R.id.bubble_footer);
        textView.setText(R.string.bubble_footer_limit200);
        footerView.setVisibility(View.GONE);
        return footerView;
    }

    @Override
    public void onClick(View v) {
        // Loads only if the list still has no rows.
        if (v.getId() == R.id.list_empty_view && adapter.getOriginalItemCount() <= 0) {
            loadMore();
        }
    }

    private static class RankItemHolder extends BaseRecycleViewHolder {
        private SimpleDraweeView avatarView;
        private TextView nameView;
        private TextView valueView;
        private ImageView unitView;

        public RankItemHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.rank_avatar);
            nameView = itemView.findViewById(R.id.rank_name);
            valueView = itemView.findViewById(R.id.rank_value);
            unitView = itemView.findViewById(R.id.rank_unit);
        }

        public static BaseRecycleViewHolder create(LayoutInflater layoutInflater, ViewGroup parent) {
            View view = layoutInflater.inflate(R.layout.layout_game_bubble_rank_list_item, parent, false);
            return new RankItemHolder(view);
        }

        @Override
        public void bindData(Object model, int position) {
            // Models that are not Rank entries leave the row unchanged.
            if (!(model instanceof GameBubbleRank.Rank)) {
                return;
            }
            GameBubbleRank.Rank data = (GameBubbleRank.Rank) model;
            valueView.setText(formatReward(data.reward));
            // Avatar and name are set only when the entry has a user. Otherwise the row keeps
            // whatever the holder showed last.
            if (data.user != null) {
                // An empty portrait falls back to a bundled resource URI. Any other portrait is
                // resolved through ImageUrlHelper.
                String avatar = TextUtils.isEmpty(data.user.portrait) ? "res://com.quavatro.cyvozo/2131232181" : toImageUrl(data.user.portrait);
                ImageLoader.load(avatarView, avatar, ImageRequest.CacheChoice.SMALL);
                nameView.setText(data.user.nick);
            }

        }

        private String toImageUrl(String portrait) {
            return ImageUrlHelper.getImageUrl(portrait);
        }

        /**
         * An empty value, or one that is not all digits such as "-5", shows "-". Values from
         * 99999000 up show the capped "9999.9W+". Values above 1000000 are divided by 10000 and
         * cut to one decimal. Everything else is shown as is.
         */
        private String formatReward(String reward) {
            if (TextUtils.isEmpty(reward) || !TextUtils.isDigitsOnly(reward)) {
                return "-";
            } else {
                int point;
                try {
                    point = Integer.parseInt(reward);
                } catch (NumberFormatException e) {
                    // Digits only but beyond the int range, so it is above the cap.
                    return "9999.9W+";
                }
                if (point >= 99999000) {
                    return "9999.9W+";
                } else if (point > 1000000) {
                    // Example: 1234567 / 10000 = 123.4567, which rounds DOWN to "123.4", giving
                    // "123.4W". Exactly 1000000 skips this branch and prints "1000000".
                    DecimalFormat decimalFormat = new DecimalFormat("#.0");
                    decimalFormat.setRoundingMode(RoundingMode.DOWN);
                    return String.format(Locale.getDefault(), "%sW", decimalFormat.format(point / 10000f));
                } else {
                    return String.valueOf(point);
                }
            }
        }
    }

    private static class RankListAdapter extends HomeHeadAndFootBaseAdapter {

        public RankListAdapter(Context context) {
            // The context must be an Activity, or this cast throws.
            super((Activity) context);
        }

        @Override
        public BaseRecycleViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
            // Only view type 1 gets a row holder. Any other type returns null.
            switch (viewType) {
                case 1:
                    return RankItemHolder.create(inflater, parent);
            }
            return null;
        }
    }
}
