/*
 * Builds a loading dialog from a fixed layout with the window background removed, and shows it as
 * soon as it is built.
 */
package com.galleza.common.ui.dialog;

import android.content.Context;
import android.view.Window;

import com.galleza.common.ui.R;

public class IkLoadingDialog extends BaseDialog {

    public IkLoadingDialog(Context context) {
        this(context, 0);
    }

    public IkLoadingDialog(Context context,int themeResId) {
        super(context, themeResId);
    }

    /**
     * Clearing the window background leaves only what the loading layout itself draws.
     */
    public void setupLoadingView() {
        setContentView(R.layout.ik_loading_dialog);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(null);
        }
    }

    public static class Builder {
        private Context context;
        private boolean cancelable;

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * build also shows the dialog, so the caller receives one already on screen; cancelable
         * stays false unless setCancelable(true) was called.
         */
        public IkLoadingDialog build() {
            IkLoadingDialog ikLoadingDialog = new IkLoadingDialog(context);
            ikLoadingDialog.setupLoadingView();
            ikLoadingDialog.setCancelable(cancelable);
            ikLoadingDialog.show();
            return ikLoadingDialog;
        }
    }
}
