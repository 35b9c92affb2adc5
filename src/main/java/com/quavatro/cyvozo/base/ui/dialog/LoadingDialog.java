/*
 * Loading dialog that shows the dialog_loading layout with a subtitle that can be changed and an
 * optional callback after dismiss.
 */
package com.quavatro.cyvozo.base.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import com.quavatro.cyvozo.base.ui.R;

/**
 * Common loading dialog
 */
public class LoadingDialog extends CommonDialog {

    private Handler handler = null;
    private TextView subtitleView;
    private DismissListener dismissListener;

    public LoadingDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_loading);
        subtitleView = (TextView) findViewById(R.id.subtitle);

        handler = new Handler();
    }

    public void setSubtitle(String text) {
        subtitleView.setText(text);
    }

    @Override
    public void dismiss() {
        // The callback runs after every dismiss call, even when the base dismiss returned early
        // because the dialog was hidden or its Activity was finishing.
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }

    }

    public void setCustomDismissListener(DismissListener l) {
        this.dismissListener = l;
    }

    public interface DismissListener {
        void onDismiss();
    }
}
