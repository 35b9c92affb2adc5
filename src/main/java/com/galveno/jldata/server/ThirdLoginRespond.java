/*
 * Login response populated through initSelfByJson; isRegister is then true only when is_reg held
 * the string "1", and false for any other or null value.
 */
package com.galveno.jldata.server;

import com.jl.common.annotation.JsonResponse;
import com.jl.common.proxy.ResponseTools;

import org.json.JSONObject;

public class ThirdLoginRespond extends ResponseTools {
    @JsonResponse("token")
    public String token;

    @JsonResponse("is_reg")
    private String registered;

    public boolean isRegister;

    @JsonResponse("account")
    public String account;

    @JsonResponse("password")
    public String password;


    public ThirdLoginRespond(JSONObject json) {
        super.initSelfByJson(json);
        isRegister = "1".equals(registered);
    }
}
