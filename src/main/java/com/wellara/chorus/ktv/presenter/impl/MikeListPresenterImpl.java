/*
 * Fetches a room's mic queue through ApiRequest and gives it to the view only when the server
 * answered with success and a result whose data is present. Any other answer, or an error, leaves
 * the view as it was.
 */
package com.wellara.chorus.ktv.presenter.impl;

import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;
import com.wellara.chorus.http.ApiRequest;
import com.wellara.chorus.ktv.entity.room.RspKtvMikeListEntity;
import com.wellara.chorus.ktv.view.contract.mikelist.MikeListPresenter;
import com.wellara.chorus.ktv.view.contract.mikelist.MikeListView;
import com.wellara.chorus.manager.KtvNetManager;

/**
 * Asks the server for a room's mic queue; a failed request shows nothing new.
 */
public class MikeListPresenterImpl implements MikeListPresenter {
    private final MikeListView view;

    public MikeListPresenterImpl(MikeListView view) {
        this.view = view;
    }

    @Override
    public void requestMikeList(String roomId) {
        KtvNetManager.MicListParam param = new KtvNetManager.MicListParam();
        param.room_id = roomId;
        // The error handler is empty, so a network failure leads to no view call at all.
        ApiRequest.request(param, new JsonHttpResponse<>(RspKtvMikeListEntity.class), null).subscribe(response -> {
            if (response != null && response.isSuccess() && response.getResult() != null
                    && response.getResult().data != null) {
                view.showMikeList(response.getResult());
            }
        }, error -> {
        });
    }
}
