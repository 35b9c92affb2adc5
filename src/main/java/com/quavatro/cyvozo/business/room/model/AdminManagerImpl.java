/*
 * Process-wide singleton that caches the room manager list and its limit as fetched from the
 * server, answers membership checks against that cache, and stores two caller-set flags. Adding or
 * removing a manager sends an HTTP request; on success it shows a toast and calls
 * refreshAdminList. refreshAdminList replaces the cache and posts ADMIN_LIST_CHANGE on the default
 * EventBus. All requests are asynchronous, so isAdmin and getAdminList reflect only the last
 * completed refresh.
 */
package com.quavatro.cyvozo.business.room.model;

import android.app.Activity;
import android.content.Context;

import com.galleza.common.ui.dialog.IkAlertDialog;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtil;
import com.quavatro.cyvozo.base.utils.ActivityUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtil;
import com.quavatro.cyvozo.business.imchat.event.ImChatEvent;
import com.quavatro.cyvozo.business.room.entity.AdminListModel;
import com.quavatro.cyvozo.business.room.model.manager.AdminManager;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.http.HttpWorker;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * 房管管理实现类
 */
public class AdminManagerImpl implements AdminManager, com.quavatro.cyvozo.mechanism.AdminManager {
    private static final String TAG = AdminManagerImpl.class.getSimpleName();
    /**
     * Plain flag with no effect inside this class; callers read and write it through
     * isAdminEnabled and setAdminEnabled.
     */
    private boolean adminEnabled = false;
    private boolean adminPermission = false;
    /**
     * refreshAdminList usually swaps in the server's list as a new reference but clears this one
     * in place when the response has no model. A list handed out earlier by getAdminList may
     * therefore go stale or be emptied.
     */
    private ArrayList<UserModel> adminList = new ArrayList<UserModel>();
    /**
     * Manager limit from the last successful refresh; it is 0 before any refresh and after a
     * response with no model.
     */
    private int limitCount = 0;

    public static AdminManagerImpl getInstance() {
        // The holder class loads on first call, so the JVM creates the instance lazily and exactly
        // once, even across threads.
        return SingletonHolder.INSTANCE;
    }

    /**
     * 获取房管权限逻辑开关
     */
    @Override
    public boolean isAdminEnabled() {
        return adminEnabled;
    }

    /**
     * 设置房管权限逻辑开关
     */
    @Override
    public void setAdminEnabled(boolean adminEnabled) {
        this.adminEnabled = adminEnabled;
    }

    @Override
    public int getLimitCount() {
        return limitCount;
    }

    /**
     * 获取房管列表
     */
    @Override
    public ArrayList<UserModel> getAdminList() {
        // Returns the cached list itself, not a copy, so caller changes alter what isAdmin sees.
        return this.adminList;
    }

    /**
     * 设置管理员
     */
    @Override
    public void addAdmin(Context context, int uid, String live_id) {

        // Throws ClassCastException if context is not an Activity; the activity is needed for the
        // failure dialog.
        final Activity activity = (Activity) context;

        RequestSetAdminParam param = new RequestSetAdminParam();
        param.id = String.valueOf(uid);
        param.live_id = live_id;

        // The request is asynchronous, so addAdmin returns before the outcome is known.
        HttpWorker
                .request(param, new ModelHttpResponse<BaseModel>
                        (BaseModel.class), new HttpCallback<ModelHttpResponse<BaseModel>>() {
                    @Override
                    public void onSuccess(ModelHttpResponse<BaseModel> response) {
                        handleResponse((ModelHttpResponse<BaseModel>) response);
                    }

                    private void handleResponse(ModelHttpResponse<BaseModel> result) {
                        // Success needs a successful response and, when a model is present,
                        // dm_error of 0.
                        if (result == null || !result.isSuccess() || (result.getModel() != null && result.getModel().dm_error != 0)) {
                            // Example: isSuccess is true but the model's dm_error is 1, so the
                            // method returns here with no toast and no refresh.
                            return;
                        }
                        //结果处理
                        // //管理员任命成功！
                        ToastUtil.show(ActivityUtils.getString(R.string.inke_room_roomuser_setmanage_success));
                        // 刷新
                        refreshAdminList();

                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        // Error code 1201 shows a dialog saying the manager list is full; every
                        // other failure is ignored.
                        if (1201 == errCode) {
                            new IkAlertDialog.Builder(activity)
                                    .setTitle("提示")
                                    .setMessage("管理员已满")
                                    .setNegativeButton("取消", null)
                                    .show();
                            return;
                        }
                    }
                }, (byte) 0).subscribe(new DefaultSubscriber("add manager error."));

    }

