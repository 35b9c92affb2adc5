/*
 * Loads the bubble rank list and pushes it to a view. loadRank cancels any request still running
 * and fetches up to 200 entries from offset 0. Success ends in showRankList, or in showEmpty when
 * the list is empty or the request fails. The presenter holds the view and the current
 * subscription, and release clears both so no late result reaches a discarded view.
 */
package com.quavatro.cyvozo.business.game.bubble.present;

import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleRank;
import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import java.util.List;

import rx.Subscription;
import rx.Observable;

public class BubbleRankPresenter implements BubbleRankContract.Presenter {

    private BubbleRankContract.View2 view;

    private Subscription subscription;

    public BubbleRankPresenter(BubbleRankContract.View2 view) {
        this.view = view;
    }

    @Override
    public void loadRank(boolean isDayRank) {
        // Cancelling the earlier subscription keeps a slower previous request from overwriting the
        // list loaded for the newly chosen flag.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }

        // isDayRank true sends day 0 and false sends day 1; for example, loadRank(false) requests
        // with day = 1.
        int day = !isDayRank ? 1 : 0;
        Observable<List<GameBubbleRank.Rank>> observable = fetchRank(day);

        subscription = observable
                .subscribe(this::onRankLoaded, this::onRankError);
    }

    private void onRankLoaded(List<GameBubbleRank.Rank> rankList) {
        // view is null after release, so a result arriving then is dropped.
        if (view == null) {
            return;
        }

        // A non-null but empty list is treated like no data and shows the empty state.
        if (rankList != null && !rankList.isEmpty()) {
            view.showRankList(rankList);
        } else {
            view.showEmpty();
        }
    }

    private void onRankError(Throwable throwable) {
        if (view == null) {
            return;
        }

        // Any failure, including the IllegalStateException from extractRankList, shows the empty
        // state rather than an error.
        view.showEmpty();
    }

    @Override
    public void release() {
        view = null;

        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    private static Observable<List<GameBubbleRank.Rank>> fetchRank(int day) {
        BubbleRankParams params = new BubbleRankParams();
        params.day = day;
        params.offset = 0;
        // Only the first 200 entries are requested and nothing here pages further.
        params.count = 200;

        // No callback is passed, so results arrive only through this mapped observable.
        Observable<List<GameBubbleRank.Rank>> observable =
                RxHttp.request(params, new ModelHttpResponse<>(GameBubbleRank.class), null, (byte) 0)
                        .map((response) -> extractRankList(day, response));
        return observable;
    }

    private static List<GameBubbleRank.Rank> extractRankList(int day, ModelHttpResponse<GameBubbleRank> response) {
        // A missing response, data or rank_list is turned into an exception so that the
        // subscriber's error path, onRankError, handles it.
        if (response == null
                || response.getData() == null
                || response.getData().rank_list == null) {
            throw new IllegalStateException("请求榜单异常！day " + day);
        }

        return response.getData().rank_list;
    }

    /**
     * 排行榜
     */
    @UrlBuilder.RequestInfo(path = "App_HOST/api/bubble/rank_list", builder = InkeURLBuilder.class)
    private static class BubbleRankParams extends ParamEntity {
        int count;
        int day;
        int offset;
    }
}
