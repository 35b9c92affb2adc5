/*
 * Declares the store for a room's link state: the current LiveModel, the list of link entries, a
 * host entry, lookup of an entry by user id, and a clear that empties it.
 */
package com.quavatro.cyvozo.business.audio.club.model;

import com.quavatro.cyvozo.business.audio.club.entity.LiveLinkModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.List;

public interface ClubLinkContract {
    interface LinkStateStore {

        void setLiveModel(LiveModel liveModel);

        LiveModel getLiveModel();

        void setLinks(List<LiveLinkModel> links);

        List<LiveLinkModel> getLinks();

        LiveLinkModel getHostLink();

        LiveLinkModel findLinkByUserId(long uid);

        void clear();
    }
}
