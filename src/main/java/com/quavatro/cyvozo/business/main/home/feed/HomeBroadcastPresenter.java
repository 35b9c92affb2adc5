/*
 * Owns a BulletinRepository and drives it from the DataLoadListener callbacks: onLoadStart starts
 * it, onLoadEnd pauses it, and onLoadCancel releases it and detaches the sink. Every listener
 * checks the sink for null, so events that arrive after cancellation are dropped.
 */
package com.quavatro.cyvozo.business.main.home.feed;

import com.quavatro.cyvozo.business.main.home.feed.contract.HomeBroadcastDataContract;
import com.quavatro.cyvozo.business.main.home.model.BulletinRepository;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeBroadcastContentModel;

import java.util.List;

/**
 * Bridges BulletinRepository events to the item sink: new bulletins are added, and airborne ones
 * are shown.
 */
public class HomeBroadcastPresenter implements HomeBroadcastDataContract.DataLoadListener {
    /**
     * Set to null by onLoadCancel; each listener reads it at the moment it is called.
     */
    private HomeBroadcastDataContract.ItemSink view;
    private BulletinRepository broadcastModel;
    private BulletinRepository.BulletinObserver noopListener;
    private BulletinRepository.BulletinListener broadcastListener;
    private BulletinRepository.AirborneListener itemListener;

    public HomeBroadcastPresenter(HomeBroadcastDataContract.ItemSink itemSink) {
        // An anonymous class with an empty body, so it overrides nothing in BulletinObserver.
        this.noopListener = new BulletinRepository.BulletinObserver() {};
        this.broadcastListener = new BulletinRepository.BulletinListener() {
            @Override
            public void onBulletinList(List<HomeBroadcastContentModel.HomeBroadcastItemData> items) {
                if (HomeBroadcastPresenter.this.view != null) {
                    HomeBroadcastPresenter.this.view.addItems(items);
                }
            }

            @Override
            public void onBulletin(HomeBroadcastContentModel.HomeBroadcastItemData item) {
                if (HomeBroadcastPresenter.this.view != null) {
                    HomeBroadcastPresenter.this.view.addItem(item);
                }
            }
        };
        this.itemListener = new BulletinRepository.AirborneListener() {
            @Override
            public void onAirborne(HomeBroadcastContentModel.HomeBroadcastItemData item) {
                if (HomeBroadcastPresenter.this.view != null) {
                    HomeBroadcastPresenter.this.view.showAirborne(item);
                }
            }
        };
        this.view = itemSink;
        this.broadcastModel = new BulletinRepository();
        // All three listeners are attached at construction, but the repository only begins running
        // when onLoadStart calls start.
        this.broadcastModel.setBulletinListener(this.broadcastListener);
        this.broadcastModel.setAirborneListener(this.itemListener);
        this.broadcastModel.setObserver(this.noopListener);
    }

    @Override
    public void onLoadStart() {
        this.broadcastModel.start();
    }

    @Override
    public void onLoadEnd() {
        this.broadcastModel.pause();
    }

    @Override
    public void onLoadCancel() {
        // The repository is released before the sink is cleared; any callback that still arrives
        // finds a null sink and does nothing.
        this.broadcastModel.release();
        this.view = null;
    }
}
