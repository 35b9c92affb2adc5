/*
 * Runs the hall end to end against the server from ChorusServer, with user 100001 signed in before
 * each test. Once the hall's list holds two rooms, the test asks the API for the share code of
 * room 2800001 and puts its text on the clipboard. After a pause and a resume, the hall is
 * expected to start the room screen for that room. Teardown logs the user out, refreshes the
 * common params and stops the server, so that no session carries over to the next test.
 */
package com.wellara.chorus.ktv.hall.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.wellara.chorus.ChorusServer;
import com.wellara.chorus.R;
import com.wellara.chorus.application.BaseApplication;
import com.wellara.chorus.core.AppServices;
import com.wellara.chorus.http.ApiRequest;
import com.wellara.chorus.ktv.home.entity.WordEntity;
import com.wellara.chorus.ktv.home.http.NetManager;
import com.wellara.chorus.ktv.view.room.param.LiveParcelableParam;
import com.wellara.chorus.user.UserManager;
import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import androidx.recyclerview.widget.RecyclerView;
import server.Server;

/** The hall lists the rooms, and a share code copied from a chat opens its room. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = BaseApplication.class)
public class HomeHallActivityTest {
    private Server server;

    @Before
    public void setUp() throws Exception {
        server = ChorusServer.start();
        ChorusServer.signIn(server, 100001);
    }

    @After
    public void tearDown() {
        // The user is logged out and the params refreshed before the server stops, so that shared
        // singletons hold no session from this test.
        UserManager.getInstance().logout();
        AppServices.AtomParamsManager.getInstance().refresh();
        ChorusServer.stop();
    }

    @Test
    public void roomsAndShareCode() throws Exception {
        ActivityController<HomeHallActivity> hall = Robolectric.buildActivity(HomeHallActivity.class).setup();
        RecyclerView list = hall.get().findViewById(R.id.mRecyclerView);
        // The adapter may still be missing when setup returns, so the condition checks it for null
        // before counting its items.
        ChorusServer.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        // A one-element array lets the response callback store its value, since a lambda may only
        // capture effectively final locals.
        JsonHttpResponse<WordEntity>[] word = new JsonHttpResponse[1];
        NetManager.WordParam share = new NetManager.WordParam(); // as the room's share dialog asks for its code
        share.room_id = "2800001";
        share.type = 1;
        share.nick = "Kai";
        ApiRequest.request(share, new JsonHttpResponse<>(WordEntity.class), null).subscribe(response -> word[0] = response);
        ChorusServer.until(() -> word[0] != null);
        ClipboardManager clipboard = (ClipboardManager) hall.get().getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the code's text goes on the clipboard, as plain text; the label is never read.
        clipboard.setPrimaryClip(ClipData.newPlainText("Label", word[0].getResult().text));

        // The clipboard was filled while the hall was resumed, so the hall has to react on the
        // next resume to open the room.
        hall.pause().resume();
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so the assignment inside the
        // condition keeps the first one that is not null.
        ChorusServer.until(() -> (next[0] = shadowOf(hall.get()).getNextStartedActivity()) != null);
        // The room id is read from the Parcelable stored under "live_info" inside the
        // "bundle_extra" bundle of the started intent.
        LiveParcelableParam live = next[0].getBundleExtra("bundle_extra").getParcelable("live_info");
        assertEquals("2800001", live.roomId);
    }
}
