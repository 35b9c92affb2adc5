/*
 * Shows a private chat with one user in a dialog anchored to the bottom of the screen, filling the
 * window below the status bar. The constructor sizes a tappable strip that takes all of the
 * dialog's height except 530dp. It then has ViewFactory build an IMChattingView from the peer
 * type, the user and a Bundle of options, and adds that view to the container. Back presses, the
 * back button, taps on the strip and a ClosePrivateChatEvent each let the chat view handle the
 * back step first, and dismiss the dialog only if it declines. While attached to a window the
 * dialog is subscribed on EventBus, and show and dismiss update RoomDialogManager's showing flag
 * whenever the user is in a room.
 */
package com.quavatro.cyvozo.business.imchat.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.ui.display.DisplayUtil;
import com.quavatro.cyvozo.base.utils.GlobalContext;
import com.quavatro.cyvozo.business.imchat.manager.IMChatSessionManager;
import com.quavatro.cyvozo.business.imchat.view.IMChattingView;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.RoomDialogManager;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.util.ViewFactory;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.base.ui.statusbar.StatusBarUtils;
import com.quavatro.cyvozo.mechanism.event.ClosePrivateChatEvent;

public class IMChatRoomChatDialog extends CommonDialog implements View.OnClickListener {
    /**
     * Stays null when openChatView gets a null user. onBackPressed checks for that case.
     */
    private IMChattingView chatView;
    private UserModel user;
    private String followFrom = "";
    private View clickView;

    /**
     * The owner activity is set before openChatView because addChildView builds the chat view with
     * getOwnerActivity().
     */
    public IMChatRoomChatDialog(Activity context, UserModel user, int peerType, boolean isShield, String followFrom, String
            pvEnter, String pvManner) {
        super(context, R.style.RoomPrivateChatDialog);
        setOwnerActivity(context);
        setContentView(R.layout.dialog_room_privatechat);
        clickView = findViewById(R.id.click_view);
        // Uses the same height that configure gives the window, so the strip plus the 530dp below
        // it fill the dialog.
        int dialogHeight = DisplayUtil.getScreenHeight(GlobalContext.getAppContext()) - StatusBarUtils.getStatusBarHeight(GlobalContext.getAppContext());
        // Example: a 2000px screen, an 80px status bar and density 3 give 1920 − 1590 = 330px for
        // the strip.
        int clickViewHeight = dialogHeight - DisplayUtil.dp2px(GlobalContext.getAppContext(), 530f);
        clickView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, clickViewHeight));
        clickView.setOnClickListener(this);
        // Must be set before openChatView, which reads this field into the bundle as follow_from.
        this.followFrom = followFrom;
        openChatView(user, peerType, isShield, pvEnter, pvManner);
    }


    /**
     * Makes the window full width and as tall as the screen minus the status bar, pinned to the
     * bottom. Touches outside it cancel the dialog.
     */
    @Override
    protected void configure(Context context) {
        setCanceledOnTouchOutside(true);
        getWindow().getAttributes().width = LinearLayout.LayoutParams.MATCH_PARENT;
        getWindow().getAttributes().height = DisplayUtil.getScreenHeight(GlobalContext.getAppContext()) - StatusBarUtils.getStatusBarHeight(GlobalContext.getAppContext());
        getWindow().setGravity(Gravity.BOTTOM);
        // Writing the attributes back applies the width and height set on the object above.
        getWindow().setAttributes(getWindow().getAttributes());

        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    /**
     * 会话框
     */
    private void openChatView(UserModel user, int peer_type, boolean isShield, String pvEnter, String pvManner) {
        this.user = user;
        // A null user closes the dialog at once and no chat view is created.
        if (null == user) {
            dismiss();
            return;
        }
        // Options passed to the chat view. is_dialog marks that it is hosted in this dialog.
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_shield", isShield);
        bundle.putBoolean("is_dialog", true);
        bundle.putString("follow_from", followFrom);
        bundle.putString("pv_enter", pvEnter);
        bundle.putString("pv_manner", pvManner);
        ViewParam params = new ViewParam();
        params.peerType = peer_type;
        params.data = user;
        params.extras = bundle;
        this.chatView = (IMChattingView) addChildView(IMChattingView.class, params);
        chatView.setBackClickListener(this);
    }

    /**
     * Returns null if cls is null or the factory makes no view. Otherwise the view fills the
     * container and onRetry is called on it straight after it is added.
     */
    protected CyvoZoBaseView addChildView(Class<?> cls, ViewParam param) {
        if (cls == null) return null;
        CyvoZoBaseView childView = ViewFactory.createView(getOwnerActivity(), cls, param);
        if (childView == null) return null;
        getContainer().addView(childView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        childView.onRetry();
        return childView;
    }

    private ViewGroup getContainer() {
        return (ViewGroup) findViewById(R.id.container);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.wellara.chorus.R.id.back) {
            if (chatView.handleBackPressed()) {
                return;
            }
            dismiss();
        } else if (id == R.id.click_view) {
            if (chatView.handleBackPressed()) {
                return;
            }
            dismiss();
        }
    }

    /**
     * EventBus delivers this on the main thread because of the method name. It is only received
     * while the dialog is registered between attach and detach.
     */
    public void onEventMainThread(ClosePrivateChatEvent paramClosePrivateChatEvent) {
        if (chatView.handleBackPressed()) {
            return;
        }
        dismiss();
    }

    @Override
    public void onAttachedToWindow() {
        // The isRegistered check stops a second register call, which EventBus rejects for a
        // subscriber that is already registered.
        if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
            de.greenrobot.event.EventBus.getDefault().register(this);
        }
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onBackPressed() {
        if (this.chatView != null && this.chatView.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void show() {
        super.show();
        // The showing flag is only set while RoomManager reports the user in a room.
        if (RoomManager.ins().isInRoom) {
            RoomDialogManager.ins().setDialogShowing(true);
        }
    }

    @Override
    public void dismiss() {
        // Clears the current chat session before the window closes, on every dismiss path
        // including the null-user case.
        IMChatSessionManager.getInstance().clearCurrentChat();
        super.dismiss();
        if (RoomManager.ins().isInRoom) {
            RoomDialogManager.ins().setDialogShowing(false);
        }
    }
}
