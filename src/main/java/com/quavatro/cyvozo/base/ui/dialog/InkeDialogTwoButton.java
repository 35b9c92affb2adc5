/*
 * Two-button confirm dialog that forwards cancel and confirm clicks to a ButtonClickListener,
 * which decides whether the dialog closes; neither button dismisses it on its own. It replaces the
 * base configure so that Back is always consumed and closes the dialog only when disableBack is
 * false, without calling the base CancelListener.
 */
package com.quavatro.cyvozo.base.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.quavatro.cyvozo.base.ui.R;

public class InkeDialogTwoButton extends CommonDialog {

    protected TextView titleView;
    protected TextView contentView;
    protected Button cancelButton;
    protected Button confirmButton;
    protected ButtonClickListener listener;

    /**
     * The key listener reads this at key time, so a change after construction takes effect on the
     * next Back press.
     */
    protected boolean disableBack = false;

    public InkeDialogTwoButton(Context context) {
        super(context);
        setContentView(R.layout.dialog);

        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.txt_content);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void configure(Context context) {
        setCanceledOnTouchOutside(true);

        getWindow().getAttributes().width = LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().height = LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().y = 0;
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setAttributes(getWindow().getAttributes());
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }

        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for every Back event, including repeats and key-up, stops the
                // Dialog's default cancel. A blocked Back press therefore leaves the dialog open.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getRepeatCount() == 0 && isShowing() && !disableBack) {
                        dialog.dismiss();
                    }
                    // Back is consumed, so default back handling does not apply.
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnBtnClickListener(ButtonClickListener l) {
        this.listener = l;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Without a listener, both buttons do nothing, and the dialog stays open until Back, an
        // outside touch or code dismisses it.
        if (id == R.id.btn_cancel) {
            if (listener != null) {
                listener.onCancel(this);
            }
        } else if (id == R.id.btn_confirm) {
            if (listener != null) {
                listener.onConfirm(this);
            }
        }
    }

    public interface ButtonClickListener {
        void onConfirm(InkeDialogTwoButton dialog);

        void onCancel(InkeDialogTwoButton dialog);

    }
}
