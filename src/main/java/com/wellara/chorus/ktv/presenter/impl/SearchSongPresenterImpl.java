/*
 * Sends a keyword search and answers the view with showSearchResult on both the success and the
 * error path, always with the same keyword, so the view can match the results to the query that
 * produced them.
 */
package com.wellara.chorus.ktv.presenter.impl;

import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;
import com.wellara.chorus.http.ApiRequest;
import com.wellara.chorus.ktv.entity.room.KtvSongInfoEntity;
import com.wellara.chorus.ktv.entity.room.RspKtvSearchSongEntity;
import com.wellara.chorus.ktv.view.contract.searchsong.SearchSongPresenter;
import com.wellara.chorus.ktv.view.contract.searchsong.SearchSongView;
import com.wellara.chorus.manager.KtvNetManager;

import java.util.Collections;
import java.util.List;

/**
 * Searches songs by keyword; a failed search shows as no results.
 */
public class SearchSongPresenterImpl implements SearchSongPresenter {
    private final SearchSongView view;

    public SearchSongPresenterImpl(SearchSongView view) {
        this.view = view;
    }

    @Override
    public void requestKtvSearch(String roomId, final String keyword) {
        KtvNetManager.SongSearchParam param = new KtvNetManager.SongSearchParam();
        param.keyword = keyword;
        ApiRequest.request(param, new JsonHttpResponse<>(RspKtvSearchSongEntity.class), null).subscribe(response -> {
            // Any missing link (null response, failed status, null result or null data) becomes an
            // empty list rather than null, so showSearchResult never receives null songs from
            // here.
            List<KtvSongInfoEntity> songs = response != null && response.isSuccess() && response.getResult() != null
                    && response.getResult().data != null ? response.getResult().data : Collections.emptyList();
            view.showSearchResult(songs, keyword);
        }, error -> view.showSearchResult(Collections.emptyList(), keyword));
    }
}
