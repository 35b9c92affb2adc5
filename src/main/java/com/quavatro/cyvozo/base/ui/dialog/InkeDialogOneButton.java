/*
 * Dialog with a title, a message and a single confirm button, all from one layout. A click on the
 * button goes to the ConfirmListener when one is set; otherwise the dialog closes itself.
 * Subclasses reach the views through the protected fields.
 */
package com.quavatro.cyvozo.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavatro.cyvozo.base.ui.R;

/**
 * Dialog with a single confirm button
 */
public class InkeDialogOneButton extends CommonDialog implements View.OnClickListener {

    protected TextView titleView;
    protected TextView contentView;
    protected Button confirmButton;
    protected View dividerView;
    protected ConfirmListener confirmListener;

    public InkeDialogOneButton(Context context) {
        super(context);

        setContentView(R.layout.dialog_tip_onebutton);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.txt_content);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        dividerView = findViewById(R.id.line_first);
        confirmButton.setOnClickListener(this);
    }

    public void setOnConfirmListener(ConfirmListener l) {
        confirmListener = l;
    }

    public void setMessage(CharSequence msg) {
        contentView.setText(msg);
    }

    public void setButtonText(String txt) {
        confirmButton.setText(txt);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            // When a listener is set, closing the dialog is left to the listener. dismiss is
            // virtual, so subclasses such as the countdown dialog run their own cleanup here.
            if (confirmListener != null) {
                confirmListener.onConfirm(this);
            } else {
                dismiss();
            }
        }
    }

    public interface ConfirmListener {
        void onConfirm(Dialog dialog);
    }
}
