/*
 * Logs user 7 in through UserManager, builds a minimal room activity and fragment from the two
 * nested subclasses, and posts a UserInfo event for Mei, id 30, straight to the fragment. With a
 * login in place, the event must start no activity and must add a RoomUserInfoDialog under the tag
 * RoomUserInfoDialog1. tearDown logs out so the login does not carry into other tests.
 */
package com.quavatro.cyvozo.business.audio.base;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.ui.dialog.RoomUserInfoDialog;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.event.UserInfo;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A room screen: a logged-in user who taps another user (a gift sender's avatar) gets that user's
 * card, not the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioRoomBaseTest {

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
    }

    @Test
    public void aLoggedInUserTappingAUserSeesTheCardNotTheLogin() {
        LoginResultModel login = new LoginResultModel();
        login.uid = 7;
        login.session = "s";
        // The login result is stored before the event is posted, since the test expects the card
        // rather than the login screen only for a logged-in user.
        UserManager.getInstance().updateLoginResult(login);
        Fresco.shutDown(); // the card shows the avatar
        SoLoader.setInTestMode();
        Fresco.initialize(RuntimeEnvironment.getApplication());
        RoomActivity room = Robolectric.buildActivity(RoomActivity.class).setup().get();
        RoomFragment fragment = new RoomFragment();
        // commitNow attaches the fragment synchronously, so it is ready for the event posted a few
        // lines below.
        room.getSupportFragmentManager().beginTransaction().add(fragment, "room").commitNow();
        UserModel mei = new UserModel();
        mei.id = 30;
        mei.nick = "Mei";

        fragment.onEventMainThread(new UserInfo(mei));
        // Pending transactions are run so that a dialog added with a plain commit can be found by
        // its tag.
        room.getSupportFragmentManager().executePendingTransactions();

        assertNull(shadowOf(room).getNextStartedActivity());
        assertTrue(room.getSupportFragmentManager().findFragmentByTag("RoomUserInfoDialog1") instanceof RoomUserInfoDialog);
    }

    /**
     * An empty initLayout lets the base activity set up without any room layout.
     */
    public static class RoomActivity extends AudioRoomBaseActivity {
        @Override
        public void initLayout() {
        }
    }

    /**
     * A stub fragment: the abstract hooks are no-ops or fixed values, leaving the base class's
     * handling of UserInfo as what the test exercises.
     */
    public static class RoomFragment extends AudioLiveRoomBaseFragment {
        @Override
        protected void onRoomInfoUpdated(LiveModel liveModel) {
        }

        @Override
        protected String getLiveType() {
            return "";
        }

        @Override
        protected int getLayoutId() {
            // Any layout that inflates will do as the fragment's view; this one is reused.
            return R.layout.inke_club_item_apply;
        }

        @Override
        public void onClick(View v) {
        }
    }
}
