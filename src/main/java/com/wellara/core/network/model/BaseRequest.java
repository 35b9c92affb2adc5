package com.wellara.core.network.model;

import com.wellara.core.network.IKNetworkManager;

import java.util.Map;

/**
 * What IKNetworkManager sends: url, method and how the body is built. The fields here are
 * transient, so a form body (FORM_DATA) holds only the fields a subclass adds, then reqBody.
 */
public class BaseRequest {
    public transient String reqUrl;
    public transient IKNetworkManager.REQ_TYPE reqType = IKNetworkManager.REQ_TYPE.GET;
    public transient IKNetworkManager.BUILD_TYPE buildType = IKNetworkManager.BUILD_TYPE.FORM_DATA;
    /**
     * Body entries for FORM_DATA, JSON and TEXT.
     */
    public transient Map<String, Object> reqBody;
    /**
     * For BYTE: at most one entry whose value is the byte[] body.
     */
    public transient Map<String, Object> extInfo;
}
