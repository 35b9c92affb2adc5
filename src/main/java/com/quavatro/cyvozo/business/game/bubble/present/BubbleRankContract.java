/*
 * Pairs a rank presenter, which loads one of two rank lists chosen by a flag and must be released,
 * with a view that shows either a list or an empty state.
 */
package com.quavatro.cyvozo.business.game.bubble.present;

import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleRank;

import java.util.List;

public interface BubbleRankContract {

    interface Presenter {

        void loadRank(boolean isDayRank);

        void release();
    }

    interface View2 {

        void showRankList(List<GameBubbleRank.Rank> rankList);

        void showEmpty();
    }
}
