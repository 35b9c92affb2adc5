package com.wellara.chorus.ktv.login.callback;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * A QQ sign-in listener that wants the answer as JSON: errors and cancelling give null.
 */
public abstract class JsonRequestCallback implements IUiListener {
    protected abstract void onQqLoginResponse(JSONObject json);

    @Override
    public void onComplete(Object response) {
        onQqLoginResponse(response instanceof JSONObject ? (JSONObject) response : null);
    }

    @Override
    public void onError(UiError error) {
        onQqLoginResponse(null);
    }

    @Override
    public void onCancel() {
        onQqLoginResponse(null);
    }
}
