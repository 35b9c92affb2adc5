/*
 * Bottom-sheet dialog that shows a share notice with a title, a favorite-count message, an
 * optional remaining-count line and a confirm button whose click handler the caller supplies. The
 * views are bound in the constructor, so the setters work before or after show. While the user is
 * in a room, showing turns the PropertyFlag singleton on and dismissing turns it off.
 */
package com.quavatro.cyvozo.business.audio.share;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.PropertyFlag;
import com.quavatro.cyvozo.common.widget.dialog.CustomBottomSheetDialog;

public class AudioRoomNoticeDialog extends CustomBottomSheetDialog {
    private static final String TAG = AudioRoomNoticeDialog.class.getSimpleName();
    private TextView confirmText;
    private TextView titleText;
    private TextView contentText;
    private TextView remainText;

    public AudioRoomNoticeDialog(Context context) {
        super(context, R.style.Room_User_BottomShowDialog);
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        setOwnerActivity((Activity) context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_room_share_notice, null);
        confirmText = (TextView) view.findViewById(R.id.tv_notify_confirm);
        titleText = (TextView) view.findViewById(R.id.tv_notify_title);
        contentText = (TextView) view.findViewById(R.id.tv_notify_content);
        remainText = (TextView) view.findViewById(R.id.tv_notify_remain);
        // The width fills the window and the height is fixed at 233dp converted to pixels.
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dp2px(context, 233.0F)));
        this.setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        super.show();
        if (RoomManager.ins().isInRoom) {
            PropertyFlag.getInstance().setEnabled(true);
        }
    }

    @Override
    public void dismiss() {
        // Returns early when not showing, so a repeated dismiss neither calls super again nor
        // clears PropertyFlag twice.
        if (!this.isShowing()) {
            return;
        }
        super.dismiss();
        if (RoomManager.ins().isInRoom) {
            PropertyFlag.getInstance().setEnabled(false);
        }
    }


    public void setOnConfirmClickListener(View.OnClickListener onClickListener) {
        confirmText.setOnClickListener(onClickListener);
    }

    public void setNoticeTitle(String title) {
        titleText.setText(title);
    }

    public void setFavoriteContent(int favoriteCount) {
        contentText.setText(String.format(getContext().getString(R.string.share_notify_favorite_content), favoriteCount));
    }

    public void setFavoriteRemain(int remain) {
        String content = String.format(getContext().getString(R.string.share_notify_favorite_remain), remain);
        SpannableString spannableString = new SpannableString(content);
        ForegroundColorSpan span = new ForegroundColorSpan(0xffff6793);
        // Colors characters from index 5 up to two before the end; a 12-character text gets
        // indices 5 through 9. A text shorter than 7 characters puts end before start, and setSpan
        // throws.
        spannableString.setSpan(span, 5, spannableString.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        remainText.setText(spannableString);
        remainText.setVisibility(View.VISIBLE);
        // Confirm stays clickable only while remain is positive, and the remain line becomes
        // visible on any call.
        confirmText.setEnabled(remain > 0);
    }
}
