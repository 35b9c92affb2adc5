/*
 * Lets the signed-in user edit their profile. onResume and each UserInfoChangedEvent redraw the
 * fields from UserManager's current user, and each row opens a dialog, most of them given that
 * user. For the portrait, the photo dialog picks album or camera; both return under request code
 * 2035 to onActivityResult, which hands the chosen Uri to FileUtils.handlePhoto. Separately, a
 * PortraitSelectedEvent carrying a path starts an ImageUploader upload, whose callback checks the
 * JSON reply, sends the returned url through UpdateUserInfoApi and stores the updated user. The
 * activity stays on EventBus from onCreate until its window detaches.
 */
package com.wellara.chorus.ktv.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.wellara.chorus.R;
import com.wellara.chorus.dialog.GetPhotoDialog;
import com.wellara.chorus.dialog.PickLocalImageDialog;
import com.wellara.chorus.ktv.dialog.DateDialog;
import com.wellara.chorus.ktv.dialog.GenderChangeDialog;
import com.wellara.chorus.ktv.dialog.NickChangeDialog;
import com.wellara.chorus.ktv.dialog.PartDialog;
import com.wellara.chorus.ktv.event.PortraitSelectedEvent;
import com.wellara.chorus.ktv.event.UserInfoChangedEvent;
import com.wellara.chorus.ktv.home.entity.ChinaModel;
import com.wellara.chorus.ktv.home.task.DataCallback;
import com.wellara.chorus.ktv.login.http.UpdateUserInfoApi;
import com.wellara.chorus.ktv.login.model.UserModifyResult;
import com.wellara.chorus.ktv.upload.ImageUploader;
import com.wellara.chorus.ktv.upload.callback.ImageUploadCallback;
import com.wellara.chorus.ktv.upload.callback.UploadListener;
import com.wellara.chorus.ktv.view.base.BaseNotFixBatteryActivity;
import com.wellara.chorus.permission.PermissionConfig;
import com.wellara.chorus.user.UserManager;
import com.wellara.chorus.user.UserModel;
import com.wellara.chorus.utils.FileUtils;
import com.wellara.chorus.utils.ToastUtil;
import com.wellara.chorus.utils.ToastUtils;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.wellara.chorus.utils.image.ChorusImageLoader;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资料编辑
 */
public class EditInformationActivity extends BaseNotFixBatteryActivity implements View.OnClickListener, InkePermission.PermissionCallbacks {

    private ImageView backButton;
    private ImageView editButton;
    SimpleDraweeView portraitView;
    private View nickContainer;
    private TextView nickView;
    private View genderContainer;
    private TextView genderView;
    private View birthContainer;
    private TextView birthView;
    private View partContainer;
    private TextView partView;

    private View characterContainer;
    private TextView characterView;

