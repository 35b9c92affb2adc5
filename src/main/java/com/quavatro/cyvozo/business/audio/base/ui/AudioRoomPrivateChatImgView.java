/*
 * Private chat icon with an unread badge that opens a chat dialog when tapped. The badge count
 * comes from ChatRemindManager at init. It is refreshed when a CodeHolder event with code 1
 * arrives while the view is attached and registered on EventBus. A tap opens either
 * DiscoverMxDialog or the contacts list dialog, depending on MxManager's switch, and keeps that
 * dialog in the dialog field. A LiveModelWrapper event dismisses that dialog if it is still
 * showing.
 */
package com.quavatro.cyvozo.business.audio.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.LeakDialogFragment;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.ContextActivityKt;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.imchat.dialog.IMChatContactsListDialog;
import com.quavatro.cyvozo.business.imchat.manager.ChatRemindManager;
import com.quavatro.cyvozo.business.imchat.model2.CodeHolder;
import com.quavatro.cyvozo.business.imchat.view.badgeview.IMChatBadgeView;
import com.quavatro.cyvozo.business.room.MxManager;
import com.quavatro.cyvozo.business.room.ui.dialog.DiscoverMxDialog;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.mechanism.event.LiveModelWrapper;
import com.quavatro.cyvozo.room.msg.ui.event.RoomMsgDismissEvent;

import de.greenrobot.event.EventBus;

public class AudioRoomPrivateChatImgView extends CustomBaseViewRelative implements View.OnClickListener {

    public ImageView chatImage;
    private IMChatBadgeView badgeView;
    /**
     * Passed to the contacts dialog as its enter id; it stays empty unless setFrom is called.
     */
    private String fromTag = "";

    public AudioRoomPrivateChatImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.audio_room_private_chat_img;
    }

    @Override
    protected void initViews() {
        chatImage = (ImageView)findViewById(R.id.img_private_chat);
        chatImage.setOnClickListener(this);

        badgeView = new IMChatBadgeView(getContext());
        badgeView.setTargetView(chatImage);
        refreshUnreadCount();
    }

    protected void onDetachedFromWindow() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void setFrom(String from) {
        fromTag = from;
    }

    private void refreshUnreadCount() {
        int count = ChatRemindManager.getInstance().getTotalRemind();
        setUnReadCount(count);
    }

    private void setUnReadCount(int count) {
        badgeView.setBadgeCount(count);
    }

    public void onEventMainThread(CodeHolder holder) {
        if (holder == null) {
            return;
        }
        // Only code 1 triggers a recount; other codes are ignored.
        switch (holder.code) {
            case 1:
                refreshUnreadCount();
                break;
        }
    }

    public void onEventMainThread(LiveModelWrapper event) {
        if (event == null) {
            return;
        }

        if (isDialogShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Holds only the most recently opened dialog, which isDialogShowing and the LiveModelWrapper
     * handler act on.
     */
    private LeakDialogFragment dialog;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_private_chat) {
            // A tap that ClickUtils judges fast with 500 is ignored, so nothing opens and no event
            // is posted.
            if (ClickUtils.isFastClick(500, v)) {
                return;
            }

            FragmentActivity activity = null;
            try {
                activity = ContextActivityKt.findFragmentActivity(this.getContext());
                // Without a FragmentActivity the method returns without opening a dialog or
                // posting the dismiss event.
                if (activity == null) {
                    return;
                }

                if (MxManager.getInstance().isSwitchOn()) {
                    dialog = new DiscoverMxDialog();
                    dialog.show(activity.getSupportFragmentManager(), "");
                } else {
                    dialog = new IMChatContactsListDialog();
                    ((IMChatContactsListDialog)dialog).setEnterId(fromTag);
                    dialog.show(activity.getSupportFragmentManager(), "");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Posted after the open attempt even if showing the dialog threw.
            EventBus.getDefault().post(new RoomMsgDismissEvent());
        }
    }

    public boolean isDialogShowing() {
        // True only when a dialog was created, has its Dialog, and that Dialog is on screen, so it
        // is false before the first tap.
        if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
            return true;
        }

        return false;
    }
}
