/*
 * Request that adds the given token as its "token" parameter to what BaseRequest builds from the
 * context.
 */
package com.galveno.jldata.server;

import android.content.Context;

import com.jl.common.request.RequestParam;

/**
 * Real-register report of the logged-in account.
 */
public class CompleteRequest extends BaseRequest {
    @RequestParam("token")
    public final String token;

    public CompleteRequest(Context context, String token) {
        super(context);
        this.token = token;
    }
}
