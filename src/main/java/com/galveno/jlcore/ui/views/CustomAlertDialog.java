/*
 * Builds and shows a styled alert dialog from a layout resource, with an optional title, message
 * and up to two buttons. The Builder collects the texts, the click listeners and the cancelable
 * flag. create inflates the layout and fills only the views whose text is non-empty, and show also
 * logs a popup event with all four texts. Button clicks go through a shared listener that logs the
 * click, dismisses the dialog and then calls the caller's listener, if one was given.
 */
package com.galveno.jlcore.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jl.common.event.EventsApi;
import com.jl.common.proxy.Pair;
import com.jl.common.tools.ResourceUtils;

public class CustomAlertDialog extends Dialog {

    /**
     * The constructor is private, so dialogs come only from Builder.create. The window background
     * is set to a transparent colour so the inflated layout's own background shows.
     */
    private CustomAlertDialog(Context context) {
        super(context, ResourceUtils.getStyleIdByName(context, "jl_common_dialog"));
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(ResourceUtils.getColorIdByName(context, "jl_transparent"));
        }
    }

    public static class Builder {
        /**
         * By default the dialog is not cancelable and every text is null, so a bare Builder yields
         * a dialog with none of the four views filled in.
         */
        boolean cancelable;
        String title;
        String info;
        String positiveText;
        String negativeText;

        View.OnClickListener positiveClickListener;
        View.OnClickListener negativeClickListener;

        public void show(Context context){
            // The event is logged after show() returns, so a failure in create or show logs
            // nothing.
            create(context).show();
            EventsApi.log("popup",
                    new Pair("title", title),
                    new Pair("msg", info),
                    new Pair("confirm_text", positiveText),
                    new Pair("deny_text", negativeText));
        }

        public CustomAlertDialog create(Context context) {
            final CustomAlertDialog dialog = new CustomAlertDialog(context);
            View contentView =
                    LayoutInflater.from(context).inflate(ResourceUtils.getLayoutIdByName(context, "jl_custom_alert_dialog"), null);

            // The three arrays are parallel. Index i pairs a text with its view id name and, for
            // the two buttons, with the tag the click listener uses to tell positive from
            // negative. An empty tag means no click handling.
            String[] items = new String[]{title, info, positiveText, negativeText};
            String[] ids = new String[]{"jl_custom_alert_dialog_title", "jl_custom_alert_dialog_message",
                    "jl_custom_alert_dialog_positive_btn", "jl_custom_alert_dialog_negative_btn"};
            String[] secondaryIds = new String[]{"", "", "positive", "negative"};

            TextView dialogItem;
            for (int i = 0; i < items.length; i++) {
                // An empty or null text leaves its view untouched, so that view keeps the
                // visibility the layout declares. For example, setting only a title and a positive
                // button fills two views. Each named view must exist in the layout as a TextView,
                // or the lookup or cast fails.
                if (!TextUtils.isEmpty(items[i])) {
                    dialogItem = (TextView) contentView.findViewById(ResourceUtils.getViewIdByName(context, ids[i]));
                    dialogItem.setVisibility(View.VISIBLE);
                    dialogItem.setText(items[i]);
                    if (!TextUtils.isEmpty(secondaryIds[i])) {
                        dialogItem.setOnClickListener(defaultClickListener(secondaryIds[i], dialog));
                    }
                }
            }

            // Cancelable is false unless setCancelable(true) was called, and then back presses and
            // outside touches do not close the dialog.
            dialog.setCancelable(cancelable);
            dialog.setContentView(contentView);
            return dialog;
        }

        /**
         * The tag decides both the logged button text and which caller listener runs. The dialog
         * is dismissed before that listener, which then receives the clicked view.
         */
        private View.OnClickListener defaultClickListener(final String click, final CustomAlertDialog dialog) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventsApi.log("popup_click",
                            new Pair("btn_text", "positive".equals(click) ? Builder.this.positiveText : Builder.this.negativeText));
                    dialog.dismiss();
                    View.OnClickListener clickListener = null;
                    if ("positive".equals(click)) {
                        clickListener = positiveClickListener;
                    } else if ("negative".equals(click)) {
                        clickListener = negativeClickListener;
                    }
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }
            };
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setInfo(String info) {
            this.info = info;
            return this;
        }

        /**
         * A null listener is allowed: the button still logs the click and dismisses the dialog.
         */
        public Builder setPositiveButton(String text, View.OnClickListener onClickListener) {
            this.positiveText = text;
            this.positiveClickListener = onClickListener;
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener onClickListener) {
            this.negativeText = text;
            this.negativeClickListener = onClickListener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }
    }
}
