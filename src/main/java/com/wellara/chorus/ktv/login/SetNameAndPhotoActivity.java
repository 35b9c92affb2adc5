/*
 * Last step of the signup flow: it collects a nickname and a portrait, then sends them with the
 * gender and birth received from earlier screens to UpdateUserInfoApi. The go button is enabled
 * only while the trimmed nickname is non-empty and portraitUrl holds a value. updateSubmitState
 * recomputes this on every text change and after each upload, and the portrait download started in
 * onCreate may also enable it. A portrait comes either from the stored user or from an image the
 * user picks or shoots; that image arrives as a PortraitSelectedEvent, is uploaded, and sets
 * portraitUrl from the server reply. On success the stored login result gets status 1, the cached
 * user is replaced, and the app moves past registration.
 */
package com.wellara.chorus.ktv.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.wellara.chorus.R;
import com.wellara.chorus.dialog.GetPhotoDialog;
import com.wellara.chorus.dialog.PickLocalImageDialog;
import com.wellara.chorus.http.ApiRequest;
import com.wellara.chorus.ktv.event.PortraitSelectedEvent;
import com.wellara.chorus.ktv.hall.HallEvent;
import com.wellara.chorus.ktv.login.http.UpdateUserInfoApi;
import com.wellara.chorus.ktv.login.model.BirthChangedEvent;
import com.wellara.chorus.ktv.login.model.UserModifyResult;
import com.wellara.chorus.ktv.upload.ImageUploader;
import com.wellara.chorus.ktv.upload.callback.ImageUploadCallback;
import com.wellara.chorus.ktv.upload.callback.UploadListener;
import com.wellara.chorus.ktv.view.base.BaseNotFixBatteryActivity;
import com.wellara.chorus.login.LoginResultModel;
import com.wellara.chorus.navigation.LoginNavigator;
import com.wellara.chorus.permission.PermissionConfig;
import com.wellara.chorus.track.codegen2.TrackLoginNick;
import com.wellara.chorus.user.UserManager;
import com.wellara.chorus.user.UserModel;
import com.wellara.chorus.utils.DownloadManager;
import com.wellara.chorus.utils.FileUtils;
import com.wellara.chorus.utils.ToastUtil;
import com.wellara.chorus.utils.ToastUtils;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.wellara.chorus.utils.image.LocalImageLoader;
import com.wellara.chorus.track.AutoTrack;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.network.download.DownloadListener;
import com.quavatro.cyvozo.network.download.DownloadTask;
import com.quavatro.cyvozo.network.download.Downloader;
import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *头像昵称设置
 */
