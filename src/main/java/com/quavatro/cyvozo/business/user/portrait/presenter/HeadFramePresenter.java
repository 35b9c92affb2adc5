/*
 * Loads the available head frames and sets one as the user's frame through UserFrameModelImpl,
 * reporting to a FrameCallback. After a successful set, it writes the frame URL into the cached
 * user model held by UserManager, saves it back and posts an EventManager event. Failures with
 * error code 1015 or 1016 are reported to the callback as false; other failures only show a toast.
 */
package com.quavatro.cyvozo.business.user.portrait.presenter;

import com.quavatro.cyvozo.business.user.portrait.PortraitCallbacks;
import com.quavatro.cyvozo.business.user.portrait.model.UserFrameModelImpl;
import com.quavatro.cyvozo.business.user.portrait.model.result.GetFramesResult;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.mechanism.event.EventManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import rx.functions.Action1;

public class HeadFramePresenter {
    private PortraitCallbacks.FrameCallback view;
    private UserFrameModelImpl model = new UserFrameModelImpl();

    public HeadFramePresenter(PortraitCallbacks.FrameCallback callback) {
        this.view = callback;
    }

    // 加载头像边框数据
    public void loadFrames() {
        model.getFrames().subscribe(new Action1<ModelHttpResponse<GetFramesResult>>() {
            @Override
            public void call(ModelHttpResponse<GetFramesResult> httpResponse) {
                this.onResponse(httpResponse);
            }

            public void onResponse(ModelHttpResponse<GetFramesResult> response) {
                if (response.isSuccess()) {
                    handleFrames(response);
                } else {
                    showNetworkError();
                }
            }

            private void showNetworkError() {
                ToastUtils.show("网络不稳定，请重试");
            }

            // A successful response whose result entity is null leaves the callback uncalled.
            private void handleFrames(ModelHttpResponse<GetFramesResult> response) {
                if (response != null) {
                    GetFramesResult data = response.getResultEntity();
                    if (data != null) {
                        view.onFramesLoaded(data.head_frame);
                    }
                }
            }
        });
    }

    // 某个头像边框被选中，执行设置操作
    public void setFrame(final UserModel.HeadFrameInfo frame) {
        // frame must be non-null: its id is read before the request, and its url is read after a
        // success.
        model.updateHeadFrame(frame.id).subscribe(new Action1<ModelHttpResponse<BaseModel>>() {

            @Override
            public void call(ModelHttpResponse<BaseModel> response) {
                this.onResponse(response);
            }

            public void onResponse(ModelHttpResponse<BaseModel> response) {
                // The toast and the callback come before the cache update, so the callback runs
                // while UserManager still holds the old frame URL.
                if (response.isSuccess()) {
                    ToastUtils.show("设置成功");
                    view.onSetFrameResult(true);
                    // 更新本地缓存
                    UserModel model = UserManager.getInstance().getUserModel();
                    if (model != null) {
                        model.head_frame_url = frame.url;
                        UserManager.getInstance().setUserModel(model);
                        EventManager.getInstance().post(50103, 0, 0, null);
                    }
                } else {
                    // Only error codes 1015 and 1016 reach the callback as false, together with a
                    // prompt to choose another frame. Any other failure shows a generic toast and
                    // the callback is not told.
                    if (response.getErrorCode() == 1016 ||
                            response.getErrorCode() == 1015) {
                        view.onSetFrameResult(false);
                        ToastUtils.show("当前头像框已失效，请重新选择");
                    } else {
                        ToastUtils.show("网络不稳定，请重试");
                    }
                }
            }

        });
    }
}
