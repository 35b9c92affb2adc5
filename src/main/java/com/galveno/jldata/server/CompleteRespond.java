package com.galveno.jldata.server;

import com.jl.common.annotation.JsonResponse;
import com.jl.common.proxy.ResponseTools;

import org.json.JSONObject;

/**
 * Answer to the real-register report; isReal only for is_real "1".
 */
public class CompleteRespond extends ResponseTools {
    @JsonResponse("is_real")
    private String real;

    public boolean isReal;

    public CompleteRespond(JSONObject json) {
        super.initSelfByJson(json);
        isReal = "1".equals(real);
    }
}