public class SetNameAndPhotoActivity extends BaseNotFixBatteryActivity implements TextWatcher, View.OnClickListener,
        InkePermission.PermissionCallbacks {

    private ImageView backButton;
    EditText nameInput;
    View goButton;

    SimpleDraweeView portraitView;
    /**
     * Server URL of the portrait; a non-empty value means a portrait is ready to submit. It is set
     * either from the stored user after the download check or from the upload reply.
     */
    String portraitUrl;
    /**
     * File name derived from the stored portrait URL; the download callback reuses it to locate
     * the file.
     */
    String portraitFileName;
    /**
     * Path of the most recently picked image. When the upload succeeds it is shown in place of the
     * remote URL.
     */
    private String localPortraitPath;

    private String nickname;

    private int gender;

    private String birth;

    private String sessionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.set_name_activity);

        // Camera permission is requested at startup with request code 100, and the answer returns
        // through onRequestPermissionsResult.
        if (!InkePermission.hasPermissions(PermissionConfig.CAMERA)) {
            ResourceUtils.getString(R.string.apply_for_permission);
            InkePermission.requestPermissions(this, 100, PermissionConfig.CAMERA);
        }

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        this.birth = intent.getStringExtra("birth");
        this.gender = intent.getIntExtra("gender", 0);
        this.sessionId = intent.getStringExtra("session_id");

        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);

        nameInput = (EditText) findViewById(R.id.tv_input);
        nameInput.addTextChangedListener(this);

        goButton = findViewById(R.id.btn_go);
        goButton.setOnClickListener(this);
        // Starts disabled. It is turned on later only when both a nickname and portraitUrl are
        // present.
        goButton.setEnabled(false);

        portraitView = (SimpleDraweeView) findViewById(R.id.user_portrait);
        portraitView.setOnClickListener(this);
        // Shows the add placeholder at 75 by 75 until a portrait is available.
        ImageLoader.load(null, portraitView, R.drawable.ktv_default_add, 75, 75);

        final UserManager userManager = UserManager.getInstance();
        final UserModel user = userManager.getUser();
        if (user != null && !TextUtils.isEmpty(user.nick)) {
            // Setting the text fires afterTextChanged, but portraitUrl is still empty at this
            // point, so the button stays disabled.
            nameInput.setText(user.nick);
        }

        if (user != null && !TextUtils.isEmpty(user.portrait)) {
            String url = user.portrait;
            if (!TextUtils.isEmpty(url)) {
                ReqDonwloadParam param = new ReqDonwloadParam(url);
                portraitFileName = DownloadManager.getFileName(url);
                // Deletes any older copy so the download writes the file fresh before the type
                // check below.
                File portraitFile = new File(DownloadManager.getDownloadFolder() + portraitFileName);
                if (portraitFile.exists()) {
                    portraitFile.delete();
                }
                param.fileName = portraitFileName;
                param.folder = DownloadManager.getDownloadFolder();

                // The existing portrait is downloaded only to inspect its image type; the view
                // itself is loaded from the URL.
                Downloader.download(new DownloadListener() {
                    @Override
                    public void onComplete(DownloadTask task) {
                        try {
                            String path = DownloadManager.getDownloadFolder() + portraitFileName;
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            // read only the bounds and mime type
                            BitmapFactory.decodeFile(path, options);
                            String mimeType = options.outMimeType;
                            // A GIF portrait is not adopted, so portraitUrl stays empty and the
                            // user has to pick a new image. If the file cannot be decoded,
                            // outMimeType is null, contains throws, and the catch below swallows
                            // it with the same outcome.
                            if (!mimeType.contains("gif")) {
                                ImageLoader.load(UserManager.getInstance().getUser().portrait, portraitView,
                                        R.drawable.ktv_default_add, 75, 75);
                                portraitUrl = UserManager.getInstance().getUser().portrait;
                                // Enables proceeding only if a nickname is already present;
                                // otherwise afterTextChanged does it once one is typed.
                                if (!TextUtils.isEmpty(portraitUrl) &&
                                        !TextUtils.isEmpty(nameInput.getText().toString().trim())) {
                                    goButton.setEnabled(true);
                                }
                            }

                        } catch (Exception ignored) {
                        }

                    }

                    @Override
                    public void onError(DownloadTask task, String err, Exception e) {
                    }

                    @Override
                    public void onProgress(DownloadTask task) {
                        new StringBuilder().append(task.progress);
                    }
                }, param).start();
            }
        }

        // portraitUrl is only assigned inside callbacks, so this check passes only if one of them
        // has already run.
        if (!TextUtils.isEmpty(portraitUrl) && !TextUtils.isEmpty(nameInput.getText().toString().trim())) {
            goButton.setEnabled(true);
        }

        EventBus.getDefault().register(this);
        // Caps input at 16 characters; updateSubmitState shows a toast when the trimmed text
        // reaches exactly 16.
        nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});//不能超过16个字符

        TrackLoginNick trackLoginNick = new TrackLoginNick();
        AutoTrack.getInstance().track(trackLoginNick, "login_nick", "basic");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.user_portrait:
                GetPhotoDialog getPhotoDialog = new GetPhotoDialog(this);
                getPhotoDialog.setPhotoSourceListener(new GetPhotoDialog.PhotoSourceListener() {
                    @Override
                    public void onAlbumSelected() {
                        PickLocalImageDialog localImageDialog = new PickLocalImageDialog(SetNameAndPhotoActivity.this);
                        // The album picker and the camera both use REQUEST_LOCAL_IMAGE as their
                        // request code.
                        localImageDialog.requestCode = REQUEST_LOCAL_IMAGE;
                        localImageDialog.show();
                    }

                    @Override
                    public void onCameraSelected() {
                        if (InkePermission.hasPermissions(PermissionConfig.CAMERA)) {
                            // Keeps the camera output URI so that onActivityResult can hand it to
                            // FileUtils.handleCameraResult.
                            cameraUri = FileUtils.getCameraUri(SetNameAndPhotoActivity.this, REQUEST_LOCAL_IMAGE);
                        } else {
                            ToastUtil.show("您没有相机权限");
                        }
                    }
                });
                getPhotoDialog.show();

                hideSoftKeyboard();
                break;
            case R.id.btn_go:
                // Both values are checked again on submit, the portrait first, each with its own
                // toast.
                nickname = nameInput.getText().toString().trim();
                String portrait = portraitUrl;
                if (TextUtils.isEmpty(portrait)) {
                    ToastUtils.show("请上传用户头像");
                    return;
                }
                if (TextUtils.isEmpty(nickname)) {
                    ToastUtils.show("请上传昵称");
                    return;
                }

                HttpCallback callback = new HttpCallback() {
                    @Override
                    public void onSuccess(HttpResponse response) {
                        // A null payload is reported as a failure and nothing stored is changed.
                        UserModifyResult result = (UserModifyResult) ((JsonHttpResponse) response).getData();
                        if (result == null) {
                            ToastUtils.show(ResourceUtils.getString(R.string.operation_failure));
                            return;
                        }
                        // With a stored login result, status is set to 1, the cached user is
                        // cleared, and it is replaced by the returned user when the reply has one.
                        // Without one, none of this happens, but the success toast and navigation
                        // still do.
                        final LoginResultModel login = UserManager.getInstance().getLoginResult();
                        if (login != null) {
                            login.status = 1;
                            UserManager.getInstance().clearUser();
                            UserManager.getInstance().saveLoginResult(login);
                            if (result.getUser() != null) {
                                UserManager.getInstance().updateUser(result.getUser());
                            }
                        }
                        ToastUtil.show("注册成功");
                        LoginNavigator.navigateAfterRegister(SetNameAndPhotoActivity.this);
                        finish();
                    }

                    @Override
                    public void onFail(int errCode, String err) {
                        ToastUtils.show(TextUtils.isEmpty(err) ? ResourceUtils.getString(R.string.operation_failure) : err);
                    }
                };

                final String nick = nickname;
                final Integer gender = this.gender;
                // verified is sent as -1 and force as 1, while verified_reason, location and
                // description are sent as null. sessionId is not part of this request.
                final Integer verified = Integer.valueOf(-1);
                UpdateUserInfoApi.UpdateUserInfoParam param = new UpdateUserInfoApi.UpdateUserInfoParam();
                param.force = 1;
                param.nick = nick;
                param.gender = gender;
                param.portrait = portrait;
                param.verified = verified;
                param.verified_reason = null;
                param.location = null;
                param.description = null;
                param.birth = birth;
                // subscribe() starts the request, and the result arrives through callback.
                ApiRequest.send(param, new JsonHttpResponse(UserModifyResult.class), callback).subscribe();
                break;
        }
    }

    /**
     * Request code shared by the album and camera pickers; onActivityResult handles it by passing
     * cameraUri to FileUtils.handleCameraResult.
     */
    private static final int REQUEST_LOCAL_IMAGE = 2035;
    private Uri cameraUri;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers are ignored, which leaves the current portrait in place.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_LOCAL_IMAGE:
                FileUtils.handleCameraResult(this, cameraUri, handler);
                break;
        }
    }

    /**
     * 权限被拒绝时提示并打开应用设置
     */
    @Override
    public final void onPermissionsDenied(int requestCode, List<String> perms) {
        ToastUtils.show(ResourceUtils.getString(R.string.apply_for_photo_permission));
        PermissionConfig.openAppSettings();
    }

    /**
     * 此方法在用户做出对权限授予的决定后调用
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        InkePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    public final void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * An empty path is ignored. The path is stored before the upload starts so that a successful
     * reply can show the local file instead of fetching the URL.
     */
    public void onEventMainThread(PortraitSelectedEvent event) {
        if (!TextUtils.isEmpty(event.path)) {
            UploadListener listener = new UploadListener() {
            };
            localPortraitPath = event.path;
            ImageUploader.upload(event.path, uploadCallback, listener);
        }
    }

    /**
     * Parses the upload reply as JSON. A parse failure, or a dm_error other than 0, is reported as
     * an upload failure and leaves portraitUrl unchanged. On success the url field becomes
     * portraitUrl and the button state is recomputed. A reply of {"dm_error":0} with no url gives
     * an empty portraitUrl, which keeps the button disabled.
     */
    private ImageUploadCallback uploadCallback = new ImageUploadCallback() {
        @Override
        public final void onSuccess(String result) {
            JSONObject resultObj = null;
            try {
                resultObj = new JSONObject(result);
            } catch (JSONException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
            if (resultObj == null || resultObj.optInt("dm_error") != 0) {
                ToastUtils.show("头像上传失败");
                return;
            }
            portraitUrl = resultObj.optString("url");
            updateSubmitState();
            if (!TextUtils.isEmpty(localPortraitPath)) {
                // The just-uploaded local file is shown directly; the remote URL is loaded only
                // when no local path is known.
                LocalImageLoader.load(portraitView, localPortraitPath, ImageRequest.CacheChoice.DEFAULT);
                return;
            }

            ImageLoader.load(portraitUrl, portraitView, R.drawable.ktv_default_add, 75, 75);
        }

        @Override
        public final void onFailure() {
            ToastUtils.show("头像上传失败");
        }
    };

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                  final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before,
                              final int count) {
    }

    /**
     * Every edit, including the prefill in onCreate, re-evaluates the go button.
     */
    @Override
    public void afterTextChanged(final Editable editable) {
        updateSubmitState();
    }


    /**
     * Enabled only when the trimmed nickname and portraitUrl are both non-empty; a name of only
     * spaces stays disabled because trimming leaves nothing. The 16-character toast fires on any
     * call while the trimmed text is exactly 16 long, including the call after an upload.
     */
    public final void updateSubmitState() {
        if (!TextUtils.isEmpty(nameInput.getText().toString().trim()) && !TextUtils.isEmpty(portraitUrl)) {
            goButton.setEnabled(true);
        } else {
            goButton.setEnabled(false);

        }
        if (nameInput.getText().toString().trim().length() == 16) {
            ToastUtil.show("不能超过16个字符");
        }

    }

    /**
     * Receives BirthChangedEvent without acting on it; birth comes only from the intent.
     */
    public void onEventMainThread(BirthChangedEvent event) {
    }

    /**
     * Any HallEvent finishes this screen, as it does the other signup steps.
     */
    public void onEventMainThread(HallEvent tHallEvent) {
        finish();
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

}
