/*
 * Reacts to the outcome of a QQ login UI request by showing a toast or handing on the data. A null
 * response or a JSONObject with no keys shows login_fail_empty, an error shows login_fail, a
 * cancel shows login_cancel, and only a non-empty object reaches handleLoginInfo.
 */
package com.quavatro.cyvozo.mechanism.thirdpart.tencent;

import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.common.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class TencentLoginListener implements IUiListener {
    @Override
    public void onComplete(Object response) {
        if (response == null) {
            ToastUtils.show(ContextUtils.getString(R.string.login_fail_empty));
        } else {
            JSONObject jsonResponse = (JSONObject) response;
            if (jsonResponse.length() == 0) {
                ToastUtils.show(ContextUtils.getString(R.string.login_fail_empty));
            } else {
                this.handleLoginInfo(jsonResponse);
            }
        }
    }

    /**
     * Does nothing here; a subclass can override it to use the non-empty login response.
     */
    protected void handleLoginInfo(JSONObject jsonResponse) {
    }

    @Override
    public void onError(UiError uiError) {
        ToastUtils.show(ContextUtils.getString(R.string.login_fail));
    }

    @Override
    public void onCancel() {
        ToastUtils.show(ContextUtils.getString(R.string.login_cancel));
    }
}
