/*
 * Runs the profile-completion step shown after a phone login, where the user picks a portrait,
 * nickname, sex and birthday before going on to a live room. The view inflates its layout and
 * registers its listeners in onViewHidden, and it unregisters them in onDetachedFromWindow. Taps,
 * EventBus events and EventManager events all update the same shared fields (sex, sexSelected,
 * portraitSelected, age, birthday), and updateSubmitButton reads those fields to decide whether
 * confirm is enabled. On confirm the profile is sent through UserInfoCtrl. A successful update
 * asks LoginPresenter for a recommended live, and onLiveEntered then opens the main screen with it
 * and finishes the hosting Activity.
 */
package com.quavatro.cyvozo.business.login.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.galleza.common.ui.dialog.IkAlertDialog;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastManager;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.login.presenter.LoginPresenter;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.account.ui.EditHomePageView;
import com.quavatro.cyvozo.business.user.account.ui.upload.PortraitUploadCallback;
import com.quavatro.cyvozo.business.user.account.ui.view.ValueEvent;
import com.quavatro.cyvozo.business.user.account.ui.widget.date.DateWheelView;
import com.quavatro.cyvozo.business.user.follow.model.manager.FollowRepository;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.util.KeyboardUtils;
import com.quavatro.cyvozo.common.util.StringUtils;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.dialog.AlertDialogs;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.helper2.ErrorMessages;
import com.quavatro.cyvozo.mechanism.event.EventListener;
import com.quavatro.cyvozo.mechanism.event.EventManager;
import com.quavatro.cyvozo.mechanism.http.UploadHelper;
import com.quavatro.cyvozo.mechanism.image2.ImageLoader;
import com.quavatro.cyvozo.mechanism.image2.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.photoselector.album.PhotoInfo;
import com.quavatro.cyvozo.portrait.UserPortraitSupplementActivity;
import com.quavatro.cyvozo.user.safety.AgeVerifier;
import com.quavatro.cyvozo.user.safety.ui.BirthSelectDialog;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Must be hosted in an Activity context, because getContext() is cast to Activity when starting
 * the portrait picker, hiding the keyboard and finishing.
 */
public class PhoneInfoEditView extends CyvoZoBaseView implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, LoginResultListener {

    private LoginPresenter loginPresenter;
    private BirthSelectDialog birthSelectDialog;
    private UserModel userModel = null;
    private PortraitUploadCallback portraitUploadCallback;
    private SimpleDraweeView portraitView;
    private RadioGroup sexGroup;
    /**
     * Set to 0 or 1 by onCheckedChanged; only meaningful once sexSelected is true.
     */
    private int sex;
    /**
     * Becomes true as soon as an upload starts, not when it succeeds, and stays true afterwards.
     */
    private boolean portraitSelected = false;
    private boolean sexSelected = false;
    private Button confirmButton;
    private EditText nickEdit;
    private TextView birthText;

    private RadioButton maleButton;
    private RadioButton femaleButton;

    /**
     * Stays empty until the date wheel reports a date; an empty value makes submit and the birth
     * dialog fall back to the default birth date.
     */
    private String birthday = "";
    /**
     * Starts at 18 and only changes through DateChangedEvent, so a user who never opens the picker
     * is age-checked as 18.
     */
    private int age = 18;

    /**
     * Result of the profile update. Success moves on to loading a recommended live; failure shows
     * a message and re-enables confirm.
     */
    private HttpCallback<ModelHttpResponse<BaseModel>> updateUserInfoCallback = new HttpCallback<ModelHttpResponse<BaseModel>>() {
        @Override
        public void onSuccess(ModelHttpResponse<BaseModel> response) {
            handleSuccess(response);
        }

        public void handleSuccess(ModelHttpResponse<BaseModel> response) {
            PhoneInfoEditView.this.getFirstGotoRoomInfo();
        }

        @Override // com.quavatro.cyvozo.network.http.HttpCallback
        public void onFail(int code, String content) {
            // Three server codes get fixed alert texts (nickname taken, nickname format, input too
            // long); 2005 gets the birthday dialog; every other code gets a toast.
            if (code == 1401) {
                AlertDialogs.showAlert(PhoneInfoEditView.this.getContext(), ContextUtils.getString(R.string.userhome_nickname_exists));
            } else if (code == 403) {
                AlertDialogs.showAlert(PhoneInfoEditView.this.getContext(), ContextUtils.getString(R.string.userhome_nickname_format_error));
            } else if (code == 982) {
                AlertDialogs.showAlert(PhoneInfoEditView.this.getContext(), ContextUtils.getString(R.string.userhome_input_maxcount_tip3));
            } else {
                // Fallback chain: the server text, then ErrorMessages for the code, then a generic
                // failure string. For example, code 500 with empty content shows the mapped text
                // if one exists, otherwise operation_failure.
                String msg = content;
                if (code == 2005) {
                    PhoneInfoEditView.this.showBirthNotEnoughDialog();

                } else {
                    if (TextUtils.isEmpty(msg)) {
                        msg = ErrorMessages.getErrorMessage(code);
                        if (StringUtils.isEmpty(msg)) {
                            msg = ContextUtils.getString(R.string.operation_failure);
                        }
                    }
                    ToastUtils.show(msg);
                }
            }
            // Re-enabled after every failure, including 2005. On success it stays disabled while
            // the recommended live is loaded.
            PhoneInfoEditView.this.confirmButton.setEnabled(true);
        }
    };

