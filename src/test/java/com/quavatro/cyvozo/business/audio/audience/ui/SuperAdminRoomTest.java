package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Mei is a super admin. In Kai's room the room's super admin entry shows for her, and it opens the super
 * admin's page for this room (the H5 page on the server, with the room's id and show id).
 */
@RunWith(RobolectricTestRunner.class)
public class SuperAdminRoomTest {
    private RoomSession session;

    @Before
    public void setUp() throws Exception {
        session = new RoomSession(100003);
    }

    @After
    public void tearDown() throws Exception {
        session.close();
    }

    @Test
    public void aSuperAdminOpensTheRoomsManagementPage() throws Exception {
        AudioRoomActivity room = session.enter("1700002");
        View entry = room.findViewById(R.id.super_admin_mgr_room);
        RoomSession.await(() -> entry.getVisibility() == View.VISIBLE);
        RoomSession.tap(entry);

        RoomSession.await(() -> shadowOf(session.app).peekNextStartedActivity() != null);
        Intent page = shadowOf(session.app).getNextStartedActivity();
        assertEquals(InKeWebActivity.class.getName(), page.getComponent().getClassName());
        String url = ((WebKitParam) page.getSerializableExtra("WEBKIT_PARAMS")).getUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:" + session.server.httpPort + "/superAdmin/index.html#/manageRoom?liveid=1700002&show_id=1700002"));
    }
}
