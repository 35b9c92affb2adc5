package com.wellara.chorus.ktv.hall.presenter;

import com.wellara.chorus.ktv.hall.HomeHallModel;
import com.wellara.chorus.ktv.hall.HomeHallView;
import com.wellara.chorus.ktv.hall.entity.HomeHallEntity;
import com.quavatro.cyvozo.logger.Logger;
import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Loads the KTV hall's rooms for its view and keeps the paging offset the server gives with each
 * page.
 */
public class HomeHallPresenter {
    public final HomeHallView.Callback view;
    public final HomeHallModel model = new HomeHallModel();
    /** Offset of the next page, as the last page's response gave it. */
    public int offset;

    public HomeHallPresenter(HomeHallView.Callback view) {
        this.view = view;
    }

    /** Reloads the first page; the view gets it (or null on failure) through showHallData. */
    public void refresh() {
        model.requestHallPage(0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonHttpResponse<HomeHallEntity>>() {
                    @Override
                    public void onNext(JsonHttpResponse<HomeHallEntity> response) {
                        HomeHallEntity entity = resultOf(response);
                        if (entity != null) {
                            offset = entity.offset;
                        }
                        view.showHallData(entity);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e("HomeHallPresenter -> refresh: %s", e);
                        view.showHallData(null);
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    /** The result of a successful response, else null. */
    static <T> T resultOf(JsonHttpResponse<T> response) {
        if (response == null || !response.isSuccess()) {
            return null;
        }
        return response.getResult();
    }
}
