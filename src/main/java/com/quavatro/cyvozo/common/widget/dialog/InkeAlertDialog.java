/*
 * A two-button alert with a title, scrollable content and a close icon, all looked up from its
 * layout in the constructor. The dialog acts as its own click listener: the left and right buttons
 * forward to the registered ButtonClickListener along with this dialog, the close icon dismisses,
 * and content clicks fall through with no action.
 */
package com.quavatro.cyvozo.common.widget.dialog;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.common.R;

public class InkeAlertDialog extends CommonDialog {
    protected TextView titleView;
    protected ImageView closeView;
    protected TextView contentView;
    protected Button leftButton;
    protected Button rightButton;

    public InkeAlertDialog(Context context) {
        super(context, R.style.InkeAlertDialog);
        this.setContentView(R.layout.dialog_alert);

        titleView = (TextView) findViewById(R.id.tv_dialog_title);
        closeView = (ImageView) findViewById(R.id.iv_dialog_close);
        contentView = (TextView) findViewById(R.id.tv_dialog_content);
        leftButton = (Button) findViewById(R.id.btn_dialog_left);
        rightButton = (Button) findViewById(R.id.btn_dialog_right);

        // The scrolling movement method lets content taller than the text view scroll inside it.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        contentView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    protected ButtonClickListener buttonListener;

    public void setOnBtnClickListener(ButtonClickListener listener) {
        this.buttonListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Button clicks do not dismiss the dialog. The listener receives the dialog so it can
        // dismiss it, and with no listener set the buttons do nothing.
        if (id == R.id.btn_dialog_left) {
            if (null != buttonListener) {
                buttonListener.onLeftClick(this);
            }
        } else if (id == R.id.btn_dialog_right) {
            if (null != buttonListener) {
                buttonListener.onRightClick(this);
            }
        } else if (id == R.id.iv_dialog_close) {
            this.dismiss();
        }
    }

    public static interface ButtonClickListener {
        public void onLeftClick(InkeAlertDialog dialog);

        public void onRightClick(InkeAlertDialog dialog);
    }
}
