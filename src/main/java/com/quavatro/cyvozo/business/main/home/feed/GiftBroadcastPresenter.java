/*
 * Bridges a GiftBroadcastRepository and a broadcast view. The repository is created with this
 * presenter as its listener. The lifecycle calls start, refresh, stop and destroy forward to
 * fetchFullList, resume, pause and release. The repository callbacks wrap each
 * HomeBroadcastItemData in a ListItem of type 5 for the view. After destroy the repository
 * reference is null, so any later lifecycle call does nothing.
 */
package com.quavatro.cyvozo.business.main.home.feed;

import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.business.main.home.feed.contract.HomeBroadcastContract;
import com.quavatro.cyvozo.business.main.home.model.GiftBroadcastRepository;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeBroadcastContentModel.HomeBroadcastItemData;

import java.util.ArrayList;

public class GiftBroadcastPresenter implements GiftBroadcastRepository.BroadcastListener {

    private HomeBroadcastContract.HomeBroadcastView view;
    private GiftBroadcastRepository model;

    public GiftBroadcastPresenter(HomeBroadcastContract.HomeBroadcastView view) {
        this.view = view;
        // Passing this registers the presenter for the repository's onError, onGiftEmitted and
        // onGiftsReceived callbacks.
        this.model = new GiftBroadcastRepository(this);
    }

    public void start() {
        if(model != null) {
            model.fetchFullList();
        }
    }

    public void destroy() {
        if(model != null) {
            model.release();
            // Nulling the field is what turns later start, refresh and stop calls into no-ops.
            model = null;
        }
    }

    public void refresh() {
        if(model != null) {
            model.resume();
        }
    }

    public void stop() {

        if(model != null) {
            model.pause();
        }
    }

    @Override
    public void onError(Throwable throwable) {

        view.showError();
    }

    @Override
    public void onGiftEmitted(HomeBroadcastItemData data) {
        if(view != null && view.isAttached()) {
            view.showItem(new ListItem(5, data));
        }
    }

    @Override
    public void onGiftsReceived(ArrayList<HomeBroadcastItemData> gifts) {
        view.showItems(toListItems(gifts));
    }

    /**
     * Wraps each gift, in order, as a type-5 ListItem, so an empty list gives an empty list.
     */
    private ArrayList<ListItem> toListItems(ArrayList<HomeBroadcastItemData> gifts) {

        ArrayList<ListItem> items = new ArrayList<ListItem>();

        for(HomeBroadcastItemData g : gifts) {
            items.add(new ListItem(5, g));
        }

        return items;
    }

}
