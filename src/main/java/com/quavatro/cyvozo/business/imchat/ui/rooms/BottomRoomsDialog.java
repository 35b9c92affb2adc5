/*
 * Builds and shows a bottom sheet holding a BottomRoomsView with the given title. Room loading
 * waits until the sheet's show listener fires, which calls getRooms on the view and records a show
 * event keyed by the inviting user id. Tapping a room enters it through DMGT, records a click
 * event with the room's live and show ids, and dismisses the sheet; the close button only
 * dismisses. The callbacks read the view and context through weak references and skip their work
 * when either has been cleared.
 */
package com.quavatro.cyvozo.business.imchat.ui.rooms;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMxInviteGuideRoomClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMxInviteGuideRoomShow;
import com.quavatro.cyvozo.tracker.Trackers;

import java.lang.ref.WeakReference;

public class BottomRoomsDialog {

    public static void show(Context context, String title, int inviteUid) {

        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        // Only on API 23 and above, the status bar is made transparent and the window lays out
        // behind it; the second setSystemUiVisibility call replaces the flags set by the first,
        // leaving light status bar plus fullscreen layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = dialog.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        final BottomRoomsView roomsView = new BottomRoomsView(context);
        final WeakReference viewRef = new WeakReference(roomsView);
        final WeakReference contextRef = new WeakReference(context);
        roomsView.setOnCloseListener((View v) -> dismissDialog(dialog, v));
        roomsView.setRoomClickListener(new BottomRoomsView.RoomClickListener() {
            @Override
            public void onRoomClick(LiveModel model) {
                // If the context has been collected by the time a room is tapped, the room is not
                // entered and no click is tracked, but the sheet still closes.
                if (contextRef.get() != null) {
                    DMGT.enterRoomById((Context) contextRef.get(), model.id, FromRegistry.INSTANCE.getChattingView());
                    trackRoomClick(model);
                }
                dialog.dismiss();
            }
        });
        roomsView.setTitle(title);
        // Loading starts when the sheet is shown rather than here; the presenter is stopped later
        // when the view detaches from its window.
        dialog.setOnShowListener((DialogInterface di) -> onShown(viewRef, inviteUid, di));
        if (dialog.getWindow() != null) {
            // A zero dim amount leaves whatever is behind the sheet undimmed.
            dialog.getWindow().setDimAmount(0f);
        }
        // Full width and wrap-content height, so the sheet's height follows whichever state the
        // view is showing.
        dialog.setContentView(roomsView, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();

    }

    /**
     * Runs when the dialog is shown; if the view is still reachable it starts the presenter's
     * request, and the show event is tracked either way.
     */
    private static void onShown(WeakReference viewRef, int inviteUid, DialogInterface di) {
        if (viewRef.get() != null) {
            ((BottomRoomsView) viewRef.get()).getRooms();
        }
        trackInviteShow(inviteUid);
    }

    private static void dismissDialog(BottomSheetDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Sends a show event carrying the inviting user's id as passed to show.
     */
    private static void trackInviteShow(int invite_uid) {
        TrackMxInviteGuideRoomShow trackRoomShow = new TrackMxInviteGuideRoomShow();
        trackRoomShow.invite_uid = invite_uid;
        Trackers.getInstance().sendTrackData(trackRoomShow);
    }

    /**
     * Sends a click event with the room's id as live_id and its show_id.
     */
    private static void trackRoomClick(LiveModel model) {
        TrackMxInviteGuideRoomClick roomClick = new TrackMxInviteGuideRoomClick();
        roomClick.live_id = model.id;
        roomClick.show_id = model.show_id;
        Trackers.getInstance().sendTrackData(roomClick);
    }
}
