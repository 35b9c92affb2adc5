/*
 * Presents an alert dialog whose custom view holds a title, a fixed-length password field, a hint
 * line, a tips line and one action button. The button stays disabled until the password field
 * reports it is done, and a click hands the entered text and this dialog to the caller's
 * PasswordClickListener. When the dialog is shown, the soft keyboard is raised on the password
 * field.
 */
package com.galleza.common.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galleza.common.ui.R;
import com.galleza.common.ui.util.KeyboardUtils;
import com.galleza.common.ui.util.ThemeUtils;
import com.galleza.common.ui.widget.PasswordEditText;

public class IkPasswordInputDialog extends IkAlertDialog {
    private TextView titleView;
    private PasswordEditText passwordEdit;
    private TextView hintView;
    private Button actionButton;
    /**
     * Grey is used for hints marked invalid; valid hints use the theme colour read in initViews.
     */
    private int invalidHintColor = 0xFF999999;
    private int validHintColor;
    private TextView tipsView;

    public IkPasswordInputDialog(Context context) {
        this(context, 0);
    }

    public IkPasswordInputDialog(Context context, int themeResId) {
        super(context, themeResId);
        initViews(context);
    }

    @Override
    public void show() {
        // Replaces any OnShowListener set earlier, since a Dialog keeps only one; the keyboard is
        // requested once the window is shown so the field can take input.
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (passwordEdit != null) {
                    KeyboardUtils.showSoftInput(passwordEdit);
                }
            }
        });
        super.show();
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.ik_password_dialog, null);
        setCustomView(view);
        titleView = (TextView) view.findViewById(R.id.title);
        passwordEdit = (PasswordEditText) view.findViewById(R.id.passwordEdit);
        hintView = (TextView) view.findViewById(R.id.inputHint);
        actionButton = (Button) view.findViewById(R.id.action_button);
        tipsView = (TextView) view.findViewById(R.id.tv_input_tips);
        validHintColor = ThemeUtils.getThemeColor(context);
        // passwordListener is already assigned here, because field initializers run right after
        // the super constructor and before the rest of this constructor.
        passwordEdit.setListener(passwordListener);
        actionButton.setEnabled(false);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setPasswordLength(int length) {
        passwordEdit.setPasswordLength(length);
    }

    /**
     * A null hint hides the line; otherwise isValid chooses between the theme colour and grey.
     */
    public void setHint(CharSequence hint, boolean isValid) {
        if (hint != null) {
            hintView.setVisibility(View.VISIBLE);
            if (isValid) {
                hintView.setTextColor(validHintColor);
            } else {
                hintView.setTextColor(invalidHintColor);
            }
            hintView.setText(hint);
        } else {
            hintView.setVisibility(View.GONE);
        }
    }

    public void setActionButton(CharSequence text, PasswordClickListener listener) {
        actionButton.setText(text);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does not dismiss the dialog; the listener receives this dialog so it can do so.
                listener.onClick(IkPasswordInputDialog.this, passwordEdit.getPasswordText());
            }
        });
    }

    public void setTips(CharSequence tips) {
        if (null != tips) {
            tipsView.setText(tips);
            tipsView.setVisibility(View.VISIBLE);
        } else {
            tipsView.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike setTips, this also sets a text colour and a click handler on the tips line; null tips
     * only hide the line and leave any earlier colour and handler in place.
     */
    public void setTipsWithColor(CharSequence tips, int color, View.OnClickListener listener) {
        if (null != tips) {
            tipsView.setTextColor(color);
            tipsView.setText(tips);
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setOnClickListener(listener);
        } else {
            tipsView.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the field's done flag onto the action button on every reported change, so the button
     * follows the field's state.
     */
    private PasswordEditText.PasswordChangeListener passwordListener = new PasswordEditText.PasswordChangeListener() {
        @Override
        public void onPasswordChanged(boolean done, String password) {
            if (actionButton != null) {
                actionButton.setEnabled(done);
            }
        }
    };

    public interface PasswordClickListener {
        void onClick(DialogInterface dialog, String password);
    }
}
