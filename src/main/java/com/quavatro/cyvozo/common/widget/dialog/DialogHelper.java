package com.quavatro.cyvozo.common.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavatro.cyvozo.base.ui.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;

/**
 * Opens the app's common dialogs.
 */
public final class DialogHelper {
    private DialogHelper() {
    }

    /**
     * A question with a cancel and a confirm button; the listener gets both taps and dismisses the
     * dialog itself. Not shown over a finishing activity.
     */
    public static InkeDialogTwoButton showTwoButtonDialog(Context context, String message, String cancelText,
                                                          String confirmText, InkeDialogTwoButton.ButtonClickListener listener) {
        InkeDialogTwoButton dialog = new InkeDialogTwoButton(context);
        View title = dialog.findViewById(R.id.tv_title);
        if (title != null) {
            title.setVisibility(View.GONE);
        }
        setText(dialog.findViewById(R.id.txt_content), message);
        setText(dialog.findViewById(R.id.btn_cancel), cancelText);
        setText(dialog.findViewById(R.id.btn_confirm), confirmText);
        dialog.setOnBtnClickListener(listener);
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    private static void setText(View view, String text) {
        if (view instanceof TextView && !TextUtils.isEmpty(text)) {
            ((TextView) view).setText(text);
        }
    }
}
