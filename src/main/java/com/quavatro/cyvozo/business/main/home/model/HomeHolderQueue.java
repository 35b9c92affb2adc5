/*
 * Buffers feed ListItems in one shared queue bounded at 100, filled in batches and handed out in
 * chunks of up to 10 or one at a time. needMore reports whether the buffer has run low compared
 * with a threshold.
 */
package com.quavatro.cyvozo.business.main.home.model;

import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.logger.AppLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;

public class HomeHolderQueue {
    private static HomeHolderQueue instance;
    private LinkedBlockingQueue<ListItem> holderQueue = new LinkedBlockingQueue<>(100);

    public static HomeHolderQueue getInstance() {
        if (instance == null) {
            synchronized (HomeHolderQueue.class) {
                if (instance == null) {
                    instance = new HomeHolderQueue();
                }
            }
        }
        return instance;
    }

    /**
     * When the queue is full, offer returns false and the item is dropped.
     */
    public boolean offerHolder(ListItem holderModel) {
        if (holderModel == null) {
            AppLogger.warn("current inKeHolderModel is null");
            return false;
        }
        return holderQueue.offer(holderModel);
    }

    public void offerHolders(ArrayList<ListItem> holderModels) {
        if (CollectionUtils.isEmpty(holderModels)) {
            AppLogger.debug("current inKeHolderModels is null");
            return;
        }

        AppLogger.debug("current mLinkedBlockingQueue is size " + holderQueue.size() + " inKeHolderModels size is " + holderModels.size());
        // Drop the oldest entries when the new batch does not fit
        if (holderQueue.remainingCapacity() < holderModels.size()) {
            // Polls as many items as the batch holds, not only the shortfall. Example: 95 queued
            // and 10 new leave 85 after polling and 95 after adding. A batch over 100 empties the
            // queue, and the offers past capacity are refused.
            for (int i = 0; i < holderModels.size(); i++) {
                holderQueue.poll();
            }
        }

        for (ListItem model : holderModels) {
            offerHolder(model);
        }
    }

    /**
     * Takes up to the 10 oldest items and reverses them, so the newest of that chunk comes first.
     */
    public ArrayList<ListItem> drainHolders() {
        ArrayList<ListItem> result = new ArrayList<>();
        holderQueue.drainTo(result, 10);
        if (!CollectionUtils.isEmpty(result)) {
            Collections.reverse(result);
        }
        return result;
    }

    public ListItem pollHolder() {
        return holderQueue.poll();
    }

    public void clearHolders() {
        holderQueue.clear();
    }

    /**
     * A threshold of 0 always asks for more; otherwise the queue counts as low at up to twice the
     * threshold, for example 10 items for 5.
     */
    public boolean needMore(int threshold) {
        return threshold ==0 || holderQueue.size() <= threshold*2;
    }

}
