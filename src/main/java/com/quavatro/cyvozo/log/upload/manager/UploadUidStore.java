/*
 * Process-wide holder for the uid set before each upload; getParams builds a fresh map holding
 * only that uid, replacing the params field on every call.
 */
package com.quavatro.cyvozo.log.upload.manager;

import java.util.HashMap;

public class UploadUidStore {

    private String uid;

    private HashMap<String, String> params;

    private static final UploadUidStore instance = new UploadUidStore();

    public static UploadUidStore getInstance() {
        return instance;
    }

    private UploadUidStore() {
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public HashMap<String, String> getParams() {
        params = new HashMap<>();
        params.put("uid", uid);
        return params;
    }
}
