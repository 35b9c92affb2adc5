/*
 * Wires a room's gift request to its panel through three small Rx pieces, each holding the
 * presenter. GiftListSaver stores a successful answer in the room's GiftManager, GiftListMapper
 * reads the manager's list back, and GiftListSubscriber hands that list to the view. The mapper
 * ignores the response it is given, so it yields the new list only if the saver has already run on
 * that response; otherwise it yields whatever the manager held before, which is empty at first.
 */
package com.wellara.chorus.gift.presenter;

import com.wellara.chorus.gift.model.GiftSendContext;
import com.wellara.chorus.gift.view.GiftWallView;
import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;
import com.wellara.chorus.gift.model.GiftListModel;
import com.wellara.chorus.gift.model.GiftModel;
import java.util.List;
import rx.functions.Func1;
import android.util.Log;
import rx.Subscriber;
import rx.functions.Action1;

/**
 * Loads a room's gifts into its gift panel.
 */
public class GiftWallPresenter {
    public final GiftWallView view;
    public final GiftSendContext model;

    public GiftWallPresenter(GiftWallView view, GiftSendContext model) {
        this.view = view;
        this.model = model;
    }

    /**
     * The gifts of the room as kept by the GiftManager (empty after a failed request).
     */
    public static final class GiftListMapper implements Func1<JsonHttpResponse<GiftListModel>, List<GiftModel>> {
        private final GiftWallPresenter presenter;

        public GiftListMapper(GiftWallPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public List<GiftModel> call(JsonHttpResponse<GiftListModel> response) {
            // The response is not read. A failed answer leaves the manager untouched, so this
            // returns the list stored earlier, or an empty one if none was ever stored.
            return presenter.model.giftManager.getGifts();
        }
    }

    /**
     * Shows the loaded gifts in the panel.
     */
    public static final class GiftListSubscriber extends Subscriber<List<GiftModel>> {
        private final GiftWallPresenter presenter;

        public GiftListSubscriber(GiftWallPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onNext(List<GiftModel> gifts) {
            presenter.view.setData(gifts);
        }

        @Override
        public void onError(Throwable e) {
            // Errors are only logged, so the panel keeps showing what it had.
            Log.w("GiftWallPresenter", "gift list failed", e);
        }

        @Override
        public void onCompleted() {
        }
    }

    /**
     * Keeps a successful gift list in the room's GiftManager.
     */
    public static final class GiftListSaver implements Action1<JsonHttpResponse<GiftListModel>> {
        private final GiftWallPresenter presenter;

        public GiftListSaver(GiftWallPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void call(JsonHttpResponse<GiftListModel> response) {
            if (response != null && response.isSuccess() && response.getResult() != null) {
                GiftListModel list = response.getResult();
                // Uses list.gifts, falling back to list.data when gifts is null; dft_select
                // becomes the default selected id.
                presenter.model.giftManager.setGifts(list.gifts != null ? list.gifts : list.data, list.dft_select);
            }
        }
    }
}
