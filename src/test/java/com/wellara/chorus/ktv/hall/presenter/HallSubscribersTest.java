/*
 * Drives the hall's load-more and create-room subscribers directly against a presenter that
 * reports to a recording view. A good page moves the presenter's offset and appends the parsed
 * rooms. A load-more error appends one more entity whose has_more is 0 and leaves the offset
 * unchanged, and a create-room error reports null to the view.
 */
package com.wellara.chorus.ktv.hall.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.wellara.chorus.ktv.hall.HomeHallView;
import com.wellara.chorus.ktv.hall.entity.HomeHallCreateEntity;
import com.wellara.chorus.ktv.hall.entity.HomeHallEntity;
import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HallSubscribersTest {

    /**
     * Keeps every appended entity in order, plus the last created one; created starts non-null, so
     * the later assertNull proves onRoomCreated was called with null.
     */
    static class FakeView implements HomeHallView.Callback {
        final List<HomeHallEntity> appended = new ArrayList<>();
        HomeHallCreateEntity created = new HomeHallCreateEntity();

        @Override public void showHallData(HomeHallEntity entity) { }
        @Override public void appendHallData(HomeHallEntity entity) { appended.add(entity); }
        @Override public void onRoomsUpdated(HomeHallEntity entity, int start, int end) { }
        @Override public void onRoomCreated(HomeHallCreateEntity entity) { created = entity; }
    }

    @Test
    public void pageMovesOffsetAndFailureEndsPaging() {
        FakeView view = new FakeView();
        HomeHallPresenter presenter = new HomeHallPresenter(view);
        JsonHttpResponse<HomeHallEntity> page = new JsonHttpResponse<>(HomeHallEntity.class);
        // The body carries status 0, offset 20, has_more 1 and one room whose room_id is "7".
        page.onResponse(200, "{\"dm_error\":0,\"offset\":20,\"has_more\":1,\"data\":[{\"room_id\":\"7\"}]}");

        new LoadMoreSubscriber(presenter, "t").onNext(page);
        assertEquals(20, presenter.offset);
        assertEquals("7", view.appended.get(0).data.get(0).room_id);

        new LoadMoreSubscriber(presenter, "t").onError(new RuntimeException("offline"));
        // The failed load produced the second appended entity, at index 1, after the page at index
        // 0, and it marks that there is nothing more to load.
        assertEquals(0, view.appended.get(1).has_more);
        // The offset stays 20, the value from the last good page.
        assertEquals(20, presenter.offset);

        new CreateRoomSubscriber(presenter, "t").onError(new RuntimeException("offline"));
        assertNull(view.created);
    }
}
