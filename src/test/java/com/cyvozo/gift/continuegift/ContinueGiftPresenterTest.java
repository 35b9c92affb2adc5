package com.cyvozo.gift.continuegift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.cyvozo.gift.common.GiftMessage;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.resource.GiftResourceModel;
import com.cyvozo.gift.resource.NomGiftResourceModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The combo lane: a combo gift starts a combo, the same sender and receiver continue it, a gift
 * without resource shows once; while a lane shows one pair, another pair's gift waits in the queue.
 */
@RunWith(RobolectricTestRunner.class)
public class ContinueGiftPresenterTest {

    /** Records what the presenter asks the lane to do. */
    static class RecordingChannel implements GiftChannel {
        final List<String> calls = new ArrayList<>();
        UserModel from;
        UserModel to;
        boolean showing;

        @Override
        public void showGift(GiftModel giftModel, GiftResourceModel giftResourceModel, UserModel fromUser, UserModel toUser, int seq) {
            calls.add("start " + giftModel.name + " x" + seq);
            from = fromUser;
            to = toUser;
            showing = true;
        }

        @Override
        public void showOnce(GiftModel giftModel, GiftResourceModel giftResourceModel, UserModel fromUser, UserModel toUser) {
            calls.add("once " + giftModel.name);
        }

        @Override
        public void showMore(GiftModel giftModel, GiftResourceModel giftResourceModel, int seq) {
            calls.add("more " + giftModel.name + " x" + seq);
        }

        @Override
        public boolean isShowing() {
            return showing;
        }

        @Override
        public boolean isSameUsers(UserModel fromUser, UserModel toUser) {
            return from != null && fromUser != null && toUser != null && to != null
                    && from.id == fromUser.id && to.id == toUser.id;
        }

        @Override
        public void clearQueue() {
        }

        @Override
        public void reset() {
            showing = false;
            from = null;
        }
    }

    private static UserModel user(int id) {
        UserModel user = new UserModel();
        user.id = id;
        user.nick = "u" + id;
        return user;
    }

    private static GiftModel gift(String name) {
        GiftModel gift = new GiftModel();
        gift.name = name;
        return gift;
    }

    private static GiftResourceModel resource(int aid) {
        NomGiftResourceModel resource = new NomGiftResourceModel();
        resource.aid = aid;
        return resource;
    }

    @Test
    public void comboStartsContinuesAndOthersWait() {
        Context context = RuntimeEnvironment.getApplication();
        final RecordingChannel channel = new RecordingChannel();
        ContinueGiftViewContainer container = new ContinueGiftViewContainer(context, "no lane") {
            @Override
            public GiftChannel getSingleGiftChannel() {
                return channel;
            }
        };
        String tag = ContinueGiftPresenter.SINGLE_TAG;
        ContinueGiftPresenter presenter = new ContinueGiftPresenter(tag, container, null, "room");
        UserModel alice = user(1);
        UserModel bob = user(2);
        UserModel carol = user(3);

        presenter.showGift(gift("rose"), resource(201), alice, bob, 0, tag);
        presenter.showGift(gift("rose"), resource(201), alice, bob, 5, tag);
        presenter.showGift(gift("cake"), null, carol, bob, 1, tag);
        presenter.showGift(gift("chat"), resource(255), carol, alice, 1, tag);

        List<String> expected = new ArrayList<>();
        expected.add("start rose x1");
        expected.add("more rose x5");
        expected.add("once cake");
        assertEquals(expected, channel.calls);

        // carol's gift waits while alice's combo to bob is on screen
        GiftMessage message = new GiftMessage();
        message.fromUser = carol;
        message.toUser = bob;
        presenter.addMessage(message);
        presenter.requestPoll(tag);
        assertFalse(presenter.isIdle());
    }
}
