/*
 * Sends home-page profile edits and the current user's profile fetch through UserInfoCtrl, and
 * handles the results in two callback fields. Nickname and profession updates are subscribed
 * immediately and report through updateNickCallback. On success it saves a returned user in
 * UserManager and posts event 50103; on failure it maps error codes to messages. Description
 * updates pass no callback. getUserInfo returns its request without subscribing, and
 * userInfoCallback pushes the fetched user to the view. The view is reached through the presenter
 * and may be absent, so each view call is null-checked first.
 */
package com.quavatro.cyvozo.business.user.account.model;

import android.text.TextUtils;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.user.account.entity.UserModifyResult;
import com.quavatro.cyvozo.business.user.account.presenter.EditHomePagePresenter;
import com.quavatro.cyvozo.business.user.account.ui.UserInfoView;
import com.quavatro.cyvozo.business.user.entity.UserResultModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.util.StringUtils;
import com.quavatro.cyvozo.mechanism.helper2.ErrorMessages;
import com.quavatro.cyvozo.mechanism.event.EventManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import rx.Observable;

public class EditHomePageModel implements IEditHomePageModel {

    private static final String TAG = "a";

    private UserModel mUser = null;
    /**
     * The presenter is used only to reach the current UserInfoView.
     */
    private EditHomePagePresenter mPresenter;

    public EditHomePageModel(EditHomePagePresenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void updateUserNickName(String name) {
        UserInfoEditParam param = new UserInfoEditParam();
        param.setNick(name);
        Observable observable = UserInfoCtrl.updateUserProfile(updateNickCallback, param);
        // subscribe() with no observer starts the request, so result handling rests on the
        // callback handed to UserInfoCtrl.
        observable.subscribe();
    }

    @Override
    public void updateUserProfession(String name) {
        UserInfoEditParam param = new UserInfoEditParam();
        param.setProfession(name);
        // This reuses updateNickCallback, so profession results get the same handling, including
        // the nickname-specific messages for codes 1401 and 403.
        Observable observable = UserInfoCtrl.updateUserProfile(updateNickCallback, param);
        observable.subscribe();
    }

    @Override
    public void updateUserDescription(String name) {
        UserInfoEditParam param = new UserInfoEditParam();
        param.setDescription(name);
        // No callback is passed, so a description update produces no toast, event or view message
        // here.
        Observable observable = UserInfoCtrl.updateUserProfile(param);
        observable.subscribe();
    }

    @Override
    public Observable<ModelHttpResponse<UserResultModel>> getUserInfo() {
        // Fetches by the logged-in uid from UserManager. The Observable is returned unsubscribed,
        // and userInfoCallback handles its result.
        Observable<ModelHttpResponse<UserResultModel>> ob = UserInfoCtrl.getUserInfo(userInfoCallback, UserManager.getInstance().getUid());
        return ob;
    }

    /**
     * 更新昵称回调
     */
    private HttpCallback<ModelHttpResponse<UserModifyResult>> updateNickCallback = new HttpCallback<ModelHttpResponse<UserModifyResult>>() {

        @Override
        public void onSuccess(ModelHttpResponse<UserModifyResult> result) {
            // A null response and null data both count as failure and show the generic
            // operation_failure toast.
            if (null == result) {
                ToastUtils.show(ContextUtils.getString(R.string.operation_failure));
                return;
            }
            UserModifyResult modifyResult = result.getData();
            if (null == modifyResult) {
                ToastUtils.show(ContextUtils.getString(R.string.operation_failure));
                return;
            }
            // The user is saved only when the server returned one.
            if (modifyResult.getUser() != null) {
                UserManager.getInstance().saveUser(modifyResult.getUser());
            }
            // Event 50103 with arguments 1, 0 and null is posted after every non-null result,
            // whether or not a user came back.
            EventManager.getInstance().post(50103, 1, 0, null);
        }

        @Override
        public void onFail(int code, String msg) {
            String toastMsg = null;
            // Codes 1401, 403 and 982 show fixed string resources, and 1405 shows the server's msg
            // unchanged. All four go through the view and show nothing when there is no view. Any
            // other code ends in a toast.
            switch (code) {
                case 1401:
                    toastMsg = ContextUtils.getString(R.string.userhome_nickname_exists);
                    if (null != getView()) {
                        getView().showMessage(toastMsg);
                    }
                    break;
                case 403:
                    toastMsg = ContextUtils.getString(R.string.userhome_nickname_format_error);
                    if (null != getView()) {
                        getView().showMessage(toastMsg);
                    }
                    break;
                case 1405:
                    if (null != getView()) {
                        getView().showMessage(msg);
                    }
                    break;
                case 982:
                    toastMsg = ContextUtils.getString(R.string.userhome_input_maxcount_tip3);
                    if (null != getView()) {
                        getView().showMessage(toastMsg);
                    }
                    break;
                default:
                    // Fallback order is the server msg if non-empty, else the ErrorMessages text
                    // for the code, else operation_failure. For example, code 500 with an empty
                    // msg and no mapped text shows operation_failure.
                    if (TextUtils.isEmpty(msg)) {
                        toastMsg = ErrorMessages.getErrorMessage(code);
                        if (StringUtils.isEmpty(toastMsg)) {
                            toastMsg = ContextUtils.getString(R.string.operation_failure);
                        }
                    } else {
                        toastMsg = msg;
                    }
                    ToastUtils.show(toastMsg);
                    break;
            }

        }
    };
    /**
     * 获取用户信息回调
     */
    private HttpCallback<ModelHttpResponse<UserResultModel>> userInfoCallback = new HttpCallback<ModelHttpResponse<UserResultModel>>() {

        @Override
        public void onSuccess(ModelHttpResponse<UserResultModel> resp) {
            // A missing response, data or user ends silently, so the view is never handed a null
            // user.
            if (resp == null || resp.getData() == null || resp.getData().user == null) {
                return;
            }
            UserResultModel userResultModel = resp.getData();
            if (null != getView()) {
                getView().setData(userResultModel.user);
            }

        }

        // Failures are ignored, which leaves the view's current data as it was.
        @Override
        public void onFail(int code, String msg) {

        }
    };

    @Override
    public UserModel getUser() {
        return mUser;
    }

    /**
     * Returns null when either the presenter or its view is gone, so each caller checks before
     * using the result.
     */
    private UserInfoView getView() {
        if (this.mPresenter != null && this.mPresenter.getView() != null) {
            return this.mPresenter.getView();
        } else {
            return null;
        }
    }
}
