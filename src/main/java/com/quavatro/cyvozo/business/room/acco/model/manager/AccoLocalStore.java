/*
 * Lazily created singleton that tracks acco downloads in memory and persists the model list to
 * disk. Models are split into collectedList, whose files are downloaded, and recentList, whose
 * files are not. Each model's AccoDownloader lives in trackMap, keyed by track id. Every change
 * writes recentList followed by collectedList as one AccompanyListModel, and loadFromDisk splits
 * that list again at startup.
 */
package com.quavatro.cyvozo.business.room.acco.model.manager;

import android.util.SparseArray;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.room.acco.AccoDownloader;
import com.quavatro.cyvozo.business.room.acco.AccoFileUtil;
import com.quavatro.cyvozo.common.util.LocalObjectCache;
import com.quavatro.cyvozo.entity.acco.AccoModel;
import com.quavatro.cyvozo.entity.acco.AccompanyListModel;
import com.quavatro.cyvozo.mechanism.event.EventManager;

import java.util.ArrayList;

public class AccoLocalStore {

    private static AccoLocalStore instance;

    /**
     * One AccoDownloader per track id; addDownload replaces any existing entry for the same id.
     */
    private SparseArray<AccoDownloader> trackMap = new SparseArray<>();

    /**
     * New entries are inserted at index 0, so the last element is the one evicted first by
     * addDownload.
     */
    private ArrayList<AccoModel> collectedList = new ArrayList<>();

    private ArrayList<AccoModel> recentList = new ArrayList<>();

    private AccoLocalStore() {
        loadFromDisk();
    }

    public static AccoLocalStore getInstance() {
        if (instance == null)
            instance = new AccoLocalStore();
        return instance;
    }

    /**
     * Rebuilds both lists and trackMap from the saved list. A missing or empty file leaves
     * everything empty.
     */
    private void loadFromDisk() {
        AccompanyListModel list = (AccompanyListModel) LocalObjectCache.read(LocalObjectCache.getAccompanyDownloadPath(),
                AccompanyListModel.class);

        if (list == null || CollectionUtils.isEmpty(list.results))
            return;

        for (AccoModel model : list.results) {
            AccoDownloader task = new AccoDownloader(model);

            boolean res = AccoFileUtil.isFileDownloaded(model);
            // Downloaded models start in state 3 and all others in state 0.
            task.setState(res ? 3 : 0);

            if (res) {
                // A duplicate model is skipped before trackMap.put, so the first task for that
                // track id is kept.
                if (collectedList.contains(model))
                    continue;
                collectedList.add(model);
            } else {
                if (recentList.contains(model))
                    continue;
                recentList.add(model);
            }

            trackMap.put(model.track.id, task);
        }
    }

    public ArrayList<AccoModel> getCollectedList() {
        return collectedList;
    }

    /**
     * Moves the task's model from recentList to the front of collectedList, persists the lists and
     * posts event 3007. A model that is already collected is not added twice.
     */
    public void markCollected(AccoDownloader task) {
        if (task == null)
            return;

        AccompanyListModel list = new AccompanyListModel();
        if (!collectedList.contains(task.getModel())) {
            collectedList.add(0, task.getModel());
        }
        recentList.remove(task.getModel());
        ArrayList<AccoModel> newList = new ArrayList<>();
        newList.addAll(recentList);
        newList.addAll(collectedList);
        list.results = newList;
        LocalObjectCache.save(LocalObjectCache.getAccompanyDownloadPath(), list);
        EventManager.getInstance().post(3007, 0, 0, null);
    }

    /**
     * Only collected models are reordered and saved. A model not in collectedList is ignored, and
     * no event is posted.
     */
    public void moveToFront(AccoModel model) {
        if (collectedList.contains(model)) {
            collectedList.remove(model);
            collectedList.add(0, model);
            AccompanyListModel list = new AccompanyListModel();
            ArrayList<AccoModel> newList = new ArrayList<>();
            newList.addAll(recentList);
            newList.addAll(collectedList);
            list.results = newList;
            LocalObjectCache.save(LocalObjectCache.getAccompanyDownloadPath(), list);
        }
    }

    public void removeAcco(AccoModel model) {
        if (model == null)
            return;

        // This must run before trackMap.remove below, because releaseDownload looks up the task in
        // trackMap to cancel it and delete its file.
        releaseDownload(model);

        AccompanyListModel list = new AccompanyListModel();
        collectedList.remove(model);
        recentList.remove(model);
        trackMap.remove(model.track.id);
        ArrayList<AccoModel> newList = new ArrayList<>();
        newList.addAll(recentList);
        newList.addAll(collectedList);
        list.results = newList;
        LocalObjectCache.save(LocalObjectCache.getAccompanyDownloadPath(), list);
        // Event 3008 carries the removed track id.
        EventManager.getInstance().post(3008, 0, 0, model.track.id);
    }

    private void releaseDownload(AccoModel model) {
        if (AccoFileUtil.isValid(model)) {
            AccoDownloader task = trackMap.get(model.track.id);
            if (task != null) {
                task.cancel();
                task.deleteFile();
            }
        }
    }


    public AccoDownloader getAccoTask(int trackId) {
        return trackMap.get(trackId);
    }

    /**
     * Counts state-2 tasks, but only for models in recentList. Entries with a null model or track
     * are skipped.
     */
    private int countDownloading() {
        int count = 0;
        int listsize = recentList.size();
        for (int i = 0; i < listsize; i++) {
            AccoModel model = recentList.get(i);
            if (model == null || model.track == null)
                continue;

            AccoDownloader val = trackMap.get(model.track.id);
            if (val != null && val.getState() == 2)
                count += 1;
        }
        return count;
    }


    /**
     * Registers a new task for the model and returns it. It returns null for an invalid model, or
     * when five or more tasks are already counted by countDownloading, in which case a toast is
     * shown.
     */
    public AccoDownloader addDownload(AccoModel model) {
        if (!AccoFileUtil.isValid(model))
            return null;

        if (countDownloading() >= 5) {
            ToastUtils.show(ContextUtils.getString(R.string.acco_download_max));
            return null;
        }


        // The model is added to recentList only once, even when the download is requested again.
        if (!recentList.contains(model))
            recentList.add(model);

        AccoDownloader task = new AccoDownloader(model);

        // At 100 or more tasks, the last collected model is dropped and its download is cancelled
        // and deleted. For example, with 100 tasks and 3 collected models, the third collected
        // model goes, leaving 99 before the put. When collectedList is empty, nothing is evicted.
        if (trackMap.size() >= 100) {
            int size = collectedList.size();
            if (size > 0) {
                AccoModel tempModel = collectedList.remove(size - 1);
                if (tempModel != null && tempModel.track != null) {
                    releaseDownload(tempModel);
                    trackMap.remove(tempModel.track.id);
                }
            }
        }

        // Overwrites any existing task for this track id without cancelling it.
        trackMap.put(model.track.id, task);

        EventManager.getInstance().post(3012, 0, 0, null);

        return task;
    }
}
