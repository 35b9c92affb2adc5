/*
 * An rx Subscriber for the song tabs request that hands the listed tabs to the presenter's view
 * when they arrive.
 */
package com.wellara.chorus.ktv.presenter.room;

import android.util.Log;

import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;
import com.wellara.chorus.ktv.entity.room.RspKtvSongEntity;

import rx.Subscriber;

/**
 * Shows the song tabs (with their first songs) the server listed.
 */
public class SongTagListSubscriber extends Subscriber<JsonHttpResponse> {
    private final SongListPresenter presenter;

    public SongTagListSubscriber(SongListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onNext(JsonHttpResponse response) {
        // Anything other than a successful response whose result is an RspKtvSongEntity is
        // ignored, and so is null data, so the view keeps its previous tabs.
        if (response == null || !response.isSuccess() || !(response.getResult() instanceof RspKtvSongEntity)) {
            return;
        }
        RspKtvSongEntity result = (RspKtvSongEntity) response.getResult();
        if (result.data != null) {
            presenter.view.setAllData(result.data);
        }
    }

    @Override
    public void onError(Throwable e) {
        // Failures are only logged; the view is not told about them.
        Log.w("SongTagListSubscriber", "song tabs failed", e);
    }

    @Override
    public void onCompleted() {
    }
}
