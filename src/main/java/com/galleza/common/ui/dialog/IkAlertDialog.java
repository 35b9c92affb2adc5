package com.galleza.common.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import com.galleza.common.ui.R;
import com.galleza.common.ui.dialog.listener.ShowListenerWrapper;

public class IkAlertDialog extends BaseDialog implements DialogInterface {
    final AlertController controller;

    /**
     * Theme 0 falls back to the alertDialogTheme attribute of the context's theme.
     */
    public IkAlertDialog(Context context) {
        this(context, 0);
    }

    public IkAlertDialog(Context context, int themeResId) {
        super(context, resolveThemeId(context, themeResId));
        // Built after super(), so getWindow() is available. The colours are applied before
        // onCreate() builds the views.
        controller = new AlertController(context, this, getWindow());
        applyThemeColors(controller);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are created here, so controller setters must run before the dialog is first shown
        // to affect buttons.
        controller.installContent();
    }

    public Button getButton(int whichButton) {
        return this.controller.getButton(whichButton);
    }

    @Override
    public void setOnShowListener(OnShowListener listener) {
        // The listener is passed to the dialog only through a wrapper attached to this dialog.
        ShowListenerWrapper wrapper = new ShowListenerWrapper(listener);
        wrapper.attach(this);
        super.setOnShowListener(wrapper);
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        super.setOnCancelListener(listener);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Updates both the window title and the title text view inside the content.
        super.setTitle(title);
        this.controller.setTitle(title);
    }

    public void setCustomView(View view) {
        this.controller.setCustomView(view);
    }

