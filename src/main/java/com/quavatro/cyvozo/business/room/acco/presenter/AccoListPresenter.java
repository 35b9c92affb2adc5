/*
 * Loads the acco list page by page from AccoNetworkDataSource and passes the results to the view.
 * The first page replaces the view's data, and later pages are appended. Paging uses the server's
 * pgKey, and loading guards loadNextPage against overlapping requests.
 */
package com.quavatro.cyvozo.business.room.acco.presenter;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.room.acco.view.AccoListView;
import com.quavatro.cyvozo.business.room.acco.model.AccoDataSource;
import com.quavatro.cyvozo.business.room.acco.model.AccoNetworkDataSource;
import com.quavatro.cyvozo.common.util.StringUtils;
import com.quavatro.cyvozo.entity.acco.AccoListModel;
import com.quavatro.cyvozo.entity.acco.AccoModel;
import com.quavatro.cyvozo.entity.acco.AccoTrackModel;
import com.quavatro.cyvozo.mechanism.http.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class AccoListPresenter {
    private String pageKey = null;

    /**
     * Cleared when the server returns the same or a null pgKey, and also when the first page
     * fails.
     */
    private boolean hasMore = true;

    private AccoListView<AccoModel> view;

    /**
     * Set by each callback's onStart, so the guard in loadNextPage relies on the data source
     * calling onStart before it returns.
     */
    private boolean loading = false;

    private AccoDataSource model;

    private ResultCallback<AccoListModel> firstPageCallback = new ResultCallback<AccoListModel>() {

        @Override
        public void onStart() {
            loading = true;
        }

        @Override
        public void onResult(AccoListModel data, int errorNum) {
            // On success, the tracks are wrapped as AccoModels. An empty page still calls
            // setData(null) so the view clears.
            if (data != null && data.isSuccess()) {
                List<AccoTrackModel> work_list = data.tracks;

                if (!CollectionUtils.isEmpty(work_list)) {
                    List<AccoModel> work_result = appendData(work_list);
                    view.setData(work_result);
                } else {
                    view.setData(null);
                }

                // updatePagination runs before pageKey is overwritten, so it compares the new key
                // with the previous one.
                updatePagination(data);
                pageKey = data.pgKey;
            } else {
                // A failed first page stops paging and clears the view.
                hasMore = false;
                view.setData(null);
            }

            loading = false;
        }
    };

    private ResultCallback<AccoListModel> nextPageCallback = new ResultCallback<AccoListModel>() {

        @Override
        public void onStart() {
            loading = true;
        }

        @Override
        public void onResult(AccoListModel data, int errorNum) {
            if (data != null && data.isSuccess()) {
                List<AccoTrackModel> work_list = data.tracks;

                if (!CollectionUtils.isEmpty(work_list)) {
                    List<AccoModel> work_result = appendData(work_list);
                    view.appendData(work_result);
                }
                updatePagination(data);
                pageKey = data.pgKey;
            } else {
                // A failed next page leaves pageKey unchanged and keeps hasMore true, so the next
                // loadNextPage retries the same page.
                hasMore = true;
            }

            loading = false;
        }
    };

    public AccoListPresenter(AccoListView<AccoModel> view) {
        this.view = view;

        model = new AccoNetworkDataSource();
    }

    /**
     * Always requests type 0, with no page key and 50 items. It does not check loading.
     */
    public void loadFirstPage() {
        model.fetchAccoList(0, null, 50, firstPageCallback);
    }

    public void loadNextPage() {
        // Skipped while a request is in flight, when paging has ended, or before any page key has
        // been received.
        if (hasMore && !StringUtils.isEmpty(pageKey) && !loading)
            model.fetchAccoList(0, pageKey, 50, nextPageCallback);
    }

    private void updatePagination(AccoListModel model) {
        // With a previous key of p1, a response of p2 sets hasMore true, while a response of p1
        // (case-insensitive) or null sets it false.
        if (model.pgKey != null && !model.pgKey.equalsIgnoreCase(pageKey)) {
            hasMore = true;
        } else {
            hasMore = false;
        }
    }

    /**
     * Wraps each track in a new AccoModel with only track set, keeping the original order.
     */
    private List<AccoModel> appendData(List<AccoTrackModel> list) {
        List<AccoModel> work_result;
        work_result = new ArrayList<>(list.size());
        for (int i = 0, size = list.size(); i < size; i++) {
            AccoModel work = new AccoModel();
            work.track = list.get(i);
            work_result.add(work);
        }
        return work_result;
    }
}
