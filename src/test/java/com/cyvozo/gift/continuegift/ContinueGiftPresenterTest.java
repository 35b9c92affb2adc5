package com.cyvozo.gift.continuegift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvozo.gift.R;
import com.cyvozo.gift.delegate.CommercialDelegate;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.message.GiftQueueManager;
import com.cyvozo.gift.resource.GiftResourceManager;
import com.cyvozo.gift.resource.NomGiftResourceModel;
import com.cyvozo.gift.resource.ResourceRepository;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.quavatro.cyvozo.business.room.model.manager.PublicMessageManager;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.floatingview.FloatingViewManager;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.Server;

/**
 * The combo lane of a room, joined as the room joins it: gift messages of the room's long connection go
 * through PublicMessageManager and the room's GiftQueueManager to ContinueGiftPresenter and the lane (ComboView) of
 * the CommercialDelegate. A gift whose resource (from the stand-in server) is a combo gift shows its sender in the
 * lane; while it shows, another pair's gift waits and shows after the lane has faded.
 */
@RunWith(RobolectricTestRunner.class)
public class ContinueGiftPresenterTest {
    private static final String ROOM = "1700002";
    private CommercialDelegate delegate;

    @Before
    public void setUp() throws Exception {
        Server server = Server.start(0, 0);
        System.setProperty("cyvozo.api.host", "http://127.0.0.1:" + server.httpPort);
        Fresco.shutDown();
        SoLoader.setInTestMode();
        Fresco.initialize(RuntimeEnvironment.getApplication());
        LoginResultModel login = new LoginResultModel();
        login.uid = 100001;
        login.session = server.state.login(server.state.user(100001));
        UserManager.getInstance().setLoginResult(login);
        GiftResourceManager.getInstance().requestInitialData(); // as the app does at its start
        run(() -> ResourceRepository.getInstance().getGiftResource(2) != null, Duration.ofSeconds(10));

        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        delegate = new CommercialDelegate(room);
        room.setContentView(delegate);
        GiftQueueManager queue = new GiftQueueManager();
        queue.setTag(ROOM);
        delegate.setup(queue, ROOM, user(100002, "Kai"), user(100001, "Lina"), ContinueGiftPresenter.SINGLE_TAG)
                .addTopPanel().setTopPanelMargin(4).addBottomPanel(0);
        delegate.start();
    }

    @After
    public void tearDown() {
        delegate.destroy();
        UserManager.getInstance().logout();
        Server.stop();
    }

    @Test
    public void aComboShowsItsSenderAndAnotherPairWaitsForTheLane() throws Exception {
        PublicMessageManager messages = PublicMessageManager.getInstance();
        messages.setListener(null); // no room screen takes them: they go out as events, as the delegate hears them
        messages.canReceiveGift = true; // as while a room is on screen
        FloatingViewManager.get().release(); // and no room is kept floating (its gifts are not drawn then)
        messages.dispatchJson(gift(100003, "Mei", 1, "Rose", 1));
        messages.dispatchJson(gift(100003, "Mei", 1, "Rose", 2));
        messages.dispatchJson(gift(100001, "Lina", 2, "Heart", 1));
        TextView sender = delegate.findViewById(R.id.sender_name);
        // the clock moves slowly while the gift's resources come: the combo's time starts at its message
        run(() -> sender.isShown() && "Mei".equals(sender.getText().toString()), Duration.ofSeconds(5));
        assertTrue(sender.isShown() && "Mei".equals(sender.getText().toString()));
        assertEquals("送给 Kai Rose", ((TextView) delegate.findViewById(R.id.send_content)).getText().toString());

        run(() -> false, Duration.ofMillis(1500)); // the combo is on screen: Lina's gift to Kai waits
        assertEquals("Mei", sender.getText().toString());

        run(() -> sender.isShown() && "Lina".equals(sender.getText().toString()), Duration.ofSeconds(6));
        assertEquals("Lina", sender.getText().toString());
        assertEquals("送给 Kai Heart", ((TextView) delegate.findViewById(R.id.send_content)).getText().toString());
    }

