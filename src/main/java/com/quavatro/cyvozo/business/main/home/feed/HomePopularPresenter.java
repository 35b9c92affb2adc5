/*
 * Loads popular-room data for a popular view through three requests to the same fetchPopular
 * endpoint, which differ only in their parameters. They are an initial load with tags, a six-item
 * load for one tag, and a larger load for one tag that excludes given ids. Each request builds a
 * fresh service from ApiServiceCreator and unwraps ApiDataResult to PopularV2. Every subscription
 * goes into one CompositeDisposable, so release cancels them together. Each callback checks the
 * view for null, because release clears it.
 */
package com.quavatro.cyvozo.business.main.home.feed;

import com.galleza.android.network.ApiDataResult;
import com.galleza.android.network.ApiServiceCreator;
import com.galleza.android.network.ResultTransformer;
import com.quavatro.cyvozo.business.main.home.feed.contract.HomePopularView;
import com.quavatro.cyvozo.business.main.home.model.entity.HomePopularRequestParam;
import com.quavatro.cyvozo.business.main.home.model.entity.PopularV2;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Observable;

public class HomePopularPresenter {

    private HomePopularView view;

    /**
     * Holds every load subscription and is disposed once, in release. After that, RxJava 2
     * disposes anything added to it immediately.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public HomePopularPresenter(HomePopularView view) {
        this.view = view;
    }

    public void loadPopular() {

        compositeDisposable.add(
            requestPopular().subscribe(
                (popular) -> HomePopularPresenter.this.onPopularLoaded(popular),
                (error) -> HomePopularPresenter.this.onPopularError(error)
            )
        );
    }

    private void onPopularLoaded(PopularV2 popular) throws Exception {
        if(view != null) {
            view.showTags(popular.tags);
            // The server's int flag maps to a boolean: hasMore 1 gives true, and 0 or any other
            // value gives false.
            view.showHasMore(popular.hasMore == 1);
        }
    }

    private void onPopularError(Throwable error) throws Exception {
        if(view != null) {
            view.showError();
        }
    }

    /**
     * Requests six lives for tagid, leaving out excludedids. The result is reported through
     * showLives, setStrategy and showHasMore.
     */
    public void loadTagLives(int tagid, String[] excludedids) {

        compositeDisposable.add(
            requestTagLives(tagid, excludedids).subscribe(
                (popular) -> {
                    HomePopularPresenter.this.onTagLivesLoaded(popular);
                },
                (error) -> HomePopularPresenter.this.onTagLivesError(error)
            )
        );
    }

    private void onTagLivesLoaded(PopularV2 popular) throws Exception {
        if(view != null) {
            view.showLives(popular.lives);
            view.setStrategy(popular.strategy);
            view.showHasMore(popular.hasMore == 1);
        }
    }

    private void onTagLivesError(Throwable error) throws Exception {
        if(view != null) {
            view.showError();
        }
    }

    /**
     * Works like loadTagLives but requests a count of 100, and reports lives and hasMore together
     * through showLivesPage.
     */
    public void loadExcludedLives(int tagid, String[] excludedids) {

        compositeDisposable.add(
            requestExcludedLives(tagid, excludedids).subscribe(
                (popular) -> HomePopularPresenter.this.onLivesLoaded(popular),
                (error) -> HomePopularPresenter.this.onLivesError(error)
            )
        );
    }

    private void onLivesLoaded(PopularV2 popular) throws Exception {
        if(view != null) {
            view.showLivesPage(popular.lives, popular.hasMore == 1);
            view.setStrategy(popular.strategy);
        }
    }

    private void onLivesError(Throwable error) throws Exception {
        if(view != null) {
            view.showError();
        }
    }

    public void release() {
        // Clearing the view makes each callback's null check skip the view.
        this.view = null;
        this.compositeDisposable.dispose();
    }

    /**
     * The initial request sets needtag 1 to ask for tags, with count 6 and tagid 0 and no
     * exclusion list. The method is public and returns the stream unsubscribed; loadPopular is
     * what consumes it here.
     */
    public Observable<PopularV2> requestPopular() {

        HomePopularApi homePopularApi = ApiServiceCreator.create(HomePopularApi.class);
        HomePopularRequestParam param = new HomePopularRequestParam();
        param.needtag = 1;
        param.count = 6;
        param.tagid = 0;

        return homePopularApi.fetchPopular(param)
            .compose(new ResultTransformer<>())
            .map((result) -> toPopularData(result));

    }

    /**
     * Casts the unwrapped data to PopularV2; a null result maps to null.
     */
    private static PopularV2 toPopularData(ApiDataResult result) throws Exception {
        return result != null? (PopularV2) result.getData() : null;
    }

    /**
     * Uses the same endpoint with needtag 0, count 6 and the caller's tagid. The exclusion array
     * is passed through as given.
     */
    private Observable<PopularV2> requestTagLives(int tagid, String[] excludedids) {
        HomePopularApi homePopularApi = ApiServiceCreator.create(HomePopularApi.class);
        HomePopularRequestParam param = new HomePopularRequestParam();
        param.needtag = 0;
        param.count = 6;
        param.tagid = tagid;
        param.exclude = excludedids;

        return homePopularApi.fetchPopular(param)
            .compose(new ResultTransformer<>())
            .map((result) -> toTagData(result));
    }

    private static PopularV2 toTagData(ApiDataResult result) throws Exception {
        return result != null? (PopularV2) result.getData() : null;
    }

    private Observable<PopularV2> requestExcludedLives(int tagid, String[] excludedids) {
        HomePopularApi homePopularApi = ApiServiceCreator.create(HomePopularApi.class);
        HomePopularRequestParam param = new HomePopularRequestParam();
        param.needtag = 0;
        // A count of 100, against 6 in requestTagLives, is the only parameter difference between
        // the two tag requests.
        param.count = 100;
        param.tagid = tagid;
        param.exclude = excludedids;

        return homePopularApi.fetchPopular(param)
            .compose(new ResultTransformer<>())
            .map((result) -> toLivesData(result));
    }

    private static PopularV2 toLivesData(ApiDataResult result) throws Exception {
        return result != null? (PopularV2) result.getData() : null;
    }

}
