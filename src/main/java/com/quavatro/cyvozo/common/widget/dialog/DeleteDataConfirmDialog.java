package com.quavatro.cyvozo.common.widget.dialog;

import android.app.Dialog;
import android.view.View;

import com.quavatro.cyvozo.R;

/**
 * 通用确认删除数据的dialog
 */
public class DeleteDataConfirmDialog extends Dialog implements View.OnClickListener {

    private OnDeleteConfirmListener confirmListener;
    /**
     * Passed unchanged to the listener; may be null.
     */
    protected Object data;

    protected DeleteDataConfirmDialog() {
        super(null);
    }

    public void setOnDeleteConfirmListener(OnDeleteConfirmListener listener) {
        this.confirmListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_cancel:
                dismiss();
                break;
            case R.id.txt_delete:
                // With a listener set, the dialog stays open and the listener receives it so it
                // can dismiss it itself.
                if (confirmListener != null) {
                    confirmListener.onConfirm(this, this.data);
                } else {
                    dismiss();
                }
                break;
            // Any other clicked view just closes the dialog.
            default:
                dismiss();
                break;
        }
    }

    public interface OnDeleteConfirmListener {
        void onConfirm(Dialog dialog, Object data);
    }
}
