package com.quavatro.cyvozo.business.commercial.pay.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;

/**
 * The rules of the first-charge offer, opened from the tips icon of FirstChargeDialog.
 */
public class FirstChargeTipsDialog extends CommonDialog {

    public FirstChargeTipsDialog(Context context) {
        super(context, R.style.first_charge_dialog);
        setContentView(R.layout.dialog_first_charge_tips);
        findViewById(R.id.btn_first_charge_tips_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_first_charge_tips_close) {
            dismiss();
        }
    }

    /** Shows the dialog unless it is showing or its activity is finishing or destroyed. */
    public FirstChargeTipsDialog safeShow() {
        if (isShowing()) return this;
        Context base = ((ContextWrapper) getContext()).getBaseContext();
        if (base instanceof Activity && (((Activity) base).isFinishing() || ((Activity) base).isDestroyed())) {
            return this;
        }
        show();
        return this;
    }
}
