/*
 * Bottom-sheet dialog that hosts an AudioRoomShareView and forwards share options to it. The view
 * asks to close through onDialogClose, which records whether to animate and then calls dismiss. An
 * animated close marks dismissing and asks the view to animate out, and the view's onHideFinished
 * callback finally closes the dialog. A non-animated close hides the view and closes at once.
 * While in a room, showing and closing toggle PropertyFlag.
 */
package com.quavatro.cyvozo.business.audio.share;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.room.GameRoomManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.PropertyFlag;
import com.quavatro.cyvozo.business.room.ui.tip.GameRoomSelectTipPopView;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.dialog.CustomBottomSheetDialog;

public class AudioRoomShareDialog extends CustomBottomSheetDialog implements AudioRoomShareView.OnDialogCloseListener {

    private static final String TAG = AudioRoomShareDialog.class.getSimpleName();

    /**
     * True from the start of an animated close until onHideFinished; it blocks repeated dismiss
     * calls during the animation.
     */
    private boolean dismissing = false;
    private AudioRoomShareView shareView;
    /**
     * Set by onDialogClose and kept for later dismiss calls, so after a request with false every
     * dismiss skips the animation until a request with true arrives. It is volatile, so writes are
     * visible across threads.
     */
    private volatile boolean animated = true;

    public AudioRoomShareDialog(Context context) {
        super(context, R.style.Room_User_BottomShowDialog);
        setOwnerActivity((Activity) context);
        shareView = new AudioRoomShareView(context);
        shareView.setBackgroundResource(R.drawable.room_share_view_background);
        shareView.setOnDialogCloseListener(this);
        setContentView(shareView);
        setOnDismissListener(shareView);
        this.setCanceledOnTouchOutside(true);
    }

    public void reset() {
        if (null != this.shareView) {
            this.shareView.show();
        }
    }

    public void setEnterText(String text) {
        if (null != this.shareView) {
            shareView.setEnter(text);
        }
    }

    public void setRecordMode(boolean isRecordMode) {
        if (null != this.shareView) {
            shareView.setRecord(isRecordMode);
        }
    }

    public void setOnlyThirdParty(boolean onlyThird) {
        if (null != this.shareView) {
            shareView.setOnlyThird(onlyThird);
        }
    }

    public void setExtra(Object extra) {
        if (null != this.shareView) {
            this.shareView.setExtra(extra);
        }
    }

    public void setCurrentLiveModel(LiveModel liveModel) {
        shareView.setCurrLiveModel(liveModel);
    }

    public void setComeFromShareCount(int count) {
        this.shareView.setComeFromShareCount(count);
    }

    public void setHideAction(boolean hideActionView) {
        if (null != this.shareView) {
            shareView.setHideAction(hideActionView);
        }
    }

    @Override
    public void show() {
        super.show();
        if (RoomManager.ins().isInRoom) {
            PropertyFlag.getInstance().setEnabled(true);
        }
        // The tip appears only for the creator on the first game-room entry, in room mode 1, and
        // when GameRoomSelectTipPopView reports shown. After it appears, the first entry is marked
        // done.
        if (shareView != null && GameRoomManager.isFirstEnterGameRoom() && RoomManager.isCreator()) {
            if (ClubManager.getInstance().getRoomMode() == 1 && GameRoomSelectTipPopView.Companion.isShown()) {
                shareView.showTip();
                GameRoomManager.markFirstEnterGameRoomDone();
            }
        }
    }

    @Override
    public void dismiss() {
        if (dismissing) return;
        if (animated) {
            dismissing = true;
            shareView.dismiss();
        } else {
            shareView.setVisibility(View.INVISIBLE);
            super.dismiss();
            dismissing = false;
        }
        // In the animated path this runs before the animation ends, and onHideFinished clears the
        // flag again.
        if (RoomManager.ins().isInRoom) {
            PropertyFlag.getInstance().setEnabled(false);
        }
    }

    @Override
    public void onHideFinished() {
        // Does nothing unless an animated close is pending, so a hide that finishes for another
        // reason does not close the dialog.
        if (dismissing) {
            dismissing = false;
            super.dismiss();
            if (RoomManager.ins().isInRoom) {
                PropertyFlag.getInstance().setEnabled(false);
            }
        }
    }

    @Override
    public void onDialogClose(boolean animated) {
        // The flag is stored before dismiss because dismiss reads it to choose the path.
        this.animated = animated;
        dismiss();
    }

}
