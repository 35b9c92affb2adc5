/*
 * Request body for activation reports, made only of the fields BaseRequest collects.
 */
package com.galveno.jldata.server;

import android.content.Context;

public class ActiveRequest extends BaseRequest {
    public ActiveRequest(Context context) {
        super(context);
    }
}