    /**
     * Fired for event 50103; reloads the portrait from the current user held by UserManager.
     */
    private EventListener userInfoListener = new EventListener() {
        @Override
        public void onEvent(int type, int id, int code, Object obj) {
            AppLogger.debug("updateUserInfoComplete:getUser():" + UserManager.getInstance().getUser());
            PhoneInfoEditView.this.setData(UserManager.getInstance().getUser());
        }
    };
    private EventListener portraitPathListener = new EventListener() {
        @Override
        public void onEvent(int type, int id, int code, Object obj) {
            // Event 2070 carries the picked file path as its payload, so the cast assumes a
            // String.
            String path = (String) obj;
            PhoneInfoEditView.this.uploadPortrait(path);
        }
    };
    private EventListener portraitUpdateListener = new EventListener() {
        @Override
        public void onEvent(int type, int id, int code, Object result) {
            // An id of 0 means the portrait update succeeded, so the new portrait URL is read back
            // from UserManager.
            if (id == 0) {
                PhoneInfoEditView.this.setPortrait(UserManager.getInstance().getUser().getPortrait());
            } else {
                ToastUtils.show(ContextUtils.getString(R.string.userhome_update_portrait_fail));
            }
        }
    };

    public PhoneInfoEditView(Context context) {
        super(context);
    }

