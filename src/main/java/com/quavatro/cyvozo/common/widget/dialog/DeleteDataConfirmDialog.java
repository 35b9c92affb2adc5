/*
 * Shows a bottom-anchored confirm dialog with a cancel button and a delete row that is inflated in
 * code, and carries one caller-supplied object. A cancel click dismisses it. A delete click hands
 * the dialog and the object to the registered listener, or dismisses the dialog when no listener
 * is set. Any other clicked view also dismisses it.
 */
package com.quavatro.cyvozo.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.R;

/**
 * 通用确认删除数据的dialog
 */
public class DeleteDataConfirmDialog extends Dialog implements View.OnClickListener {

    private OnDeleteConfirmListener confirmListener;
    /**
     * Passed back unchanged to the listener on confirm; it may be any object, including null.
     */
    protected Object data;

    public DeleteDataConfirmDialog(Context context, Object data) {
        super(context, R.style.BottomShowDialog);
        this.data = data;
        setContentView(R.layout.dialog_delete_confirm);
        getWindow().setGravity(Gravity.BOTTOM);
        findViewById(R.id.txt_cancel).setOnClickListener(this);
        // The layout holds only the cancel button; the delete row is added to its row container.
        ViewGroup rows = findViewById(R.id.ll_root);
        // Inflated with the row container as parent but not attached, so it gets that container's
        // layout params and is then added explicitly below.
        TextView delete = (TextView) LayoutInflater.from(context).inflate(R.layout.item_view, rows, false);
        // This id is what lets onClick route the inflated row to the delete case.
        delete.setId(R.id.txt_delete);
        delete.setText(R.string.chat_msg_delete);
        delete.setOnClickListener(this);
        rows.addView(delete);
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
                // With a listener the dialog stays open, so the listener gets the dialog itself
                // and is responsible for dismissing it.
                if (confirmListener != null) {
                    confirmListener.onConfirm(this, this.data);
                } else {
                    dismiss();
                }
                break;
            default:
                dismiss();
                break;
        }
    }

    public interface OnDeleteConfirmListener {
        void onConfirm(Dialog dialog, Object data);
    }
}
