package com.galveno.jldata.server;

import android.content.Context;

import com.jl.common.request.RequestParam;

/**
 * Third-party login report: a generated account and password, and the caller's login data (JSON
 * text).
 */
public class ThirdLoginRequest extends BaseRequest {
    @RequestParam("account")
    public final String account;
    @RequestParam("password")
    public final String password;
    @RequestParam("data")
    public final String data;

    public ThirdLoginRequest(Context context, String account, String password, String data) {
        super(context);
        this.account = account;
        this.password = password;
        this.data = data;
    }
}
