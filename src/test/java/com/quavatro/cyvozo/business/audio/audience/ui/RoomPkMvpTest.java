package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.blankj.utilcode.util.Utils;
import com.opensource.iksvgaplayer.IKSVGAImageView;
import com.opensource.svgaplayer.SVGADrawable;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.floatingview.FloatingViewManager;
import com.quavatro.cyvozo.business.room.pk.ui.view.AudioRoomPkWinnerMVPDialog;
import com.quavatro.cyvozo.business.router.RouterRegistry;
import com.quavatro.cyvozo.common.widget.activity.ActivityTracker;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lina, in Kai's room Night Talk, gives its host a Heart during its PK against Mei's room; Mei surrenders, so
 * Lina is the winning room's MVP: the MVP animation plays, then the punishment dialog opens with its choices, and the
 * one she confirms is sent to Mei's room. The message link to her choice (PkPrivilegeRouteHandler) opens it again, done.
 * (The punishment dialog is shown under the tag "AudioRoomPkRankDialog".)
 */
@RunWith(RobolectricTestRunner.class)
public class RoomPkMvpTest {
    private RoomSession session;

    @After
    public void tearDown() throws Exception {
        session.close();
        FloatingViewManager.get().release();
        UserManager.getInstance().logout();
    }

    @Test
    public void theWinningMvpPicksAPunishmentForTheOtherRoom() throws Exception {
        session = new RoomSession(100001);
        // the foreground tracker that the punishment dialog asks lives process-wide: it follows this test's app, not an
        // earlier test's (whose rooms, closed, left it "in the background")
        Utils.init(session.app);
        // Lina has opened a gift wall before (its first opening picks the red packet or the lucky gift)
        MMKV.defaultMMKV().encode("prefs_red_packet_selected", true);
        PreferenceHelper.getBoolean("sp_key_luck_gift_first", true).set(false);
        AudioRoomActivity room = session.enter("1700002");
        ActivityTracker.INSTANCE.register(room);
        RoomSession.RemoteUser kai = session.remote(100002, "1700002");
        RoomSession.RemoteUser mei = session.remote(100003, "1700003");
        kai.send(2011, "{\"b\":{\"ev\":\"c.room_pk_match\"},\"match_liveid\":\"1700002\",\"matched_liveid\":\"1700003\",\"liveid\":\"1700002\"}");
        RoomSession.await(() -> mei.pushes.stream().anyMatch(p -> p.contains("start_match")));
        mei.send(2011, "{\"b\":{\"ev\":\"c.room_pk_match_resp\"},\"a_info\":{\"liveid\":\"1700002\"},\"b_info\":{\"liveid\":\"1700003\"},"
                + "\"result\":true,\"liveid\":\"1700003\"}");
        RoomSession.await(() -> mei.pushes.stream().anyMatch(p -> p.contains("start_pk")));
        Matcher pkId = Pattern.compile("\"pk_id\":\"([^\"]+)\"").matcher(mei.pushes.stream().filter(p -> p.contains("start_pk")).findFirst().get());
        assertTrue(pkId.find());

        room.findViewById(R.id.img_like).performClick();
        View wall = room.findViewById(R.id.giftwall_delegate);
        RoomSession.await(() -> text(wall, "Heart") != null && text(wall, "房主") != null);
        RoomSession.tap(text(wall, "房主"));
        RoomSession.tap(text(wall, "Heart"));
        RoomSession.tap(room.findViewById(R.id.btn_gift_send));
        RoomSession.await(() -> kai.pushes.stream().anyMatch(p -> p.contains("gift_pk") && p.contains("\"uid\":100001")));
        RoomSession.idle();
        mei.send(2011, "{\"b\":{\"ev\":\"c.room_pk_surrender\"},\"matched_liveid\":\"1700002\",\"match_liveid\":\"1700003\","
                + "\"surrender_liveid\":\"1700003\",\"pk_id\":\"" + pkId.group(1) + "\",\"liveid\":\"1700003\"}");

        // the winner's MVP animation plays over the room (its movie in the player as it closes), then her choice opens
        List<Object> played = new CopyOnWriteArrayList<>();
        room.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewDestroyed(@NonNull FragmentManager manager, @NonNull Fragment fragment) {
                if (fragment instanceof AudioRoomPkWinnerMVPDialog) {
                    played.add(((IKSVGAImageView) fragment.requireView().findViewById(R.id.svgaImgView)).getDrawable());
                }
            }
        }, false);
        RoomSession.await(() -> RoomRedPacketTest.dialog(room, "AudioRoomPkRankDialog") != null
                && text(RoomRedPacketTest.dialog(room, "AudioRoomPkRankDialog"), "唱一首歌") != null);
        assertTrue(played.toString(), played.size() == 1 && played.get(0) instanceof SVGADrawable);
        View privilege = RoomRedPacketTest.dialog(room, "AudioRoomPkRankDialog");
        assertNotNull(text(privilege, "学猫叫"));
        assertNotNull(text(privilege, "Give up")); // the other way out of the choice
        RoomSession.tap(privilege.findViewById(R.id.sure));
        RoomSession.await(() -> mei.pushes.stream().anyMatch(p -> p.contains("pk_punished") && p.contains("唱一首歌")));
        RoomSession.await(() -> RoomRedPacketTest.dialog(room, "AudioRoomPkRankDialog") == null);

        // the message link to the choice opens it again, which now says it has been made
        new RouterRegistry().onApplicationCreate(session.app); // the app's links, as its start registers them
        RouterRegistry.routeUrl(room, "blive://?pname=pkmvpprivilege&liveid=1700002&pkid=" + pkId.group(1), "");
        RoomSession.await(() -> RoomRedPacketTest.dialog(room, "AudioRoomPkRankDialog") != null
                && text(RoomRedPacketTest.dialog(room, "AudioRoomPkRankDialog"), "你已经选择过惩罚啦～") != null);
    }

    private static View text(View view, String text) {
        if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect()) && text.equals(((TextView) view).getText().toString())) {
            View clickable = view;
            while (!clickable.isClickable() && clickable.getParent() instanceof View) clickable = (View) clickable.getParent();
            return clickable.isClickable() ? clickable : view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
