/*
 * Holds one shared list of home feed labels and a selected index, created lazily by getInstance
 * under a class lock. Index lookups return "", null or -1 instead of throwing when the list is
 * empty or the index is at or past its end.
 */
package com.quavatro.cyvozo.business.main.home.model;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeFeedLabelModel;

import java.util.ArrayList;

public class HomeFeedLabelCache {
    private static HomeFeedLabelCache instance;
    private ArrayList<HomeFeedLabelModel> labels;
    private int tagIndex = 0;

    public static HomeFeedLabelCache getInstance() {
        if (instance == null) {
            synchronized (HomeFeedLabelCache.class) {
                if (instance == null) {
                    instance = new HomeFeedLabelCache();
                }
            }
        }
        return instance;
    }

    public HomeFeedLabelCache() {
        labels = new ArrayList<>();
    }

    /**
     * Stores the caller's list itself, not a copy, so a later clearLabels empties that same list.
     */
    public void setLabels(ArrayList<HomeFeedLabelModel> labels) {
        this.labels = labels;
    }

    public ArrayList<HomeFeedLabelModel> getLabels() {
        return labels;
    }

    public String getTagName(int index) {
        if (CollectionUtils.isEmpty(labels)) return "";
        if (labels.size() > index) {
            return labels.get(index).tag_name;
        }
        return "";
    }

    public boolean hasLabels() {
        return !CollectionUtils.isEmpty(labels);
    }

    /**
     * The index is not checked here; getCurrentLabel and getCurrentTagId compare it with the list
     * size on every call.
     */
    public void setTagIndex(int index) {
        this.tagIndex = index;
    }

    public HomeFeedLabelModel getCurrentLabel() {
        if (CollectionUtils.isEmpty(labels) || tagIndex >= labels.size()) return null;
        return labels.get(tagIndex);
    }

    public int getCurrentTagId() {
        if (CollectionUtils.isEmpty(labels) || tagIndex >= labels.size()) return -1;
        return labels.get(tagIndex).tagid;
    }

    public void clearLabels() {
        if (labels != null) labels.clear();
    }
}
