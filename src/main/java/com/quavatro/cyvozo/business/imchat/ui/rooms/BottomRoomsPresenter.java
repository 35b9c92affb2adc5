/*
 * Fetches six recommended rooms over HTTP and drives the view through loading, empty and rooms
 * states. start subscribes to the request with a ten-second timeout, shows loading on subscribe,
 * and delivers results on the Android main thread. A null or empty list and any error both end in
 * the empty state. stop clears the view reference and cancels the subscription, and every callback
 * checks the view for null, so results arriving after stop change nothing.
 */
package com.quavatro.cyvozo.business.imchat.ui.rooms;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;

public class BottomRoomsPresenter implements BottomRoomsContract.Presenter {

    private BottomRoomsContract.View2 view;

    private Subscription subscription;

    public BottomRoomsPresenter(BottomRoomsContract.View2 view) {
        this.view = view;
    }

    @Override
    public void start() {
        // Each call stores a new subscription; if no result arrives within ten seconds the stream
        // fails with a timeout error, which goes to onRoomsError like any other failure.
        subscription = fetchRecommendRooms()
            .timeout(10, TimeUnit.SECONDS)
            .doOnSubscribe(() -> { this.onRequestStart(); })
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe((lives) -> { this.onRoomsLoaded(lives); }, (throwable) -> this.onRoomsError(throwable));
    }

    private void onRequestStart() {
        if (view != null) {
            view.showLoading();
        }
    }

    /**
     * A null lives list, as well as an empty one, shows the empty state instead of the grid.
     */
    private void onRoomsLoaded(ArrayList<LiveModel> lives) {
        if (view != null) {
            if (lives == null || lives.isEmpty()) {
                view.showEmpty();
            } else {
                view.showRooms(lives);
            }
        }
    }

    /**
     * Logs the failure, including timeouts, then shows the same empty state as a response with no
     * rooms.
     */
    private void onRoomsError(Throwable throwable) {
        AppLogger.logException(throwable, "");
        if (view != null) {
            view.showEmpty();
        }
    }


    @Override
    public void stop() {
        // Clearing the view first means any result that still reaches a callback finds null and is
        // dropped.
        view = null;
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }


    public static class RecommendRoomsModel extends BaseModel {
        public ArrayList<LiveModel> lives;
    }

    /**
     * Request parameters for the room_all endpoint; the annotation supplies the path, the URL
     * builder class and the reTry setting.
     */
    @UrlBuilder.RequestInfo(path = "App_HOST/api/link/room_all", builder = InkeURLBuilder.class, reTry = true)
    public static class RecommendRoomsParam extends ParamEntity {
        public int count;
        public int tagid;
        public int needtag;
    }

    private Observable<ArrayList<LiveModel>> fetchRecommendRooms() {
        RecommendRoomsParam param = new RecommendRoomsParam();
        // Six rooms fill exactly two rows of the three-column grid; tagid and needtag are sent as
        // zero.
        param.count = 6;
        param.needtag = 0;
        param.tagid = 0;
        return RxHttp.requestWrapped(param, new ModelHttpResponse<RecommendRoomsModel>(RecommendRoomsModel.class), null, (byte) 0)
            .map(BottomRoomsPresenter::extractLives);

    }

    /**
     * Unwraps the parsed model from the response and returns its lives list as is, which may be
     * null.
     */
    private static ArrayList extractLives(ModelHttpResponse response) {
        RecommendRoomsModel model = (RecommendRoomsModel)response.getResultEntity();
        return model.lives;
    }
}
