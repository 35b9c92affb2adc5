/*
 * Bottom-sheet menu for a seat that offers cancel, mic up or down, hold mic and a self-up-mic
 * toggle; the mic and hold actions notify SeatSettingListener and then close, while the toggle
 * first asks for confirmation in an alert dialog and reports onSeatSetConfirmed only if the user
 * confirms.
 */
package com.quavatro.cyvozo.business.audio.club.seatSetting.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.galleza.common.ui.dialog.IkAlertDialog;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.audio.club.AudioClubState;
import com.quavatro.cyvozo.business.room.ui.dialog.InkeBaseBottomSheetDialog;

public class SeatSettingDialog extends InkeBaseBottomSheetDialog implements View.OnClickListener {


    private TextView cancelView;
    private TextView upMicView;
    private TextView holdMicView;
    private TextView seatSetView;

    /**
     * Slot number shown in the confirmation message, set by setSeatState.
     */
    private int seatIndex = 0;
    /**
     * A value of 1 means self-up-mic is currently on, so the menu offers to cancel it; any other
     * value offers to turn it on.
     */
    private int selfUpMode = 0;
    private SeatSettingListener seatSettingListener = null;

    public interface SeatSettingListener {
        void onHoldMic();

        void onUpMic();

        void onSeatSetConfirmed();
    }

    public SeatSettingDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_seat_setting;
    }

    @Override
    protected void initViews() {
        cancelView = (TextView) findViewById(R.id.txt_cancel);
        cancelView.setOnClickListener(this);
        upMicView = (TextView) findViewById(R.id.txt_up_mic);
        upMicView.setOnClickListener(this);
        holdMicView = (TextView) findViewById(R.id.txt_hold_mic);
        holdMicView.setOnClickListener(this);
        seatSetView = (TextView) findViewById(R.id.txt_seat_set);
        seatSetView.setOnClickListener(this);
    }

    /**
     * Writes into upMicView and seatSetView, so it must run after initViews; for example,
     * selfUpMode 1 shows the cancel self-up-mic label, and being on mic according to
     * AudioClubState shows the down-mic label.
     */
    public void setSeatState(int selfUpMode, int seatIndex) {
        this.seatIndex = seatIndex;
        this.selfUpMode = selfUpMode;
        int upMicResId = R.string.seat_setting_up_mic;
        if (AudioClubState.getInstance().isOnMic()) {
            upMicResId = R.string.seat_setting_down_mic;
        }
        upMicView.setText(ContextUtils.getString(upMicResId));

        int selfUpMicState = selfUpMode == 1 ? R.string.seat_setting_cancel_self_up_mic : R.string.seat_setting_self_up_mic;
        seatSetView.setText(ContextUtils.getString(selfUpMicState));
    }

    public void setSeatSettingListener(SeatSettingListener listener) {
        seatSettingListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.txt_cancel:
                dismiss();
                break;
            case R.id.txt_up_mic:
                // The listener is optional; with none set, the tap just closes the sheet.
                if (seatSettingListener != null) {
                    seatSettingListener.onUpMic();
                }
                dismiss();
                break;
            case R.id.txt_hold_mic:
                if (seatSettingListener != null) {
                    seatSettingListener.onHoldMic();
                }
                dismiss();
                break;
            case R.id.txt_seat_set:
                // The alert is shown before this sheet closes and keeps its own confirm handler,
                // so a confirmation still reaches the listener after the sheet is gone.
                dismissSafely();
                dismiss();
                break;
        }
    }

    // 弹出确认框，确认后回调 onSeatSetConfirmed
    private void dismissSafely() {
        // For selfUpMode 1 and seatIndex 3, the cancel tip is formatted with 3; otherwise the
        // enable tip is used.
        int messageResId = R.string.seat_setting_self_up_mic_tip;
        if(selfUpMode==1)
        {
            messageResId = R.string.seat_setting_cancel_self_up_mic_tip;
        }
        new IkAlertDialog.Builder(getContext())
                .setTitle3("提示")
                .setMessage(ContextUtils.getFormatString(messageResId, seatIndex))
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialogInterface, which) -> onConfirm(dialogInterface, which))
                .show();

    }
    private void onConfirm(DialogInterface dialogInterface,int which)
    {
        // Closes the alert first, then reports the confirmation; cancelling the alert reports
        // nothing.
        dialogInterface.dismiss();
        if (seatSettingListener != null) {
            seatSettingListener.onSeatSetConfirmed();
        }
    }
}
