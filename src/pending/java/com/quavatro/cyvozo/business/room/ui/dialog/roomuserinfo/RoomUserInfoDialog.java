/*
 * Room user-info dialog built from an Activity; beyond the base dialog, it only stores the
 * listener in setNotFromRoom and clears it when detached from the window.
 */
package com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo;

import android.app.Activity;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.account.ui.listener.UserDialogListener;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

public class RoomUserInfoDialog extends RoomUserInfoBaseDialog {
    private static final String TAG = RoomUserInfoDialog.class.getSimpleName();

    public RoomUserInfoDialog(Activity context) {
        super(context);
    }

    @Override
    public void showUser(UserModel user, boolean isLive, UserDialogListener dialogListener, String from) {
        super.showUser(user, isLive, dialogListener, from);
    }

    @Override
    protected void setNotFromRoom(UserDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the field means the dialog no longer holds the listener after it leaves the
        // window.
        dialogListener = null;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_room_user_info;
    }
}
