/*
 * Handles the server reply to a portrait upload and turns it into a profile update. On success
 * onResponse moves the local file to a cache path derived from the returned URL and, depending on
 * uploadMode, calls UserInfoCtrl to set the image; in mode 0 modifyCallback then refreshes the
 * cached user, posts a ValueEvent with a copy of the file and posts an app event. On failure it
 * dismisses the loading dialog when progress is shown, shows a toast and schedules retryRunnable.
 * setFilePath and setUploadMode must be called before the reply arrives.
 */
package com.quavatro.cyvozo.business.user.account.ui.upload;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.LoadingDialog;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.user.account.entity.UserModifyResult;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.account.ui.view.ValueEvent;
import com.quavatro.cyvozo.common.storage.StorageDirs;
import com.quavatro.cyvozo.common.util.CachePathResolver;
import com.quavatro.cyvozo.common.util.StringUtils;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.mechanism.helper2.ErrorMessages;
import com.quavatro.cyvozo.mechanism.event.EventManager;
import com.quavatro.cyvozo.mechanism.http.Uploader;
import com.quavatro.cyvozo.mechanism.image2.ImageLoader;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class PortraitUploadCallback implements Uploader.UploadCallback {
    private LoadingDialog loadingDialog;
    private String filePath;
    private Context context;
    private boolean showProgress = true;
    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs
     * this object.
     */
    private Handler handler = new Handler();
    /**
     * The values 0, 1 and 2 each select a different update call in onResponse; any other value
     * leaves the profile unchanged after a successful upload.
     */
    private int uploadMode = 0;
    private String uploadTarget;


    private Runnable retryRunnable = new Runnable() {
        // The count lives in the single runnable instance, so it is shared across every failure of
        // this callback and never reset.
        private int retryCount = 0;

        @Override
        public void run() {
            // Each run reposts itself one second later until three runs have been counted, then
            // stops; the runnable does nothing else.
            if (retryCount >= 3) {
                handler.removeCallbacks(retryRunnable);
                return;
            }
            retryCount++;
            handler.postDelayed(retryRunnable, 1000);
        }
    };

    public PortraitUploadCallback(Context context, boolean showProgress) {
        this.context = context;
        this.showProgress = showProgress;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void onResponse(int statusCode, String response) {
        JSONObject json = null;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // optInt yields 0 when "dm_error" is absent, so a JSON reply without that field counts as
        // success.
        if (json == null || json.optInt("dm_error") != 0) {
            if (showProgress) {
                UserViewUtils.dismissSafely(loadingDialog);
            }
            ToastUtils.show(ContextUtils.getString(R.string.account_upload_fail));
            handler.postDelayed(retryRunnable, 1000);
            return;
        }
        try {
            handler.removeCallbacks(retryRunnable);
            String spec_portrait_url = json.optString("url");
            if (!StringUtils.isEmpty(spec_portrait_url)) {
                String destFilePath = new CachePathResolver(spec_portrait_url,
                        10,
                        2).getPath();
                File file = new File(destFilePath);
                // filePath must already be set; a null path makes this File constructor throw, and
                // the catch below handles that by closing the dialog.
                File oldFile = new File(filePath);
                oldFile.renameTo(file);
                filePath = destFilePath;

                // the upload mode picks which profile image the url is saved as
                if (uploadMode == 0) {
                    // Only this mode passes modifyCallback, so only it gets the user refresh, the
                    // event and the file copy.
                    UserInfoCtrl.updateUserPortrait(modifyCallback, spec_portrait_url, "set");
                } else if (uploadMode == 1) {
                    // Modes 1 and 2 pass the URL in different argument slots and handle no reply
                    // here.
                    UserInfoCtrl.updateUserPortrait(context, false, null, null, spec_portrait_url, null, "set");
                } else if (uploadMode == 2) {
                    UserInfoCtrl.updateUserPortrait(context, false, null, null, null, spec_portrait_url, "set");
                }
            }
            if (showProgress) {
                UserViewUtils.dismissSafely(loadingDialog);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (showProgress) {
                UserViewUtils.dismissSafely(loadingDialog);
            }
        }
    }

    @Override
    public void onFailure(int statusCode, String response, Throwable error) {
        if (showProgress) {
            UserViewUtils.dismissSafely(loadingDialog);
        }
        ToastUtils.show(ContextUtils.getString(R.string.account_upload_fail));
        handler.postDelayed(retryRunnable, 1000);
    }

    public void setUploadMode(int uploadMode, String uploadTarget) {
        this.uploadMode = uploadMode;
        this.uploadTarget = uploadTarget;
    }

    private void copyPortraitAndPost() {
        // Reads filePath, which after a successful upload is the cache path set in onResponse.
        File file = new File(filePath);
        if (!file.exists()) {
            ToastUtils.show(ContextUtils.getString(R.string.userhome_pic_noexsists));
            return;
        }
        // The directory string is joined with no separator added here, and the millisecond
        // timestamp gives each copy its own name.
        File destFile = new File(StorageDirs.getNewImageDir() + String.valueOf(System.currentTimeMillis()) + ".jpg");
        ImageLoader.copyFile(file, destFile);
        String from = "file" + "://" + destFile.getAbsolutePath();
        EventBus.getDefault().post(new ValueEvent(from));
    }


    private HttpCallback<ModelHttpResponse<UserModifyResult>> modifyCallback = new HttpCallback() {

        @Override
        public void onSuccess(HttpResponse response) {
            handleResult((ModelHttpResponse<UserModifyResult>) response);
        }

        public void handleResult(ModelHttpResponse<UserModifyResult> result) {
            if (result == null) {
                ToastUtils.show(ContextUtils.getString(R.string.operation_failure));
                return;
            }
            UserModifyResult data = result.getData();
            if (data == null) {
                ToastUtils.show(ContextUtils.getString(R.string.operation_failure));
                return;
            }

            // Runs before the user update, so the file copy is posted even when the result carries
            // no user.
            copyPortraitAndPost();
            //自动用户信息更新
            if (data.getUser() != null) {
                UserManager.getInstance().updateUser(data.getUser());
            }
            // event code 50103 after the user info was updated
            EventManager.getInstance().post(50103, 1, 0, null);
        }

        @Override
        public void onFail(int code, String err) {
            // Message fallback: the server text, then the text mapped from the code, then a
            // generic failure string.
            String message = err;
            if (TextUtils.isEmpty(message)) {
                message = ErrorMessages.getErrorMessage(code);
                if (StringUtils.isEmpty(message)) {
                    message = ContextUtils.getString(R.string.operation_failure);
                }
            }
            ToastUtils.show(message);
        }
    };

}
