package com.wellara.chorus.ktv.hall.presenter;

import com.wellara.chorus.ktv.hall.entity.HomeHallEntity;
import com.quavatro.cyvozo.logger.Logger;
import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;

import rx.Subscriber;

/**
 * A further hall page arrived: the presenter's offset moves on and the view appends the rooms. A
 * failed page is handed on as an empty page without has_more, which ends loading more until the
 * next refresh.
 */
public class LoadMoreSubscriber extends Subscriber<JsonHttpResponse<HomeHallEntity>> {
    private final HomeHallPresenter presenter;
    private final String tag;

    public LoadMoreSubscriber(HomeHallPresenter presenter, String tag) {
        this.presenter = presenter;
        this.tag = tag;
    }

    @Override
    public void onNext(JsonHttpResponse<HomeHallEntity> response) {
        HomeHallEntity entity = HomeHallPresenter.resultOf(response);
        if (entity == null) {
            entity = new HomeHallEntity();
        } else {
            presenter.offset = entity.offset;
        }
        presenter.view.appendHallData(entity);
    }

    @Override
    public void onError(Throwable e) {
        Logger.e("%s: %s", tag, e);
        presenter.view.appendHallData(new HomeHallEntity());
    }

    @Override
    public void onCompleted() {
    }
}
