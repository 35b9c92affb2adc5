/*
 * A centered, cancelable loading dialog whose content view is inflated in onCreate. showIfAlive
 * and dismissIfAlive guard show and dismiss against a finishing or destroyed host Activity, and
 * both return this for chaining, as in create(ctx, false).showIfAlive().
 */
package com.quavatro.cyvozo.common.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.common.widget.InkeLoadingView;

public class InkeLoadingDialog extends Dialog {
    private InkeLoadingView loadingView;
    private boolean cancelOnTouchOutside = true;

    public InkeLoadingDialog(Context context) {
        super(context, R.style.CommonDialog);
        setupWindow();
    }

    public InkeLoadingDialog(Context context, boolean cancelOnTouchOutside) {
        super(context, R.style.CommonDialog);
        // Assigned before setupWindow so that the outside-touch flag it applies reflects the
        // argument; the one-argument constructor keeps the default of true.
        this.cancelOnTouchOutside = cancelOnTouchOutside;
        setupWindow();
    }

    public static InkeLoadingDialog create(Context context, boolean cancelOnTouchOutside) {
        return new InkeLoadingDialog(context, cancelOnTouchOutside);
    }

    private void setupWindow() {
        getWindow().setGravity(Gravity.CENTER);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(this.cancelOnTouchOutside);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.dialog_inke_loading, null);
        this.loadingView = view.findViewById(R.id.loading);

        this.getWindow().setContentView(view);
    }

    public InkeLoadingDialog showIfAlive() {
        if (!this.isShowing()) {
            // A themed Dialog wraps its context, so the base context is the one passed to the
            // constructor; when that is not an Activity, the dialog is never shown.
            ContextWrapper wrapper = (ContextWrapper) this.getContext();
            Context baseContext = wrapper.getBaseContext();
            if (baseContext instanceof Activity) {
                Activity act = (Activity) baseContext;
                if (!act.isFinishing()) {
                    // isDestroyed exists only from API 17, so older releases rely on isFinishing
                    // alone.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (!act.isDestroyed()) {
                            this.show();
                        }
                    } else {
                        this.show();
                    }
                }
            }
        }
        return this;
    }

    public InkeLoadingDialog dismissIfAlive() {
        if (this.isShowing()) {
            ContextWrapper wrapper = (ContextWrapper) this.getContext();
            Context baseContext = wrapper.getBaseContext();
            if (baseContext instanceof Activity) {
                Activity act = (Activity) baseContext;
                // Unlike showIfAlive, a non-Activity context still dismisses, while a finishing or
                // destroyed Activity leaves the dialog showing.
                if (!act.isFinishing()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (!act.isDestroyed()) {
                            this.dismiss();
                        }
                    } else {
                        this.dismiss();
                    }
                }
            } else {
                this.dismiss();
            }
        }
        return this;
    }

}
