/*
 * Base for crop dialogs that applies the shared Dialog style and, when built from an Activity,
 * records it as owner for getOwnerActivity.
 */
package com.wellara.chorus.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.wellara.chorus.R;

public abstract class CropBaseDialog extends Dialog {

    public CropBaseDialog(Context context) {
        super(context, R.style.Dialog);

        if (context instanceof Activity)
            setOwnerActivity((Activity) context);
    }

}
