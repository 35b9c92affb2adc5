/*
 * Contract for a gift recipient picker. It takes a presenter, then either one guest or a whole
 * link list, and exposes its Android view so a container can attach or detach it.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.view;

import android.view.View;

import com.quavatro.cyvozo.business.audio.club.ClubLinkPresenter;
import com.quavatro.cyvozo.business.audio.club.entity.LiveLinkModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.List;

public interface GiftSelectView {

    void setPresenter(ClubLinkPresenter clubLinkPresenter);

    void bindGuest(LiveLinkModel liveLinkModel);

    void bindLinkList(LiveModel liveModel, List<LiveLinkModel> linkModelList);

    void removeFromParent();

    View getView();
}