    public static int resolveThemeId(Context context, int resId) {
        // A resource id carries its package in the top byte; for example 0x7f0e0012 has top byte
        // 0x7f and is used as is. A value whose top byte is 0, such as 0, is looked up from the
        // alertDialogTheme attribute instead. That lookup yields 0 if the attribute is not set.
        if (((resId >>> 24) & 0x000000ff) >= 0x00000001) {
            return resId;
        }
        else {
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.alertDialogTheme, outValue, true);
            return outValue.resourceId;
        }
    }

    /**
     * Colour resources give the defaults. A style referenced by the ikDialogTheme attribute can
     * override each one; any attribute it lacks keeps its default.
     */
    private void applyThemeColors(AlertController controller) {
        final Context context = getContext();
        final TypedValue themeValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.ikDialogTheme, themeValue, true);

        int titleColor = context.getResources().getColor(R.color.ik_alert_dialog_title);
        int messageColor = context.getResources().getColor(R.color.ik_alert_dialog_message);
        int messageNoTitleColor = context.getResources().getColor(R.color.ik_alert_dialog_message_no_title);
        int backgroundColor = context.getResources().getColor(R.color.ik_alert_dialog_background);
        int accentColor = context.getResources().getColor(R.color.ik_ui_theme_color);
        int dividerColor = context.getResources().getColor(R.color.ik_alert_dialog_divider);
        int buttonPressColor = context.getResources().getColor(R.color.ik_alert_dialog_button_press);
        int buttonTextColor = context.getResources().getColor(R.color.ik_alert_dialog_button_text);
        if (themeValue.resourceId != 0) {
            TypedArray a = getContext().obtainStyledAttributes(themeValue.resourceId, R.styleable.IkAlertDialogTheme);
            titleColor = a.getColor(R.styleable.IkAlertDialogTheme_ikDialogTitleTextColor, titleColor);
            messageColor = a.getColor(R.styleable.IkAlertDialogTheme_ikDialogMessageColor, messageColor);
            messageNoTitleColor = a.getColor(R.styleable.IkAlertDialogTheme_ikDialogMessageNoTitleColor, messageNoTitleColor);
            backgroundColor = a.getColor(R.styleable.IkAlertDialogTheme_ikDialogBackgroundColor, backgroundColor);
            accentColor = a.getColor(R.styleable.IkAlertDialogTheme_ikDialogAccentColor, accentColor);
            dividerColor = a.getColor(R.styleable.IkAlertDialogTheme_ikDialogDividerColor, dividerColor);
            buttonPressColor = a.getColor(R.styleable.IkAlertDialogTheme_ikDialogButtonPressColor, buttonPressColor);
            buttonTextColor = a.getColor(R.styleable.IkAlertDialogTheme_ikDialogButtonTextColor, buttonTextColor);
            // The TypedArray must be recycled after reading.
            a.recycle();
        }
        controller.setColors(accentColor, titleColor, messageColor, messageNoTitleColor, backgroundColor, dividerColor, buttonPressColor, buttonTextColor);
    }

    public static class Builder {
        private final AlertController.AlertParams params;
        private final int theme;

        /**
         * Creates a builder for an alert dialog that uses the default alert
         * dialog theme.
         *
         * @param context the parent context
         */
        public Builder(Context context) {
            // The theme is resolved once here. create() passes it through resolveThemeId again,
            // which returns any non-zero-package id unchanged.
            this(context, resolveThemeId(context, 0));
        }

        /**
         * Creates a builder for an alert dialog that uses an explicit theme
         * resource.
         *
         * @param context the parent context
         */
        public Builder(Context context, int theme) {
            params = new AlertController.AlertParams(context);
            this.theme = theme;
        }

        /**
         * Set the title using the given resource id.
         *
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setTitle(int titleId) {
            params.title = params.context.getText(titleId);
            return this;
        }

        /**
         * Set the title displayed in the dialog.
         *
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }

        /**
         * Set the title displayed in the dialog (the plain-text title of the newer dialogs).
         *
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setTitle3(CharSequence title) {
            params.title = title;
            return this;
        }

        /**
         * Set the message to display using the given resource id.
         *
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setMessage(int messageId) {
            params.message = params.context.getText(messageId);
            return this;
        }

        public Builder setMessage(int messageId, int gravity) {
            params.message = params.context.getText(messageId);
            params.messageGravity = gravity;
            return this;
        }

        /**
         * Set the message to display.
         *
         * @param message The message to display
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setMessage(CharSequence message) {
            params.message = message;
            return this;
        }

        public Builder setLink(CharSequence text, boolean dismissOnClick, final DialogInterface.OnClickListener listener) {
            params.linkText = text;
            params.linkListener = listener;
            params.linkDismiss = dismissOnClick;
            return this;
        }

        /**
         * Set a listener to be invoked when the negative button of the dialog
         * is pressed.
         *
         * @param textId
         *            The resource id of the text to display in the negative
         *            button
         * @param listener
         *            The {@link DialogInterface.OnClickListener} to use.
         *
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
            return setNegativeButton(textId, true, listener);
        }

        public Builder setNegativeButton(int textId, boolean dismissOnClick, final DialogInterface.OnClickListener listener) {
            return setNegativeButton(params.context.getText(textId), dismissOnClick, listener);
        }

        /**
         * Set a listener to be invoked when the negative button of the dialog
         * is pressed.
         *
         * @param text
         *            The text to display in the negative button
         * @param listener
         *            The {@link DialogInterface.OnClickListener} to use.
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
            return setNegativeButton(text, true, listener);
        }

        public Builder setNegativeButton(CharSequence text, boolean dismissOnClick, final DialogInterface.OnClickListener listener) {
            params.negativeText = text;
            params.negativeListener = listener;
            params.negativeDismiss = dismissOnClick;
            return this;
        }

        /**
         * Set a listener to be invoked when the positive button of the dialog
         * is pressed.
         *
         * @param textId
         *            The resource id of the text to display in the positive
         *            button
         * @param listener
         *            The {@link DialogInterface.OnClickListener} to use.
         *
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
            return setPositiveButton(textId, true, listener);
        }

        public Builder setPositiveButton(int textId, boolean dismissOnClick, final DialogInterface.OnClickListener listener) {
            return setPositiveButton(params.context.getText(textId), dismissOnClick, listener);
        }

        /**
         * Set a listener to be invoked when the positive button of the dialog
         * is pressed.
         *
         * @param text
         *            The text to display in the positive button
         * @param listener
         *            The {@link DialogInterface.OnClickListener} to use.
         *
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
            return setPositiveButton(text, true, listener);
        }

        public Builder setPositiveButton(CharSequence text, boolean dismissOnClick, final DialogInterface.OnClickListener listener) {
            params.positiveText = text;
            params.positiveListener = listener;
            params.positiveDismiss = dismissOnClick;
            return this;
        }

        /**
         * Sets the callback that will be called if the dialog is canceled.
         *
         * @see #setCancelable(boolean)
         *
         * @param onCancelListener
         *            The {@link DialogInterface.OnCancelListener} to use.
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            params.cancelListener = onCancelListener;
            return this;
        }

        /**
         * Sets the callback that will be called when a key is dispatched to the
         * dialog.
         *
         * @param onKeyListener
         *            The {@link DialogInterface.OnKeyListener} to use.
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            params.keyListener = onKeyListener;
            return this;
        }

        /**
         * Sets whether the dialog is cancelable or not. Default is true.
         *
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        /**
         * Clears any custom view, so the last of setCustomLayout and setCustomView wins.
         */
        public Builder setCustomLayout(int layoutResId) {
            params.customView = null;
            params.customLayoutId = layoutResId;
            return this;
        }

        /**
         * Clears any custom layout id, so the last of setCustomView and setCustomLayout wins.
         */
        public Builder setCustomView(View view) {
            params.customView = view;
            params.customLayoutId = 0;
            return this;
        }

        /**
         * Creates a {@link IkAlertDialog} with the arguments supplied to this
         * builder.
         *
         * <p>
         * Calling this method does not display the dialog. If no additional
         * processing is needed, {@link #show()} may be called instead to both
         * create and display the dialog.
         */
        public IkAlertDialog create() {
            // Params are applied to the controller before show, since the views are only built in
            // onCreate().
            final IkAlertDialog dialog = new IkAlertDialog(params.context, theme);
            params.apply(dialog.controller);
            dialog.setCancelable(params.cancelable);
            // Only a cancelable dialog is set to cancel on outside touch; a non-cancelable one
            // leaves that setting untouched.
            if (params.cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            // Passed through even when null; the key listener below is set only when non-null.
            dialog.setOnCancelListener(params.cancelListener);
            dialog.setOnDismissListener(params.dismissListener);
            if (params.keyListener != null) {
                dialog.setOnKeyListener(params.keyListener);
            }
            return dialog;
        }

        /**
         * Creates a {@link IkAlertDialog} with the arguments supplied to this
         * builder and shows the dialog.
         */
        public IkAlertDialog show() {
            // The dialog is created and shown each call, so calling show() twice gives two
            // dialogs.
            final IkAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
