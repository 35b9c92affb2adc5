package com.quavatro.cyvozo.mechanism.servicecenter.charge;

import android.content.Context;

/**
 * Opens the charge (top-up) screens; the payment module registers it with the ServiceCenter.
 */
public interface ChargeService {

    /**
     * @param enter  the screen the charge was opened from
     * @param source what was tapped
     */
    void openCharge(Context context, String enter, String source);

    void openFirstCharge(Context context, String enter);
}
