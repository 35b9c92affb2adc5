/*
 * Drives ClubLinkPresenter through its event-bus input and its receiver methods, and watches what
 * it hands to the gift view. Each test gets a fresh presenter for a room whose creator has id 1,
 * attached to a RecordingSelectView and released afterwards. The test posts seat links out of
 * order, checks they come back sorted by slot, binds a guest by user id and then the host, turns a
 * refreshed link list into gift params, and finally clears them with resetLinkModel.
 */
package com.quavatro.cyvozo.business.audio.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import com.cyvozo.gift.giftwall.delegate.model.req.ClubSendGiftParams;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqExtraParam;
import com.quavatro.cyvozo.business.audio.audience.ui.view.GiftSelectView;
import com.quavatro.cyvozo.business.audio.club.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.audio.club.event.ClubLiveLinksEvent;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Gift receivers in an audio club come from the mic seats: the links a ClubLiveLinksEvent brings
 * are kept in seat order, and a gift aimed at a user is bound to that user's seat, or to the host.
 */
@RunWith(RobolectricTestRunner.class)
public class ClubLinkPresenterTest {

    private ClubLinkPresenter presenter;
    /**
     * Only bindGuest is recorded, so guest always holds the link the presenter bound last.
     */
    private final RecordingSelectView selectView = new RecordingSelectView();

    @Before
    public void setUp() {
        LiveModel live = new LiveModel();
        live.id = "1001";
        // The creator's id 1 is the one the host param must later carry as its link user id.
        live.creator = user(1);
        presenter = new ClubLinkPresenter(live);
        presenter.attachAudienceView(selectView);
    }

    @After
    public void tearDown() {
        presenter.release();
    }

    @Test
    public void seatLinksPickTheGiftReceiver() {
        LiveLinkModel third = link(3, user(30));
        LiveLinkModel first = link(1, user(10));
        LiveLinkModel second = link(2, user(20));
        // The slots are posted as 3, 1, 2. The next line asserts at once, so the event must be
        // handled before post returns.
        EventBus.getDefault().post(new ClubLiveLinksEvent(Arrays.asList(third, first, second)));

        List<LiveLinkModel> links = presenter.getLinkModel().getLinks();
        // Both the order (1, 2, 3) and the object identities are checked: the presenter keeps the
        // posted instances and does not copy them.
        assertEquals(Arrays.asList(first, second, third), links);

        ReqExtraParam toSecond = new ReqExtraParam(1);
        // Receiver 20 is the user sitting on slot 2, so the presenter must pick the link named
        // second.
        toSecond.rcv = 20;
        presenter.applyLinkParam(toSecond, false);
        // assertSame proves the view gets the seat link itself, not a new link built for user 20.
        assertSame(second, selectView.guest);

        ReqExtraParam toHost = presenter.buildHostParam(user(1));
        presenter.applyLinkParam(toHost, false);
        // The host sits on no seat. Its link gets slot -1 but still carries the creator's id 1.
        assertEquals(-1, selectView.guest.slot);
        assertEquals(1, selectView.guest.getLinkUserId());

        // Links without a user are no receivers; the rest keep their order and screen slots.
        presenter.refreshLinks(true, Arrays.asList(link(5, null), second, first));
        // The list passed to refreshLinks was (slot 5 with no user, second, first). The params
        // keep only the two links with a user, in the order given and not re-sorted: uid 20 first,
        // then 10.
        ClubSendGiftParams params = presenter.getGiftParams();
        assertEquals(1, params.sg_type);
        assertEquals(2, params.rcv_info.size());
        assertEquals(20L, params.rcv_info.get(0).uid);
        // pos is 20, which is dis_slt (2 * 10), not slot 2. So the receiver position is the screen
        // slot.
        assertEquals(20, params.rcv_info.get(0).pos);
        assertEquals(10L, params.rcv_info.get(1).uid);

        presenter.resetLinkModel();
        // After resetLinkModel there are no receivers, and getGiftParams returns null rather than
        // an empty object.
        assertNull(presenter.getGiftParams());
    }

    private static UserModel user(int id) {
        UserModel user = new UserModel();
        user.id = id;
        return user;
    }

    private static LiveLinkModel link(int slot, UserModel user) {
        LiveLinkModel link = new LiveLinkModel();
        link.slot = slot;
        // dis_slt is set to ten times the slot so the two values always differ. That way an
        // assertion can tell which one ended up in a field.
        link.dis_slt = slot * 10;
        link.user = user;
        return link;
    }

    /**
     * A stand-alone GiftSelectView whose only behaviour is recording the bound guest. getView
     * returns null, so the presenter must not need a real view for these calls.
     */
    private static class RecordingSelectView implements GiftSelectView {
        LiveLinkModel guest;

        @Override
        public void setPresenter(ClubLinkPresenter clubLinkPresenter) {
        }

        @Override
        public void bindGuest(LiveLinkModel liveLinkModel) {
            guest = liveLinkModel;
        }

        @Override
        public void bindLinkList(LiveModel liveModel, List<LiveLinkModel> linkModelList) {
        }

        @Override
        public void removeFromParent() {
        }

        @Override
        public View getView() {
            return null;
        }
    }
}
