package com.quavatro.cyvozo.business.main.home.presenter.view;

import com.quavatro.cyvozo.business.main.home.model.entity.HomeRecommendTagModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.List;

/**
 * The popular section as HomePopularPresenterV2 drives it: tags, a page of lives (replaced or
 * appended), whether more pages remain, the server's display strategy, and load failures.
 */
public interface HomePopularView {

    void showTags(List<HomeRecommendTagModel> tags);

    void showLives(List<LiveModel> lives);

    void appendLives(List<LiveModel> lives, boolean hasMore);

    void setHasMore(boolean hasMore);

    void setStrategy(int strategy);

    void showLoadError();
}
