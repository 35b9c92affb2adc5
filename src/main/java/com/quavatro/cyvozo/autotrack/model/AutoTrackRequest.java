package com.quavatro.cyvozo.autotrack.model;

import com.quavatro.cyvozo.autotrack.network.NetworkManager;

import java.util.HashMap;
import java.util.Map;

/**
 * A request of the auto-track module. For a form post, the public fields of a subclass become the
 * form fields (Gson), followed by reqBody; for a byte post, extInfo holds the one byte[] to send.
 * The fields here are transient so they are not sent as form fields.
 */
public class AutoTrackRequest {
    public transient NetworkManager.REQ_TYPE reqType = NetworkManager.REQ_TYPE.POST;
    public transient NetworkManager.BUILD_TYPE buildType = NetworkManager.BUILD_TYPE.FORM_DATA;
    public transient String reqUrl;
    public transient Map<String, String> reqBody = new HashMap<>();
    public transient Map<String, Object> extInfo = new HashMap<>();
}