    /**
     * 删除管理员
     */
    @Override
    public void removeAdmin(int uid, String live_id) {

        RequestDelAdminParam param = new RequestDelAdminParam();
        param.id = String.valueOf(uid);
        param.live_id = live_id;

        HttpWorker.request(param, new ModelHttpResponse<>(
                BaseModel.class), new HttpCallback<ModelHttpResponse<BaseModel>>() {
            @Override
            public void onSuccess(ModelHttpResponse<BaseModel> response) {
                handleResponse((ModelHttpResponse<BaseModel>) response);
            }

            private void handleResponse(ModelHttpResponse<BaseModel> result) {
                // Only the success flag is checked here; dm_error is not read, unlike in addAdmin.
                if (result == null || !result.isSuccess()  ) {
                    return;
                }
                // 结果处理
                ToastUtil.show(ActivityUtils.getString(R.string.inke_room_roomuser_delmanage_success));

                // 刷新
                refreshAdminList();
            }

            // Failures are dropped: no toast, no refresh, no event.
            @Override
            public void onFail(int errCode, String errMsg) {

            }
        }, (byte) 0).subscribe(new DefaultSubscriber("delete manager error."));
    }

    /**
     * 刷新当前房管列表
     */
    @Override
    public void refreshAdminList() {
        // Fetches the whole list, and the result overwrites the cache rather than merging into it.
        HttpWorker
                .request(new RequestAdminListParam(), new ModelHttpResponse<>(AdminListModel.class), new HttpCallback<ModelHttpResponse<AdminListModel>>() {
                    @Override
                    public void onSuccess(ModelHttpResponse<AdminListModel> response) {
                        handleResponse((ModelHttpResponse<AdminListModel>) response);
                    }

                    private void handleResponse(ModelHttpResponse<AdminListModel> result) {
                        if (result == null || !result.isSuccess()) {
                            return;
                        }
                        // 结果处理
                        AdminListModel adminListRespModel = result.getModel();
                        // Both branches post ADMIN_LIST_CHANGE, so listeners update whether the
                        // list was filled or emptied.
                        if (null != adminListRespModel) {
                            limitCount = adminListRespModel.limit_count;
                            // A null manager array becomes an empty list, so isAdmin never
                            // iterates over null.
                            adminList = adminListRespModel.manager != null ? adminListRespModel.manager : new ArrayList<UserModel>();
                            EventBus.getDefault().post(new ImChatEvent("ADMIN_LIST_CHANGE"));
                        } else {
                            limitCount = 0;
                            adminList.clear();
                            EventBus.getDefault().post(new ImChatEvent("ADMIN_LIST_CHANGE"));
                        }
                    }

                    // On failure the cached list and limit keep their previous values and no event
                    // is posted.
                    @Override
                    public void onFail(int errCode, String errMsg) {
                        //同步失败。
                    }
                }, (byte) 0)
                .subscribe(new DefaultSubscriber("request manager error."));
    }

    /**
     * 检查当前用户是否房管
     */
    @Override
    public boolean isAdmin(int uid) {
        // Linear scan of the cached list: null entries are skipped, and an empty list gives false.
        if (!CollectionUtil.isEmpty(adminList)) {
            for (UserModel user : adminList) {
                if (user != null && user.id == uid) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setAdminPermission(boolean has) {
        // Only stored here; nothing in this class reads it except getAdminPermission.
        this.adminPermission = has;
    }

    @Override
    public boolean getAdminPermission() {
        return adminPermission;
    }

    /**
     * 获取房管列表请求参数
     */
    @UrlBuilder.RequestInfo(url = "App_HOST/api/user/manager/list", builder = InkeDefaultURLBuilder.class)
    static class RequestAdminListParam extends ParamEntity {
    }

    /**
     * 新增房管请求参数
     */
    @UrlBuilder.RequestInfo(url = "App_HOST/api/user/manager/add", builder = InkeDefaultURLBuilder.class)
    static class RequestSetAdminParam extends ParamEntity {
        /**
         * Filled by addAdmin from the int uid via String.valueOf.
         */
        public String id;
        public String live_id;
    }

    /**
     * 删除房管请求参数
     */
    @UrlBuilder.RequestInfo(url = "App_HOST/api/user/manager/del", builder = InkeDefaultURLBuilder.class)
    static class RequestDelAdminParam extends ParamEntity {
        /**
         * Filled by removeAdmin from the int uid via String.valueOf.
         */
        public String id;
        public String live_id;
    }

    private static final class SingletonHolder {
        private static final AdminManagerImpl INSTANCE = new AdminManagerImpl();
    }
}
