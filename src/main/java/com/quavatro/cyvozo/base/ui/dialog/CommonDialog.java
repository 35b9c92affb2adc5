/*
 * Base dialog that centers a wrap-content window, binds itself to the owning Activity when it is
 * given one, and reports cancellation to an optional CancelListener with a type code: 1 for a
 * first Back press and 0 for a touch outside the window. Both constructors run configure, which
 * subclasses may replace. The dismiss override does nothing when the dialog is hidden or its
 * Activity is finishing.
 */
package com.quavatro.cyvozo.base.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.quavatro.cyvozo.base.ui.R;
import com.quavatro.cyvozo.logger.AppLogger;

public class CommonDialog extends Dialog implements View.OnClickListener {

    private CancelListener listener;

    public CommonDialog(Context context) {
        super(context, R.style.CommonDialog);
        configure(context);
    }

    public CommonDialog(Context context, int theme) {
        super(context, theme);
        configure(context);
    }

    /**
     * This runs from the constructors, so an override executes before the subclass's field
     * initializers and constructor body and must not rely on them.
     */
    protected void configure(Context context) {
        setCanceledOnTouchOutside(true);
        getWindow().getAttributes().width = LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().height = LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().y = 0;
        getWindow().setGravity(Gravity.CENTER);
        // Writing the attributes back applies the width, height and offset set on the attributes
        // object above.
        getWindow().setAttributes(getWindow().getAttributes());
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }

        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // A repeat count of 0 limits this to the first press, so holding Back reports
                // onCancel once. Returning false leaves the event to the Dialog's default Back
                // handling as well.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    if (listener != null) {
                        listener.onCancel(1);
                    }

                    if (isShowing()) {
                        dialog.dismiss();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isTouchOutside(getContext(), event)) {
            if (listener != null) {
                listener.onCancel(0);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Coordinates are relative to the decor view, widened by the window touch slop. With a slop of
     * 16 and a view 300 px wide, x = -20 or x = 317 counts as outside, while x = -10 does not.
     */
    public boolean isTouchOutside(Context context, final MotionEvent event) {
        Window window = getWindow();
        if (window == null) {
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        final int sList = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        View decorView = getWindow().getDecorView();
        return (x < -sList) || (y < -sList)
                ||
                (x > (decorView.getWidth() + sList))
                || (y > (decorView.getHeight() + sList));
    }

    @Override
    public void dismiss() {
        // Hidden dialogs and finishing Activities are skipped. Any exception from the framework
        // dismiss is logged instead of thrown.
        if (!isShowing())
            return;

        Context context = this.getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing())
                return;
        }

        try {
            super.dismiss();
        } catch (Exception e) {
            AppLogger.log(e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
    }

    public interface CancelListener {
        void onCancel(int type);
    }
}
