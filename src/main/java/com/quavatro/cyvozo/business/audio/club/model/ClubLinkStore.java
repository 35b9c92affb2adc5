/*
 * Stores a room's link entries twice, as a list sorted by SlotComparator and as a SparseArray
 * keyed by slot; setLinks rebuilds both, and clear empties both.
 */
package com.quavatro.cyvozo.business.audio.club.model;

import android.util.SparseArray;

import com.quavatro.cyvozo.business.audio.club.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.audio.club.entity.SlotComparator;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClubLinkStore implements ClubLinkContract.LinkStateStore {

    private LiveModel liveModel;

    private List<LiveLinkModel> links = new ArrayList<>();

    private SparseArray<LiveLinkModel> linksBySlot = new SparseArray<>();

    @Override
    public void setLiveModel(LiveModel liveModel) {
        this.liveModel = liveModel;
    }

    @Override
    public LiveModel getLiveModel() {
        return liveModel;
    }

    @Override
    public List<LiveLinkModel> getLinks() {
        // Returns the internal list, so later setLinks or clear calls change what callers hold.
        return links;
    }

    @Override
    public LiveLinkModel getHostLink() {
        // Built fresh on each call with slot -1 and an empty link_id; user stays null until a
        // LiveModel is set.
        LiveLinkModel linkModel = new LiveLinkModel();
        linkModel.slot = -1;
        linkModel.link_id = "";
        if (liveModel != null) {
            linkModel.user = liveModel.creator;
        }
        return linkModel;
    }

    @Override
    public LiveLinkModel findLinkByUserId(long uid) {
        // Searches the slot map and returns the first entry whose user id matches, or null.
        for (int i = 0; i < linksBySlot.size(); i++) {
            LiveLinkModel link = linksBySlot.valueAt(i);
            if(link.user.id == uid){
                return link;
            }
        }
        return null;
    }

    @Override
    public void clear() {
        if (links != null) {
            links.clear();
        }
        if (linksBySlot != null) {
            linksBySlot.clear();
        }
    }

    @Override
    public void setLinks(List<LiveLinkModel> linkModels) {

        if (linksBySlot == null) {
            linksBySlot = new SparseArray<>();
        }
        if (links == null) {
            links = new ArrayList<>();
        }
        links.clear();
        linksBySlot.clear();
        links.addAll(linkModels);
        Collections.sort(links, new SlotComparator());
        // Uses input order, so entries that share a slot overwrite each other: slots 2, 0, 2 leave
        // the second slot-2 entry mapped while the list keeps all three; null entries are skipped
        // here.
        for (int i = 0; i < linkModels.size(); i++) {
            LiveLinkModel link = linkModels.get(i);
            if (link != null) {
                linksBySlot.put(link.slot, link);
            }
        }
    }
}
