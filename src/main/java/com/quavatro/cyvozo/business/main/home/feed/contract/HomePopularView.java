package com.quavatro.cyvozo.business.main.home.feed.contract;

import com.quavatro.cyvozo.business.main.home.model.entity.HomeRecommendTagModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.List;

/**
 * Only showError is required. Every other callback defaults to a no-op.
 */
public interface HomePopularView {

    default void showLives(List<LiveModel> lives) {}

    default void showLivesPage(List<LiveModel> lives, boolean hasMore) {}

    default void showHasMore(boolean hasMore) {}

    default void showTags(List<HomeRecommendTagModel> tags) {}

    void showError();

    default void setStrategy(int strategy) {}

    /**
     * Loading state of the recommend list; views that show no loading state ignore it.
     */
    default void showLoading(boolean show) {}
}