    public PhoneInfoEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewHidden() {
        super.onViewHidden();
        // Layout inflation, view lookup and listener registration all happen here, so every field
        // below is null until this runs.
        setContentView(R.layout.phone_info_edit);
        portraitView = (SimpleDraweeView) findViewById(R.id.phone_edit_photo);
        portraitView.setOnClickListener(this);
        nickEdit = (EditText) findViewById(R.id.phone_login_edit_nick);
        sexGroup = (RadioGroup) findViewById(R.id.phone_login_sex);
        sexGroup.setOnCheckedChangeListener(this);
        confirmButton = (Button) findViewById(R.id.phone_login_edit_confirm);
        confirmButton.setOnClickListener(this);
        maleButton = (RadioButton) findViewById(R.id.rb_login_sex_male);
        femaleButton = (RadioButton) findViewById(R.id.rb_login_sex_female);
        portraitUploadCallback = new PortraitUploadCallback(getContext(), false);
        loginPresenter = new LoginPresenter(this);
        registerListeners();
        // The cursor stays hidden until the first touch-down on the field.
        this.nickEdit.setCursorVisible(false);
        this.nickEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the EditText still take focus and open the keyboard.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    PhoneInfoEditView.this.nickEdit.setCursorVisible(true);
                    return false;
                }
                return false;
            }
        });
        this.nickEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit re-evaluates the submit state, so clearing the nickname disables
                // confirm again.
                PhoneInfoEditView.this.updateSubmitButton();
            }
        });
        this.birthText = (TextView) findViewById(R.id.phone_login_edit_birth);
        this.birthText.setHint(AgeVerifier.getInstance().getDefaultBirthDate());
        this.birthText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.phone_edit_photo) {
            // The boolean passed is true only when a sex has been chosen and it is 1. The callback
            // receives the picker's result code and Intent.
            UserPortraitSupplementActivity.Companion.start((Activity) getContext(), this.sexSelected && this.sex == 1, new Function2<Integer, Intent, Unit>() {
                @Override
                public Unit invoke(Integer integer, Intent intent) {
                    return handleCropResult(integer, intent);
                }
                public Unit handleCropResult(Integer integer, Intent intent) {
                    if (integer == Activity.RESULT_OK && intent != null) {
                        // The picker returns an ArrayList of PhotoInfo under the "result" extra;
                        // only the first entry's path is uploaded.
                        ArrayList<PhotoInfo> selected = (ArrayList<PhotoInfo>) intent.getSerializableExtra("result");
                        if (selected != null && !selected.isEmpty()) {
                            AppLogger.info("裁剪后图片 " + selected.get(0).path);
                            PhoneInfoEditView.this.uploadPortrait(selected.get(0).path);
                        }
                    }
                    return Unit.INSTANCE;
                }
            });
        } else if (id == R.id.phone_login_edit_confirm) {
            submitUserInfo();
        } else if (id == R.id.phone_login_edit_birth) {
            showBirthDialog();
        }
    }

    private void submitUserInfo() {
        // Disabled up front so repeated taps can't send a second update; each validation branch
        // below turns it back on before returning.
        this.confirmButton.setEnabled(false);
        if (Network.getNetworkMode() != Network.NetworkMode.NET_WORK_OK) {
            this.confirmButton.setEnabled(true);
            ToastUtils.show(getContext().getResources().getString(R.string.network_no_avaliable_check));
            return;
        }
        String strNick = this.nickEdit.getText().toString().trim();
        if (TextUtils.isEmpty(strNick)) {
            this.confirmButton.setEnabled(true);
            ToastUtils.show("昵称不能为空");
        } else if (!this.sexSelected) {
            this.confirmButton.setEnabled(true);
            ToastUtils.show("必须选择性别");
        } else if (AgeVerifier.getInstance().isMinor(this.age)) {
            this.confirmButton.setEnabled(true);
            showBirthNotEnoughDialog();
        } else {
            if (TextUtils.isEmpty(this.birthday)) {
                // Lets the user submit without touching the date picker; the default date shown as
                // the hint is sent instead.
                this.birthday = AgeVerifier.getInstance().getDefaultBirthDate();
            }
            // Arguments are positional: nickname, sex and birthday are filled, and the other slots
            // get null or -1. The outcome arrives in updateUserInfoCallback.
            UserInfoCtrl.getImpl().updateUserInfo(this.updateUserInfoCallback, strNick, this.sex, null, -1, null, null, null, this.birthday).subscribe();

        }
    }

    private void showBirthNotEnoughDialog() {
        new IkAlertDialog.Builder(getContext()).setTitle3("提示").setMessage(R.string.phone_login_setting_birth_not_enough).setPositiveButton("确认", null).show();
    }

    private void showBirthDialog() {
        // Created lazily on first use and reused afterwards; a second tap while it is open does
        // nothing.
        if (this.birthSelectDialog == null) {
            this.birthSelectDialog = new BirthSelectDialog(getContext());
        }
        if (this.birthSelectDialog.isShowing()) {
            return;
        }
        // The flag is cleared while showForBirth runs and set once it returns. After that it stays
        // true, so later date events update the fields until the next opening.
        this.birthDialogReady = false;
        String birth = TextUtils.isEmpty(this.birthday) ? AgeVerifier.getInstance().getDefaultBirthDate() : this.birthday;
        this.birthSelectDialog.showForBirth(birth);
        this.birthDialogReady = true;
    }

    // Date events sent while the dialog is being opened are ignored
    private boolean birthDialogReady = false;

    /**
     * EventBus delivers DateChangedEvent here on the main thread because registerListeners
     * registers this view. The birthText check drops events that arrive before the layout exists.
     */
    public void onEventMainThread(DateWheelView.DateChangedEvent event) {
        if (event != null && this.birthText != null) {
            if (!this.birthDialogReady) {
                return;
            }
            this.age = event.getAge();
            this.birthday = event.getBirth();
            this.birthText.setText(this.birthday);
        }
    }

    private void registerListeners() {
        // The three EventManager ids must match those in unregisterListeners exactly; otherwise a
        // detached view keeps receiving callbacks.
        EventBus.getDefault().register(this);
        EventManager.getInstance().register(50103, this.userInfoListener);
        EventManager.getInstance().register(2070, this.portraitPathListener);
        EventManager.getInstance().register(1011, this.portraitUpdateListener);
    }

    private void unregisterListeners() {
        EventBus.getDefault().unregister(this);
        EventManager.getInstance().unregister(50103, this.userInfoListener);
        EventManager.getInstance().unregister(2070, this.portraitPathListener);
        EventManager.getInstance().unregister(1011, this.portraitUpdateListener);
    }

    private void setData(UserModel user) {
        if (user == null) {
            return;
        }
        this.userModel = user;
        setPortrait(user.getPortrait());
    }

    private void uploadPortrait(String path) {
        // While EditHomePageView reports an upload in progress, the new path is ignored and
        // portraitSelected is left unchanged.
        if (!EditHomePageView.isUploading) {
            // The path is handed to the callback before the upload starts so the callback knows
            // which local file it belongs to.
            this.portraitUploadCallback.setFilePath(path);
            UploadHelper.uploadFile(path, this.portraitUploadCallback);

            portraitSelected = true;
            updateSubmitButton();
        }
    }

    public void onEventMainThread(ValueEvent event) {
        // Shows the value immediately and records it in the tag, which setPortrait later reads as
        // the currently displayed URL.
        ImageLoader.loadForced(this.portraitView, event.getValue(), ImageRequest.CacheChoice.DEFAULT);
        this.portraitView.setTag(event.getValue());
    }

    private void setPortrait(String url) {
        if (TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse("res://com.quavatro.cyvozo/2131232309");
            this.portraitView.setImageURI(uri);
            this.portraitView.setTag(null);
            return;
        }
        String oldUrl = (String) this.portraitView.getTag();
        if (oldUrl == null) {
            oldUrl = "";
        }
        // Requests a 200x200 rendition of the portrait URL.
        String newUrl = ImageUrlBuilder.getSizedUrl(url, 200, 200);
        // A local file is still shown; only warm the cache with the remote image
        if (oldUrl.startsWith("file://")) {
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            // If the sized image is already in memory nothing is fetched; either way the local
            // image stays on screen.
            if (!imagePipeline.isInBitmapMemoryCache(Uri.parse(newUrl))) {
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(newUrl)).setCacheChoice(ImageRequest.CacheChoice.DEFAULT).build();
                imagePipeline.prefetchToBitmapCache(imageRequest, null);
                return;
            }
            return;
        }
        // Reached when the tag is null, empty or a non-file URL; the view then switches to the
        // sized remote image.
        ImageLoader.load(this.portraitView, newUrl, ImageRequest.CacheChoice.DEFAULT);
    }

    private void enterRoom(LiveModel liveInfo) {
        // Drops a second call that arrives too soon after the previous one on this view, so one
        // live can't be opened twice.
        if (ClickUtils.isFastClick(this)) {
            return;
        }
        FollowRepository.getInstance().refresh();
        // Event 1001 with zeroed arguments is posted before navigation so that listeners run
        // before the Activity is finished.
        EventManager.getInstance().post(1001, 0, 0, null);
        DMGT.openMainWithLiveInfo(getContext(), liveInfo);
        ((Activity) getContext()).finish();
    }

    private boolean sexTipShown = false;

    @Override
    public void onCheckedChanged(RadioGroup group, int i) {
        // The notice is shown once per view instance, on the first change of the sex group.
        if (!this.sexTipShown) {
            ToastManager.getInstance(getContext()).show("完成注册后性别不可修改");
            this.sexTipShown = true;
        }
        // The female id maps to sex 0 and the male id to sex 1; any other id leaves sex and
        // sexSelected unchanged.
        switch (i) {
            case R.id.phone_login_sex_female:
                this.sexSelected = true;
                this.sex = 0;
                this.maleButton.setChecked(true);
                break;
            case R.id.phone_login_sex_male:
                this.sexSelected = true;
                this.sex = 1;
                this.femaleButton.setChecked(true);
                break;
        }

        updateSubmitButton();

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Runs for every touch that passes through this group, before its children see it.
            // Failures such as a non-Activity context are only printed, and the touch is still
            // dispatched normally.
            KeyboardUtils.hideKeyboard((Activity) this.getContext(), this.getWindowToken());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterListeners();
        // Copied into a local so the null and isShowing checks and the dismiss act on the same
        // reference.
        BirthSelectDialog birthSelectDialog = this.birthSelectDialog;
        if (birthSelectDialog != null && birthSelectDialog.isShowing()) {
            // Closes the dialog so it doesn't stay open after this view leaves the window.
            this.birthSelectDialog.dismiss();
        }
    }

    private void getFirstGotoRoomInfo() {
        // The result comes back asynchronously through onLiveEntered, which calls enterRoom.
        this.loginPresenter.loadRecommendLive();
    }

    /**
     * Only onLiveEntered does work in this view; the login, register and failure callbacks have
     * empty bodies here.
     */
    @Override
    public void onLoginSuccess(LoginResultModel model) {

    }

    @Override
    public void onRegisterSuccess(LoginResultModel model) {

    }

    @Override
    public void onLoginFail(int errorCode, String errorMsg) {

    }

    @Override
    public void onLiveEntered(LiveModel model) {
        enterRoom(model);

    }

    private void updateSubmitButton() {
        if (confirmButton != null) {
            // Confirm needs all three: an upload started, a sex chosen and a non-blank nickname.
            // The null guard covers calls made before onViewHidden sets up the views, and nickEdit
            // is assumed to be set whenever confirmButton is.
            confirmButton.setEnabled(portraitSelected && sexSelected && !TextUtils.isEmpty(nickEdit.getText().toString().trim()));
        }
    }

}
