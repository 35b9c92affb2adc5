/*
 * Builds a two-button alert from dialog_alert, with a title, scrollable content and a close icon.
 * Callers set texts and colors through the final setters and register a ConfirmCallback. Left and
 * right taps go to that callback along with the dialog, and they do not dismiss it, so the
 * callback decides whether to close it. The close icon only dismisses.
 */
package com.wellara.chorus.dialog;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellara.chorus.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;

public class InkeAlertDialog extends CommonDialog {

    protected TextView titleView;
    protected ImageView closeView;
    protected TextView contentView;
    protected Button leftButton;
    protected Button rightButton;

    protected ConfirmCallback listener;

    public InkeAlertDialog(Context context) {
        super(context, R.style.InkeAlertDialog);

        setContentView(R.layout.dialog_alert);

        titleView = (TextView) findViewById(R.id.tv_dialog_title);
        closeView = (ImageView) findViewById(R.id.iv_dialog_close);
        contentView = (TextView) findViewById(R.id.tv_dialog_content);
        leftButton = (Button) findViewById(R.id.btn_dialog_left);
        rightButton = (Button) findViewById(R.id.btn_dialog_right);

        // The scrolling movement method lets long content scroll inside the TextView instead of
        // being cut off at its height.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Content taps also reach onClick but match no branch there, so they do nothing.
        contentView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    public final void setTitleText(String title) {
        // A null or empty title hides the title view. A later non-empty call sets the text but
        // does not make the view visible again.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    public final void setContentText(String content) {
        contentView.setText(content);
    }

    public final void setLeftText(String left) {
        leftButton.setText(left);
    }

    public final void setRightText(String right) {
        rightButton.setText(right);
    }

    public final void setLeftTextColor(@ColorInt int leftColor) {
        // A value of -1 keeps the layout color. Because -1 is also 0xFFFFFFFF as an ARGB int,
        // opaque white cannot be applied through this method.
        if (leftColor != -1) {
            leftButton.setTextColor(leftColor);
        }
    }

    public final void setRightTextColor(@ColorInt int rightColor) {
        if (rightColor != -1) {
            rightButton.setTextColor(rightColor);
        }
    }

    public void setOnBtnClickListener(ConfirmCallback listener) {
        this.listener = listener;
    }

    public final void hideCloseButton() {
        closeView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.btn_dialog_left) {
            if (listener != null) {
                listener.onLeftClick(this);
            }
        } else if (vId == R.id.btn_dialog_right) {
            if (listener != null) {
                listener.onRightClick(this);
            }
        } else if (vId == R.id.iv_dialog_close) {
            dismiss();
        }
    }

    /**
     * Each method receives the dialog whose button was tapped, so the callback can dismiss that
     * dialog.
     */
    public interface ConfirmCallback {

        void onLeftClick(InkeAlertDialog dialog);

        void onRightClick(InkeAlertDialog dialog);
    }
}
