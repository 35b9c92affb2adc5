/*
 * Coordinates which linked user a club gift is sent to. It keeps the room's link list and the
 * send-gift selection in a ClubGiftSendState, and pushes changes to an attached GiftSelectView and
 * a ClubView. Link lists arrive through EventBus or setLinks, and gift-target requests arrive
 * through applyLink, either from callers or from link-info and user-info events. A forced apply
 * binds the whole link list and marks a request as pending, so later list updates rebind the view
 * until clearPending is called; any other apply binds one guest. The constructor registers with
 * EventBus, so release must be called to unregister, detach the audience view and clear the model.
 */
package com.quavatro.cyvozo.business.audio.club;

import com.cyvozo.gift.giftwall.delegate.model.req.ClubSendGiftParams;
import com.cyvozo.gift.giftwall.delegate.model.req.ClubSendGiftUserParams;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqExtraParam;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.audio.audience.ui.view.GiftSelectView;
import com.quavatro.cyvozo.business.audio.club.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.audio.club.event.ClubLinkInfoEvent;
import com.quavatro.cyvozo.business.audio.club.event.ClubLiveLinksEvent;
import com.quavatro.cyvozo.business.audio.club.event.UserInfoSendGiftEvent;
import com.quavatro.cyvozo.business.audio.club.model.ClubGiftSendSource;
import com.quavatro.cyvozo.business.audio.club.model.ClubGiftSendState;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ClubLinkPresenter {

    private ClubView view;
    private GiftSelectView audienceView;

    /**
     * Holds the live model, the link list and the send-gift selection. release clears its contents
     * but keeps this instance.
     */
    private ClubGiftSendSource linkModel = new ClubGiftSendState();
    /**
     * refreshPendingLink rebinds the list only when linkRequested and linkEnabled are both true. A
     * forced applyLink sets both; a non-forced one turns linkEnabled off and leaves linkRequested
     * as it was.
     */
    private boolean linkRequested = false;
    private boolean linkEnabled = false;

    public ClubLinkPresenter(LiveModel liveModel) {
        this.linkModel.setLiveModel(liveModel);
        // The isRegistered check guards against registering the same instance twice, which
        // EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Unregisters first so no event reaches the presenter while its views are being dropped.
     * Afterwards the presenter holds no views but keeps its model instance.
     */
    public void release() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (audienceView != null) {
            audienceView.removeFromParent();
        }
        this.audienceView = null;
        this.view = null;
        linkModel.clear();
    }

    public ClubLinkPresenter setView(ClubView view) {
        this.view = view;
        return this;
    }

    /**
     * Converts sends into user params, passes clear through to the model, then tells the view the
     * list changed.
     */
    public void refreshLinks(boolean clear, List<LiveLinkModel> sends) {
        getLinkModel().setSendGift(clear, buildSendGiftUsers(sends));
        if (view != null) {
            view.onLinkListChanged();
        }
    }

    /**
     * EventBus calls this on the main thread when a new link list is posted.
     */
    public void onEventMainThread(ClubLiveLinksEvent event) {
        setLinks(event.links);
    }

    public void setLinks(List<LiveLinkModel> links) {
        this.linkModel.setLinks(links);
        // Rebinds the audience view only while a forced apply is still pending.
        refreshPendingLink();
    }

    /**
     * A null view is ignored and the current one is kept. The Android view is attached only if a
     * ClubView was set beforehand; calling setView later does not attach it.
     */
    public ClubLinkPresenter attachAudienceView(GiftSelectView audienceView) {
        if (audienceView == null) return this;
        audienceView.setPresenter(this);
        this.audienceView = audienceView;
        if (view != null) {
            view.attachView(audienceView.getView());
        }
        return this;
    }

    public GiftSelectView getAudienceView() {
        return audienceView;
    }
    
    public void notifyLinkChanged() {
        if (view != null) {
            view.onLinkCleared();
        }
    }

    /**
     * Chooses what the audience view shows. A forced apply shows the full link list; otherwise the
     * view shows the given guest, else the host link when params.isHost is true, else the link the
     * model finds for params.rcv. A null params does nothing.
     */
    public void applyLink(ReqExtraParam params, boolean force, UserModel guestModel) {
        if (params == null) return;

        // A non-forced apply disables the pending rebind without clearing linkRequested; only
        // clearPending clears it.
        linkEnabled = force;
        if (force) {
            linkRequested = true;
        }

        GiftSelectView audienceView = getAudienceView();
        if (audienceView != null) {
            if (force) {
                linkRequested = true;
                audienceView.bindLinkList(getLinkModel().getLiveModel(), linkModel.getLinks());
            } else if (guestModel != null) {
                // The guest is wrapped in a fresh LiveLinkModel with only its user set, so the
                // other link fields keep their defaults.
                LiveLinkModel liveLinkModel = new LiveLinkModel();
                liveLinkModel.user = guestModel;
                audienceView.bindGuest(liveLinkModel);
            } else if (params.isHost) {
                audienceView.bindGuest(linkModel.getHostLink());
            } else {
                LiveLinkModel sendUser = linkModel.findLinkByUserId(params.rcv);
                audienceView.bindGuest(sendUser);
            }
        }
        // The ClubView is notified even when no audience view is attached.
        if (view != null) {
            view.onLinkApplyShown();
        }
    }

    public void applyLinkParam(ReqExtraParam params, boolean force) {
        applyLink(params, force, null);
    }

    public void clearPending() {
        linkRequested = false;
    }

    private void refreshPendingLink() {
        GiftSelectView audienceView = getAudienceView();
        if (linkRequested && audienceView != null && linkEnabled) {
            audienceView.bindLinkList(getLinkModel().getLiveModel(), linkModel.getLinks());
        }
    }

    public ClubGiftSendSource getLinkModel() {
        return linkModel;
    }

    /**
     * Copies dis_slt into link_dis_slt and slt into link_num, and takes rcv from link.u.id. Both
     * link and link.u must be non-null, or a NullPointerException is thrown.
     */
    public ReqExtraParam buildParamFromLink(AudioLinkInfo link) {
        ReqExtraParam param = new ReqExtraParam(1);
        param.link_dis_slt = link.dis_slt;
        param.link_num = link.slt;
        param.rcv = link.u.id;
        param.isHost = false;
        return param;
    }

    /**
     * Host params set both slot fields to -1 and isHost to true. model must be non-null.
     */
    public ReqExtraParam buildHostParam(UserModel model) {
        ReqExtraParam params = new ReqExtraParam(1);
        params.link_dis_slt = -1;
        params.link_num = -1;
        params.rcv = model.id;
        params.isHost = true;
        return params;
    }

    /**
     * Always returns a new list, possibly empty, and never null. For example, three links where
     * one has a null user give two params, in input order.
     */
    public ArrayList<ClubSendGiftUserParams> buildSendGiftUsers(List<LiveLinkModel> users) {
        ArrayList<ClubSendGiftUserParams> result = new ArrayList<>();
        if (CollectionUtils.isEmpty(users)) return result;

        int size = users.size();
        for (int i = 0; i < size; i++) {
            LiveLinkModel linkModel = users.get(i);
            if (linkModel != null && linkModel.user != null) {
                result.add(new ClubSendGiftUserParams(linkModel.user.id, linkModel.dis_slt));
            }
        }
        return result;
    }

    public void onEventMainThread(ClubLinkInfoEvent event) {
        applyLinkInfo(event.linkInfo);
    }

    /**
     * Builds non-host params aimed at the event's user, with link_dis_slt set to -2 and link_num
     * left unset here. It then applies them non-forced with that user as the guest, so applyLink
     * takes its guest branch.
     */
    public void onEventMainThread(UserInfoSendGiftEvent event) {
        if (event == null || event.getUser() == null) return;
        ReqExtraParam params = new ReqExtraParam(1);
        params.rcv = event.getUser().id;
        params.isHost = false;
        params.link_dis_slt = -2;
        applyLink(params, false, event.getUser());
    }

    public void applyLinkInfo(AudioLinkInfo linkInfo) {
        applyLinkParam(buildParamFromLink(linkInfo), false);
    }

    public ClubSendGiftParams getGiftParams() {
        // The result depends on the most recent refreshLinks and resetLinkModel calls.
        return getLinkModel().getSendGiftParams();
    }

    public void resetLinkModel() {
        getLinkModel().clearSendGift();
    }
}
