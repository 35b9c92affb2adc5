/*
 * Requests one more page of a song tab and always reports back through setLoadMoreResult. It
 * passes the result on success and null for a failed answer or a network error.
 */
package com.wellara.chorus.ktv.presenter.song;

import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;
import com.wellara.chorus.http.ApiRequest;
import com.wellara.chorus.ktv.entity.RspKtvLoadMoreSongEntity;
import com.wellara.chorus.ktv.view.contract.song.LoadMoreSongPresenter;
import com.wellara.chorus.ktv.view.contract.song.LoadMoreSongView;
import com.wellara.chorus.manager.KtvNetManager;

/**
 * Loads a song tab's next page (the tab's songs from offset); a failed request gives null.
 */
public class LoadMoreSongPresenterImpl implements LoadMoreSongPresenter {
    private final LoadMoreSongView view;

    public LoadMoreSongPresenterImpl(LoadMoreSongView view) {
        this.view = view;
    }

    @Override
    public void loadMore(int offset, String tabId) {
        KtvNetManager.SongListParam param = new KtvNetManager.SongListParam();
        // The tab id travels in the keyword field of the song list parameters, with offset telling
        // the server where the page starts.
        param.keyword = tabId;
        param.offset = offset;
        ApiRequest.request(param, new JsonHttpResponse<>(RspKtvLoadMoreSongEntity.class), null).subscribe(response ->
                view.setLoadMoreResult(response != null && response.isSuccess() ? response.getResult() : null),
                error -> view.setLoadMoreResult(null));
    }
}
