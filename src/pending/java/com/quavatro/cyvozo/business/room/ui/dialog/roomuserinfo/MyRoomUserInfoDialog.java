/*
 * Room user-info dialog that listens on EventBus for admin-change events concerning the displayed
 * user. It registers when attached and unregisters when detached, so events arrive only while the
 * dialog is on a window. onEventMainThread shows a toast for each known result type and dismisses
 * on types 3 and 0. Type 0 also unfollows the user when the cached model marks them as followed.
 */
package com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo;

import android.content.Context;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtil;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.account.ui.listener.UserDialogListener;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.event.ManagerChangeEvent;
import com.quavatro.cyvozo.mechanism.log.LegacyTrackers;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserService;

import de.greenrobot.event.EventBus;

public class MyRoomUserInfoDialog extends RoomUserInfoBaseDialog {
    private static final String TAG = MyRoomUserInfoDialog.class.getSimpleName();

    public MyRoomUserInfoDialog(Context context) {
        super(context);
    }

    @Override
    public void showUser(UserModel user, boolean isLive, UserDialogListener dialogListener, String from) {
        super.showUser(user, isLive, dialogListener, from);
    }

    @Override
    protected void setNotFromRoom(UserDialogListener dialogListener) {
        // Only stores the listener; nothing else is set up here.
        this.dialogListener = dialogListener;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered guard avoids EventBus rejecting a second registration of the same
        // subscriber if the dialog is attached again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 处理拉黑与解除拉黑的结果
     */
    public void onEventMainThread(ManagerChangeEvent adminChange) {
        if (adminChange == null || this.userModel == null)
            return;
        // Events for any other user id are ignored, as are events that arrive before a user model
        // is set.
        if (adminChange.userId != this.userModel.id)
            return;
        // Types 3 and 0 toast and dismiss; types 4 and 1 only toast and leave the dialog open; any
        // other type does nothing.
        if (adminChange.type == 3) {
            ToastUtil.show("\u89e3\u9664\u62c9\u9ed1\u6210\u529f");
            dismiss();
        } else if (adminChange.type == 4) {
            ToastUtil.show("\u89e3\u9664\u62c9\u9ed1\u5931\u8d25\uff0c\u8bf7\u518d\u6b21\u8fdb\u5165\u6b64\u9875\u9762\u91cd\u8bd5");
        } else if (adminChange.type == 0) {
            ToastUtil.show("\u62c9\u9ed1\u6210\u529f");
            // The unfollow callback writes the status it receives back into userModel; the start
            // and failure callbacks do nothing.
            if (this.userModel != null && this.userModel.isFollowing) {
                // The tracker arguments are passed as they are.
                LegacyTrackers.sendFollowAction(this.userModel.id, "otheruc", "2"," "," "," "," ");
                UserInfoCtrl.getImpl().unfollowUser(userModel, new UserService.FollowListener() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFollowStatus(boolean isFollow) {
                        userModel.isFollowing = isFollow;
                    }

                    @Override
                    public void onFail() {

                    }
                });
            }
            dismiss();
        } else if (adminChange.type == 1) {
            ToastUtil.show("\u62c9\u9ed1\u5931\u8d25\uff0c\u8bf7\u518d\u6b21\u8fdb\u5165\u6b64\u9875\u9762\u91cd\u8bd5");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_room_user_info;
    }
}
