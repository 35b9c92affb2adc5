/*
 * A plain dialog that, once created, sits at the bottom of the screen at full width and content
 * height and closes on an outside touch. The one-argument constructor applies the bottom-show
 * theme.
 */
package com.quavatro.cyvozo.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.quavatro.cyvozo.R;

public class CustomBottomSheetDialog extends Dialog {
    public CustomBottomSheetDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
    public CustomBottomSheetDialog(Context context) {
        super(context, R.style.BottomShowDialog);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCanceledOnTouchOutside(true);
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(layoutParams);
    }
}
