package com.quavatro.cyvozo.business.commercial.pay;

import android.content.Context;

import com.quavatro.cyvozo.business.commercial.pay.ui.dialog.ChargeCardDialog;
import com.quavatro.cyvozo.business.commercial.pay.ui.dialog.FirstChargeDialog;
import com.quavatro.cyvozo.mechanism.servicecenter.charge.ChargeService;

/**
 * The charge screens behind ChargeService (the room's charge button and first-charge offer):
 * the package sheet and the first-charge dialog.
 */
public class ChargeNavigator implements ChargeService {

    @Override
    public void openCharge(Context context, String enter, String source) {
        new ChargeCardDialog(context, enter, source).safeShow();
    }

    @Override
    public void openFirstCharge(Context context, String enter) {
        new FirstChargeDialog(context, enter).safeShow();
    }
}