    /**
     * Uri returned by FileUtils.takePhoto for a camera shot, read in onActivityResult when the
     * result intent has no Uri of its own; null after an album pick.
     */
    private Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_information);

        // Checked on every creation; the answer to request code 100 comes back through
        // onRequestPermissionsResult, which InkePermission turns into onPermissionsGranted or
        // onPermissionsDenied.
        if (!InkePermission.hasPermissions(PermissionConfig.requiredPermissions)) {
            ResourceUtils.getString(R.string.apply_for_permission);
            InkePermission.requestPermissions(this, 100, PermissionConfig.requiredPermissions);
        }

        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        portraitView = (SimpleDraweeView) findViewById(R.id.user_portrait);
        portraitView.setOnClickListener(this);
        editButton = (ImageView) findViewById(R.id.iv_edit);
        editButton.setOnClickListener(this);
        nickContainer = findViewById(R.id.nick_container);
        nickContainer.setOnClickListener(this);
        nickView = (TextView) findViewById(R.id.tv_nick);
        genderContainer = findViewById(R.id.gender_container);
        genderContainer.setOnClickListener(this);
        genderView = (TextView) findViewById(R.id.tv_gender);
        birthContainer = findViewById(R.id.birth_container);
        birthContainer.setOnClickListener(this);
        birthView = (TextView) findViewById(R.id.tv_birth);
        partContainer = findViewById(R.id.part_container);
        partContainer.setOnClickListener(this);
        partView = (TextView) findViewById(R.id.tv_part);
        characterContainer = findViewById(R.id.character_container);
        characterContainer.setOnClickListener(this);
        characterView = (TextView) findViewById(R.id.character_part);
        // The matching EventBus.getDefault().unregister(this) runs in onDetachedFromWindow.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUserInfo();
    }

    private void refreshUserInfo() {

        UserModel user = UserManager.getInstance().getCurrentUser();
        // With no current user the views keep their last text. Otherwise each text field shows its
        // value or is set to blank, so a cleared field does not keep old text, and gender 0 shows
        // 女 while any other value shows 男.
        if (user == null) return;
        //nick
        if (!TextUtils.isEmpty(user.nick))
            nickView.setText(user.nick);
        else
            nickView.setText("");

        //gender
        genderView.setText(user.gender == 0 ? "女" : "男");

        //portrait

        String portrait = null;
        // An empty portrait string is passed on as null, together with default_head and a 133 by
        // 133 size.
        if (!TextUtils.isEmpty(user.portrait)) {
            portrait = user.portrait;
        }

        ChorusImageLoader.loadImage(portrait, portraitView, R.drawable.default_head, 133, 133);

        if (!TextUtils.isEmpty(user.description)) {
            characterView.setText(user.description);
        } else {
            characterView.setText("");
        }

        // The whole hometown string is shown here, while HomeActivity shows only its second word.
        if (!TextUtils.isEmpty(user.hometown)) {
            partView.setText(user.hometown);
        } else {
            partView.setText("");
        }

        if (!TextUtils.isEmpty(user.birth)) {
            birthView.setText(user.birth);
        } else {
            birthView.setText("");
        }

    }

    @Override
    public void onClick(View v) {
        // The portrait and the edit icon share one case and open the same photo-source dialog.
        switch (v.getId()) {
            case R.id.iv_back: // 返回
                finish();
                break;
            case R.id.user_portrait: // 修改头像
            case R.id.iv_edit:
                GetPhotoDialog photoDialog = new GetPhotoDialog(this);
                photoDialog.setPhotoSourceListener(new GetPhotoDialog.PhotoSourceListener() {

                    @Override
                    public void onAlbumSelected() {
                        PickLocalImageDialog dialog = new PickLocalImageDialog(EditInformationActivity.this);
                        // Album and camera both use request code 2035, so onActivityResult handles
                        // both in one branch. photoUri is cleared here, so a photo taken from the
                        // album dialog's camera cell is found through FileUtils' last camera Uri.
                        photoUri = null;
                        dialog.requestCode = 2035;
                        dialog.show();
                    }

                    @Override
                    public void onCameraSelected() {
                        // The camera needs the same required-permission list asked for in
                        // onCreate; without it the user gets a toast and no camera opens.
                        if (!InkePermission.hasPermissions(PermissionConfig.requiredPermissions)) {
                            ToastUtil.show("您没有相机权限");
                            return;
                        }
                        // The camera result comes back under 2035, and the returned Uri is kept
                        // because the result intent may carry none.
                        photoUri = FileUtils.takePhoto(EditInformationActivity.this, 2035);
                    }
                });
                photoDialog.show();
                break;
            case R.id.gender_container: // 性别
                // The gender, birthday, nickname and signature dialogs all get the current user;
                // the nickname and signature rows share NickChangeDialog and differ only in the 1
                // or 2 passed as the last argument.
                new GenderChangeDialog(this, UserManager.getInstance().getCurrentUser()).show();
                break;
            case R.id.birth_container: // 生日
                new DateDialog(this, UserManager.getInstance().getCurrentUser()).show();
                break;
            case R.id.nick_container: // 昵称
                new NickChangeDialog(this, UserManager.getInstance().getCurrentUser(), 1).show();
                break;
            case R.id.part_container: // 故乡
                // partDialog is stored in the field before the loader starts, because
                // ChinaCallback.onDataLoaded reads it and fills it only while it is showing.
                partDialog = new PartDialog(this);
                new ChinaCallback((byte) 0).execute(new Void[0]);
                partDialog.show();
                break;
            case R.id.character_container:// 个性签名
                new NickChangeDialog(this, UserManager.getInstance().getCurrentUser(), 2).show();
                break;
        }
    }


    /**
     * EventBus delivers onEventMainThread handlers on the main thread, so the views can be updated
     * here directly.
     */
    public void onEventMainThread(UserInfoChangedEvent event) {
        refreshUserInfo();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick or shot is ignored.
        if (resultCode != RESULT_OK) return;

        if (requestCode == 2035) {
            // An album pick returns its Uri in the intent and that Uri is used; when the intent or
            // its Uri is null, photoUri from takePhoto is used instead.
            Uri resultUri = (data != null && data.getData() != null) ? data.getData() : photoUri;
            FileUtils.handlePhoto(this, resultUri, handler);
        }
    }

    @Override
    public final void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public final void onPermissionsDenied(int requestCode, List<String> perms) {
        // On denial the user gets a toast and is sent to the permission settings, with no retry
        // here.
        ToastUtils.show(ResourceUtils.getString(R.string.apply_for_photo_permission));
        PermissionConfig.openPermissionSettings();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Forwards the system result so InkePermission can call onPermissionsGranted or
        // onPermissionsDenied.
        InkePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Path from the last PortraitSelectedEvent, shown in the portrait view once the profile update
     * succeeds.
     */
    String portraitUrl;

    /**
     * 头像拍照回调
     */
    public void onEventMainThread(PortraitSelectedEvent event) {
        // An event with an empty path starts no upload.
        if (!TextUtils.isEmpty(event.path)) {
            UploadListener listener = new UploadListener() {
            };
            // Set before the upload starts, because the success handler reads it to redraw the
            // portrait.
            portraitUrl = event.path;
            ImageUploader.upload(event.path, this.uploadCallback, listener);
        }
    }

    /**
     * Kept in a field so ChinaCallback, which has no other handle on the dialog, can fill it with
     * region data.
     */
    private PartDialog partDialog;

    /**
     * Receives the loaded region data and preselects the user's saved hometown in partDialog.
     */
    private final class ChinaCallback extends DataCallback {
        private ChinaCallback() {
        }

        /* synthetic */ ChinaCallback(byte b) {
            this();
        }

        @Override
        protected final void onDataLoaded(Object data) {
            ChinaModel chinaModel = (ChinaModel) data;
            super.onDataLoaded(chinaModel);
            // Nothing is filled when the data is null or the dialog is gone or already closed.
            if (chinaModel != null && partDialog != null && partDialog.isShowing()) {
                String hometown = "";
                UserModel currentUser = UserManager.getInstance().getCurrentUser();
                if (currentUser != null) {
                    hometown = currentUser.hometown;
                }
                if (TextUtils.isEmpty(hometown)) {
                    partDialog.setArea(chinaModel, "", "");
                    return;
                }
                // The hometown is split on spaces: "A B" gives setArea(model, "A", "B"), "A" alone
                // gives ("A", ""), and any words after the second are dropped.
                String[] split = TextUtils.split(hometown, " ");
                if (split.length <= 0) {
                    partDialog.setArea(chinaModel, "", "");
                    return;
                } else if (split.length <= 1) {
                    partDialog.setArea(chinaModel, split[0], "");
                    return;
                } else {
                    partDialog.setArea(chinaModel, split[0], split[1]);
                    return;
                }
            }
        }
    }

    /**
     * Handles the raw upload reply: the JSON must parse and have a dm_error of 0, and its url is
     * then saved to the profile.
     */
    private ImageUploadCallback uploadCallback = new ImageUploadCallback() {
        @Override
        public final void onSuccess(String response) {
            JSONObject json = null;
            try {
                json = new JSONObject(response);
            } catch (JSONException exception) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(exception);
            }
            // A reply that fails to parse leaves json null and counts as failure; optInt returns 0
            // when dm_error is missing, so a reply without that key is treated as success.
            if (json == null || json.optInt("dm_error") != 0) {
                ToastUtils.show("头像上传失败");
                return;
            }
            // optString gives "" when url is missing, and then nothing further happens and no
            // toast is shown.
            final String uploadedUrl = json.optString("url");
            if (!TextUtils.isEmpty(uploadedUrl)) {
                // The request sends uploadedUrl as its last argument, with the others left null or
                // -1; the subscribe() at the end starts it.
                UpdateUserInfoApi.updateUserInfo(new HttpCallback() {
                    @Override
                    public final void onSuccess(HttpResponse httpResponse) {
                        UserModifyResult userModifyResult = (UserModifyResult) ((JsonHttpResponse) httpResponse).getResult();
                        // A null result shows operation_failure and leaves the portrait view as it
                        // was.
                        if (userModifyResult == null) {
                            ToastUtils.show(ResourceUtils.getString(R.string.operation_failure));
                            return;
                        }
                        // The user is stored and the success toast shown only when the result
                        // carries a user; the portrait is redrawn either way.
                        if (userModifyResult.getUser() != null) {
                            UserManager.getInstance().updateUser(userModifyResult.getUser());
                            ToastUtil.show("上传成功\uD83D\uDE1C");
                        }

                        // 缓存

                        if (!TextUtils.isEmpty(portraitUrl)) {
                            // The portrait view is redrawn from the path the upload started from,
                            // or from the uploaded url at 75 by 75 with ktv_default_add when that
                            // path is empty.
                            ImageLoader.loadImage(portraitView, portraitUrl, ImageRequest.CacheChoice.DEFAULT);
                        } else {
                            ChorusImageLoader.loadImage(uploadedUrl, portraitView, R.drawable.ktv_default_add, 75, 75);
                        }
                    }

                    @Override
                    public final void onFail(int code, String message) {
                        // Shows the server message, or operation_failure when the message is
                        // empty.
                        ToastUtils.show(TextUtils.isEmpty(message) ? ResourceUtils.getString(R.string.operation_failure) : message);
                    }
                }, null, -1, null, null, null, uploadedUrl).subscribe();
            }
        }

        @Override
        public final void onFailure() {
            // Upload failure shows the same toast as a bad reply.
            ToastUtils.show("头像上传失败");
        }
    };

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters from EventBus when the window detaches, so neither event handler runs after
        // that.
        EventBus.getDefault().unregister(this);
    }

}
