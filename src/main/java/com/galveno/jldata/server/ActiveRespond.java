package com.galveno.jldata.server;

import com.jl.common.annotation.JsonResponse;
import com.jl.common.proxy.ResponseTools;

import org.json.JSONObject;

/**
 * Answer to the activation: whether events are reported, and the urls the server wants used
 * (empty keeps the built-in ones).
 */
public class ActiveRespond extends ResponseTools {
    @JsonResponse(value = "is_event", replacement = "1")
    public boolean isEvent;
    @JsonResponse("api_event")
    public String apiEvent;
    @JsonResponse("api_exception")
    public String apiException;
    @JsonResponse("api_third_login")
    public String apiThirdLogin;
    @JsonResponse("api_transfer_order")
    public String apiTransferOrder;
    @JsonResponse("api_real_reg")
    public String realRegister;

    public ActiveRespond(JSONObject json) {
        super.initSelfByJson(json);
    }
}
