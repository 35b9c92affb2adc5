package com.wellara.chorus.ktv.hall.presenter;

import com.wellara.chorus.ktv.hall.entity.HomeHallCreateEntity;
import com.quavatro.cyvozo.logger.Logger;
import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;

import rx.Subscriber;

/**
 * The create-room answer arrived: the view opens the room (or asks about the existing one). A
 * failed request is handed on as null.
 */
public class CreateRoomSubscriber extends Subscriber<JsonHttpResponse<HomeHallCreateEntity>> {
    private final HomeHallPresenter presenter;
    private final String tag;

    public CreateRoomSubscriber(HomeHallPresenter presenter, String tag) {
        this.presenter = presenter;
        this.tag = tag;
    }

    @Override
    public void onNext(JsonHttpResponse<HomeHallCreateEntity> response) {
        presenter.view.onRoomCreated(HomeHallPresenter.resultOf(response));
    }

    @Override
    public void onError(Throwable e) {
        Logger.e("%s: %s", tag, e);
        presenter.view.onRoomCreated(null);
    }

    @Override
    public void onCompleted() {
    }
}