    @Test
    public void aComboGoingOnWithAGiftThatHasNoResourceShowsThatGift() throws Exception {
        View view = delegate.findViewById(R.id.sender_name);
        while (!(view instanceof ComboView)) {
            view = (View) view.getParent();
        }
        ComboView lane = (ComboView) view;
        NomGiftResourceModel rose = new NomGiftResourceModel();
        rose.id = 1;
        lane.showGift(giftModel(1, "送给 Kai Rose"), rose, user(100003, "Mei"), user(100002, "Kai"), 1);
        run(() -> false, Duration.ofMillis(600));
        // Mei goes on with a gift whose resource could not be had (the presenter passes null then)
        lane.showMore(giftModel(2, "送给 Kai Heart"), null, 2);
        run(() -> false, Duration.ofMillis(600));
        assertEquals("送给 Kai Heart", ((TextView) delegate.findViewById(R.id.send_content)).getText().toString());
    }

    @Test
    public void aComboOfTheDearestGiftsCountsInItsOwnDigits() throws Exception {
        View view = delegate.findViewById(R.id.sender_name);
        while (!(view instanceof ComboView)) {
            view = (View) view.getParent();
        }
        GiftModel crown = giftModel(3, "送给 Kai Crown");
        crown.gold = 10000; // the dearest style, 4
        ((ComboView) view).showGift(crown, new NomGiftResourceModel(), user(100003, "Mei"), user(100002, "Kai"), 7);
        run(() -> false, Duration.ofMillis(600));
        ViewGroup digits = delegate.findViewById(R.id.combo_number_content);
        ImageView seven = (ImageView) digits.getChildAt(0);
        assertEquals(R.drawable.combo_style_4_num_7, shadowOf(seven.getDrawable()).getCreatedFromResId());
    }

    private static GiftModel giftModel(int id, String ec) {
        GiftModel gift = new GiftModel();
        gift.id = id;
        gift.ec = ec;
        gift.gold = 1;
        return gift;
    }

    @Test
    public void aGiftShowsAfterTheRoomResumesTheDelegate() throws Exception {
        delegate.resume(); // as the room does right after start, and on each return to the screen
        PublicMessageManager messages = PublicMessageManager.getInstance();
        messages.setListener(null);
        messages.canReceiveGift = true;
        FloatingViewManager.get().release();
        messages.dispatchJson(gift(100003, "Mei", 1, "Rose", 1));
        TextView sender = delegate.findViewById(R.id.sender_name);
        run(() -> sender.isShown() && "Mei".equals(sender.getText().toString()), Duration.ofSeconds(5));
        assertTrue(sender.isShown() && "Mei".equals(sender.getText().toString()));
    }

    /** A gift message of the room as the long connection delivers it (event s.m). */
    private static JSONObject gift(int from, String nick, int giftId, String name, int seq) throws Exception {
        return new JSONObject("{\"liveid\":\"" + ROOM + "\",\"b\":{\"ev\":\"s.m\"},\"ms\":[{\"tp\":\"pub\",\"from\":{\"id\":" + from
                + ",\"nic\":\"" + nick + "\"},\"to\":100002,\"g_to\":{\"id\":100002,\"nic\":\"Kai\"},\"c\":\"送给 Kai\",\"ec\":\"送给 Kai "
                + name + "\",\"show_chat\":1,\"gift\":{\"id\":" + giftId + ",\"res_id\":" + giftId + ",\"name\":\"" + name
                + "\",\"gold\":1,\"count\":1,\"seq\":" + seq + ",\"bundle\":1,\"type\":0}}]}");
    }

    private static UserModel user(int id, String nick) {
        UserModel user = new UserModel();
        user.id = id;
        user.nick = nick;
        return user;
    }

    /** Moves the main looper's clock on, about as fast as the real one (the server answers in real time), until done. */
    private static void run(BooleanSupplier done, Duration most) throws InterruptedException {
        for (long passed = 0; !done.getAsBoolean() && passed < most.toMillis(); passed += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
