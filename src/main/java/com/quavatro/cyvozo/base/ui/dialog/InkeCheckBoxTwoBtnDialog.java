/*
 * Non-cancelable prompt dialog with a title, a message, a checkbox row and two buttons, all built
 * from one layout in the constructor. Both buttons send their clicks to this dialog's onClick,
 * which picks a branch by the clicked view's id.
 */
package com.quavatro.cyvozo.base.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.base.ui.R;

/**
 * 包含checkbox的提示弹窗。
 *
 */
public class InkeCheckBoxTwoBtnDialog extends CommonDialog {

    protected TextView titleView;
    protected TextView contentView;
    protected LinearLayout checkBoxLayout;
    protected CheckBox checkBox;
    protected TextView checkBoxText;
    protected Button cancelButton;
    protected Button confirmButton;
    protected OnBtnClickListener listener;

    public interface OnBtnClickListener {
    }

    public InkeCheckBoxTwoBtnDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_checkbox_twobutton);
        // The back key cannot dismiss the dialog.
        this.setCancelable(false);
        // These lookups depend on the content view set just above; before it, findViewById finds
        // nothing.
        titleView = (TextView) findViewById(R.id.txt_title);
        contentView = (TextView) findViewById(R.id.txt_content);
        checkBoxLayout = (LinearLayout) findViewById(R.id.checkbox_layout);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        checkBoxText = (TextView) findViewById(R.id.tv_checkbox);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        // The dialog itself is the click listener for both buttons, so onClick must handle each of
        // their ids.
        cancelButton.setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
    }

    public void setOnBtnClickListener(OnBtnClickListener _listener) {
        listener = _listener;
    }

    @Override
    public void onClick(View view) {
        // Ids other than the two buttons fall through with no effect, and a null listener makes
        // both branches do nothing.
        int id = view.getId();
        if (id == R.id.btn_cancel) {
            if (listener != null) {
                return;
            }
        } else if (id == R.id.btn_confirm) {
            if (listener != null) {
                checkBox.isChecked();
            }
        }
    }

}
