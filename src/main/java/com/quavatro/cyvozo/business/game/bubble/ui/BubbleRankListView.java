/*
 * Shows one ranking page as a vertical list of users with their rewards, or an empty view when
 * there are none. setDaily picks the list and creates the presenter. loadData asks the presenter
 * for that rank, and its answers arrive through showRankList or showEmpty, both of which go to
 * setData. The list jumps to the top on the first delivery after inflation or after a detach from
 * the window, and detaching also releases the presenter. The adapter appends one footer row after
 * the ranks.
 */
package com.quavatro.cyvozo.business.game.bubble.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleRank;
import com.quavatro.cyvozo.business.game.bubble.present.BubbleRankContract;
import com.quavatro.cyvozo.business.game.bubble.present.BubbleRankPresenter;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 砸蛋榜单
 */
public class BubbleRankListView extends FrameLayout implements BubbleRankContract.View2 {


    private RecyclerView recyclerView;
    private View emptyView;
    private RankAdapter rankAdapter;
    /**
     * Passed to loadRank on every load; true unless setDaily says otherwise.
     */
    private boolean isDaily = true;
    private BubbleRankContract.Presenter presenter;
    /**
     * A one-shot flag: set at inflation and on detach, and cleared by the first setData that
     * follows.
     */
    private boolean needScrollToTop = true;

    public BubbleRankListView(Context context) {
        super(context);
        initView(context);
    }

    public BubbleRankListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BubbleRankListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Must run before loadData, which does nothing while the presenter is null. Each call builds a
     * new presenter, and returning this lets it chain onto the constructor.
     */
    public BubbleRankListView setDaily(boolean daily) {
        isDaily = daily;
        this.presenter = new BubbleRankPresenter(this);
        return BubbleRankListView.this;
    }

    public void loadData() {
        if (presenter != null) {
            presenter.loadRank(isDaily);
        }
    }

    private void initView(Context context) {
        inflate(context, R.layout.layout_game_bubble_rank_list_view, this);
        recyclerView = ((RecyclerView) findViewById(com.wellara.chorus.R.id.recyclerView));
        emptyView = findViewById(R.id.list_empty_view);
        LinearLayoutManager llManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(llManager);
        needScrollToTop = true;
    }

    @Override
    public void showRankList(List<GameBubbleRank.Rank> rankList) {
        setData(rankList);
    }

    @Override
    public void showEmpty() {
        setData(null);
    }

    public void setData(List<GameBubbleRank.Rank> data) {
        // Empty or null data only swaps visibility, so the adapter keeps its old rows behind the
        // empty view.
        if (data == null || data.isEmpty()) {
            recyclerView.setVisibility(GONE);
            emptyView.setVisibility(VISIBLE);
        } else {
            recyclerView.setVisibility(VISIBLE);
            emptyView.setVisibility(GONE);
            // The first non-empty data creates the adapter; later data replaces its rows in place.
            if (rankAdapter == null) {
                rankAdapter = new RankAdapter(data);
                recyclerView.setAdapter(rankAdapter);
            } else {
                rankAdapter.replaceData(data);
            }
        }
        // The scroll reset also runs for empty data, which uses up the flag.
        if (recyclerView != null && needScrollToTop) {
            needScrollToTop = false;
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (presenter != null) {
            presenter.release();
        }
        // Re-arms the scroll so the next data after reattaching starts at the top.
        needScrollToTop = true;
        super.onDetachedFromWindow();
    }


    /**
     * Keeps its own list, filled by copying in the constructor or by replaceData, so later changes
     * to the caller's list do not alter the rows.
     */
    private static class RankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<GameBubbleRank.Rank> rankList;

        public RankAdapter(List<GameBubbleRank.Rank> rankList) {
            if (rankList != null) {
                this.rankList = new ArrayList<>(rankList);
            } else {
                this.rankList = new ArrayList<>();
            }
        }

        public void replaceData(List<GameBubbleRank.Rank> data) {
            // Null is ignored and the current rows stay.
            if (data != null) {
                this.rankList.clear();
                this.rankList.addAll(data);
                notifyDataSetChanged();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 1 is a rank row; any other type is the footer.
            if (viewType == 1) {
                return RankItemViewHolder.create(parent);
            } else {

                return FooterViewHolder.create(parent);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if (viewType == 1 && holder instanceof RankItemViewHolder) {
                ((RankItemViewHolder) holder).bind(rankList.get(position));
            } else if (viewType == 2 && holder instanceof FooterViewHolder) {
                FooterViewHolder footerHolder = (FooterViewHolder) holder;
                // Fewer than 200 ranks shows a "no more" footer; 200 or more shows "only the first
                // 200 are shown".
                if (getDataCount() < 200) {
                    footerHolder.footerText.setText("没有更多了～");
                } else {
                    footerHolder.footerText.setText("仅显示前200条");
                }
            }
        }

        @Override
        public int getItemCount() {
            //多一个footer
            return getDataCount() + 1;
        }

        private int getDataCount() {
            return rankList == null ? 0 : rankList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Any position outside the rank range is the footer.
            return (position < 0 || position >= getDataCount()) ? 2 : 1;
        }
    }


    private static class RankItemViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView avatarView;
        private TextView nameView;
        private TextView valueView;

        static RankItemViewHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_game_bubble_rank_list_item_view, parent, false);
            return new RankItemViewHolder(view);
        }

        RankItemViewHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.rank_avatar);
            nameView = (TextView) itemView.findViewById(R.id.rank_name);
            valueView = (TextView) itemView.findViewById(R.id.rank_value);
        }

        /**
         * The reward is set even when user is null; without a user the avatar shows the
         * placeholder and the name is empty.
         */
        void bind(GameBubbleRank.Rank item) {
            valueView.setText(formatReward(item.reward));
            if (item.user == null) {
                avatarView.setActualImageResource(R.drawable.user_avatar_circle_place_holder);
                nameView.setText("");
                return;
            }
            if (TextUtils.isEmpty(item.user.portrait)) {
                avatarView.setActualImageResource(R.drawable.user_avatar_circle_place_holder);
            } else {
                avatarView.setImageURI(item.user.portrait);
            }
            nameView.setText(item.user.nick);
        }

        private String formatReward(String reward) {
            // Empty or non-digit text, including a minus sign, shows "-".
            if (TextUtils.isEmpty(reward) || !TextUtils.isDigitsOnly(reward)) {
                return "-";
            }
            int value;
            try {
                value = Integer.parseInt(reward);
            } catch (NumberFormatException e) {
                // Digit strings too long for an int get the same cap as very large values.
                return "9999.9W+";
            }
            // For example, 1234567 gives 123.4567 with tenths rounded down, so "123.4W". 1000000
            // itself is not over the limit and shows as "1000000".
            if (value >= 99999000) {
                return "9999.9W+";
            }
            if (value > 1000000) {
                DecimalFormat df = new DecimalFormat("#.0");
                df.setRoundingMode(RoundingMode.DOWN);
                return String.format(Locale.getDefault(), "%sW", df.format(value / 10000d));
            }
            return String.valueOf(value);
        }
    }

    private static class FooterViewHolder extends RecyclerView.ViewHolder {

        TextView footerText;

        static FooterViewHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_game_bubble_rank_list_footer, parent, false);
            return new FooterViewHolder(view);
        }

        FooterViewHolder(View itemView) {
            super(itemView);
            footerText = (TextView) itemView.findViewById(R.id.bubble_footer);
        }
    }
}
