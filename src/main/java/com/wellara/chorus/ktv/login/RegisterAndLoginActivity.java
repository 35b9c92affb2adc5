/*
 * Runs a sign-in screen that offers three routes: phone number with an SMS code, WeChat, and QQ.
 * Watchers on the phone and code fields decide when the send-code and submit buttons are enabled.
 * A successful send-code call stores a request id, and the phone login request later carries it
 * back. Both phone requests send the number with its country code, RSA-encrypted with a public key
 * from assets, plus a hash of the number (and, for login, the code). WeChat results arrive as
 * EventBus events and QQ results through the Tencent listener. The phone and QQ success paths end
 * in onLoginSucceeded, which saves the user and opens either the gender screen or the main page.
 */
package com.wellara.chorus.ktv.login;

import com.wellara.chorus.http.ApiRequest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.wellara.chorus.R;
import com.wellara.chorus.core.AppServices;
import com.quavatro.cyvozo.mechanism.event.BundleEntry;
import com.wellara.chorus.ktv.hall.HallEvent;
import com.wellara.chorus.ktv.login.callback.JsonRequestCallback;
import com.wellara.chorus.ktv.login.date.DateRangeFormatter;
import com.wellara.chorus.ktv.login.dialog.ChooseCountryDialog;
import com.wellara.chorus.ktv.login.http.AccountCtrl;
import com.wellara.chorus.ktv.login.http.PhoneLoginCtrl;
import com.wellara.chorus.ktv.login.listener.LoginResultListener;
import com.wellara.chorus.ktv.login.listener.OnCountryChosenListener;
import com.wellara.chorus.ktv.login.model.CountryItem;
import com.wellara.chorus.ktv.login.model.LoginCallbackAdapter;
import com.wellara.chorus.ktv.login.model.LoginDataManager;
import com.wellara.chorus.ktv.login.model.LoginResponse;
import com.wellara.chorus.ktv.login.model.PhoneVoiceCodeModel;
import com.wellara.chorus.ktv.login.model.ThirdPartyLoginRequest;
import com.wellara.chorus.ktv.login.weixin.WXAccount;
import com.wellara.chorus.ktv.login.weixin.request.WxTokenRequest;
import com.wellara.chorus.ktv.presenter.LoginPresenter;
import com.wellara.chorus.ktv.presenter.LoginPresenterCallback;
import com.wellara.chorus.ktv.view.base.BaseNotFixBatteryActivity;
import com.wellara.chorus.ktv.view.view.InkeEditText;
import com.wellara.chorus.ktv.view.view.LoginDialogCountDownTextView;
import com.wellara.chorus.login.LoginResultModel;
import com.wellara.chorus.navigation.ActivityNavigator;
import com.wellara.chorus.navigation.LoginNavigator;
import com.wellara.chorus.network.Network;
import com.wellara.chorus.track.TrackManager;
import com.wellara.chorus.track.codegen2.TrackLoginPage;
import com.wellara.chorus.user.UserManager;
import com.wellara.chorus.user.UserModel;
import com.wellara.chorus.utils.HashUtils;
import com.wellara.chorus.utils.ToastUtil;
import com.wellara.chorus.utils.ToastUtils;
import com.wellara.chorus.track.AutoTrack;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.wellara.chorus.utils.DeviceUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.crypto.RsaUtils;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;
import java.nio.charset.Charset;
import java.security.PublicKey;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The activity is itself the TextWatcher for the phone field, while the code field uses the
 * separate verifyCodeWatcher; clicks on every button land in the single onClick switch.
 */
public class RegisterAndLoginActivity extends BaseNotFixBatteryActivity implements TextWatcher, View.OnClickListener, OnCountryChosenListener, LoginResultListener {
    public String fromSource = "FROM_LOGIN_DIALOG";

    InkeEditText phoneInput;
    private TextView countryCodeView;
    private LoginDialogCountDownTextView countDownView;
    private InkeEditText verifyCodeInput;
    private View submitButton;
    /**
     * Country code digits without the plus sign; refreshed from the on-screen label whenever the
     * phone text changes or a code is requested.
     */
    private String countryCode;

    /**
     * Passed to SetGenderActivity as the "session_id" extra when the profile is incomplete.
     */
    private String sessionId;

    private Context context;
    private LoginPresenter loginPresenter;

    private ImageView weixinButton;
    private ImageView qqButton;
    private TextView agreementView;
    private TextView policyView;

    private int maxPhoneLength = 8;

    private Tencent tencent;
    /**
     * Empty until a send-code request succeeds; the login request sends it back as request_id, and
     * it is cleared again when sending fails.
     */
    private String requestId = "";
    /**
     * Cleared in onDestroy so that no queued callbacks run after the activity is gone.
     */
    Handler handler2 = new Handler();
    private int countDownSeconds = 60;
    private int loginType = 0;
    private boolean qqLoginPending = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Both action buttons start disabled: submit waits for text in the code field, and the
        // countdown waits for a phone number that passes afterTextChanged.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_login);
        submitButton = findViewById(R.id.btn_go);
        submitButton.setOnClickListener(this);
        submitButton.setEnabled(false);//给个默认不可点
        countryCodeView = (TextView) findViewById(R.id.tv_phone_login_country_code);
        countryCodeView.setOnClickListener(this);
        phoneInput = (InkeEditText) findViewById(R.id.edit_phone_login_phonenum);
        phoneInput.setTextColor(0xff333333);

        SpannableString phoneHintText = new SpannableString(getResources().getString(R.string.phone_login_num));//设置输入框提示信息文字大小
        // The second argument makes 17 a dip size; the same span object is reused for the code
        // field's hint below.
        AbsoluteSizeSpan hintSizeSpan = new AbsoluteSizeSpan(17, true);
        phoneHintText.setSpan(hintSizeSpan, 0, phoneHintText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannedString hint = new SpannedString(phoneHintText);

        phoneInput.setHint(hint);

        countDownView = (LoginDialogCountDownTextView) findViewById(R.id.check_bind_count_down);
        countDownView.setBackgroundResource(R.drawable.bg_login_window_count_down);
        countDownView.setEnabled(false);
        countDownView.setOnClickListener(this);
        // The countdown runs for 60 seconds and is reset early by sendCodeCallback when sending
        // fails.
        countDownView.setTime(60);
        phoneInput.addTextChangedListener(this);

        verifyCodeInput = (InkeEditText) findViewById(R.id.edit_phone_login_verifycode);
        verifyCodeInput.setTextColor(0xff333333);
        SpannableString verifyCodeHintText = new SpannableString(getResources().getString(R.string.input_verifycode));//设置输入框提示信息文字大小
        verifyCodeHintText.setSpan(hintSizeSpan, 0, verifyCodeHintText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        hint = new SpannedString(verifyCodeHintText);
        verifyCodeInput.setHint(hint);
        verifyCodeInput.addTextChangedListener(verifyCodeWatcher);

        weixinButton = (ImageView) findViewById(R.id.btn_weixin_first);
        weixinButton.setOnClickListener(this);
        qqButton = (ImageView) findViewById(R.id.btn_qq_first);
        qqButton.setOnClickListener(this);
        agreementView = (TextView) findViewById(R.id.tv_agreement);
        agreementView.setOnClickListener(this);
        policyView = (TextView) findViewById(R.id.tv_policy);
        policyView.setOnClickListener(this);
        SpannableString agreementText = new SpannableString("");
        agreementText.setSpan(new UnderlineSpan(), 0, agreementText.length(), 0);

        agreementView.setText(agreementText);

        SpannableString policyText = new SpannableString("");
        policyText.setSpan(new UnderlineSpan(), 0, policyText.length(), 0);
        policyView.setText(policyText);

        // The default area code from resources has its plus sign stripped here; setCountryCode
        // adds it back for display and then applies the length rules.
        setCountryCode(ResourceUtils.getString(R.string.login_default_areacode).replace("+", ""));//设置默认国家码

        int currentLanguageType = getResources().getInteger(R.integer.current_language);
        AssetManager assetManager = getAssets();
        try {
            String fileName;
            switch (currentLanguageType) {
                case 1:
                    fileName = "";
                    break;
                case 2:
                    fileName = "";
                    break;
                default:
                    fileName = "";
                    break;
            }
            // If opening the asset fails, the exception is printed and onCreate carries on.
            assetManager.open(fileName);
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        this.loginPresenter = new LoginPresenter(this);
        applyPhoneRules(getCountryCode());//限制手机号输入位数
        // This Tencent instance is shared by the QQ button and QqLoginListener, which stores the
        // returned token and open id on it.
        tencent = Tencent.createInstance("", this);
        // Registration lets the two onEventMainThread methods receive the WeChat code and hall
        // events; it is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        TrackLoginPage trackLoginPage = new TrackLoginPage();
        AutoTrack.getInstance().trackPage(trackLoginPage, "login_page", "basic");
        context = this;
    }

    @Override
    public void onClick(View v) {
        // A quick repeat tap on the same view is dropped before any branch runs.
        if (ClickUtils.isFastClick(v)) {
            return;
        }
        switch (v.getId()) {

            case R.id.tv_agreement:
                LoginNavigator.openWebPage(this, "", "http://h5.company.example/about/index.html#/agree");
                break;
            case R.id.tv_policy:
                LoginNavigator.openWebPage(this, "", "http://h5.company.example/about/index.html#/privacy");
                break;
            case R.id.btn_weixin_first:
                hideSoftKeyboard();
                // Any stored login state is cleared before WeChat authorization starts, so a stale
                // session cannot mix with the new one.
                UserManager.getInstance().clearLoginState();
                // If WeChat is not installed, a toast is shown and the method returns without
                // sending any request.
                if (!WXAccount.getInstance(RegisterAndLoginActivity.this).wxApi.isWXAppInstalled()) {
                    ToastUtils.show("请先下载微信");
                    return;
                }
                WXAccount wxAccount = WXAccount.getInstance(RegisterAndLoginActivity.this);
                wxAccount.wxApi.registerApp("");
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                // sendReq only hands the request to WeChat; the authorization result comes back
                // later as a BundleEntry event.
                if (!wxAccount.wxApi.sendReq(req)) {
                    ToastUtils.show(ResourceUtils.getString(R.string.login_goto_checkwx));
                }
                break;
            case R.id.btn_qq_first:
                qqLoginPending = true;
                UserManager.getInstance().clearLoginState();
                hideSoftKeyboard();
                // The QQ SDK reports back through onActivityResult, which forwards the data to
                // qqLoginListener.
                tencent.login(RegisterAndLoginActivity.this, "all", qqLoginListener);
                break;
            case R.id.tv_phone_login_country_code:
                hideSoftKeyboard();
                // context is assigned to this activity at the end of onCreate, so the cast holds.
                ChooseCountryDialog chooseCountryDialog = new ChooseCountryDialog((Activity) context);
                chooseCountryDialog.setOnCountryChosenListener(this);
                chooseCountryDialog.setOnDismissListener(new CountryDialogDismissListener(this));
                chooseCountryDialog.show();
                break;
            case R.id.btn_go:
                // Checks run in order: network, then phone, then code. The first failure shows a
                // toast and returns, leaving the submit button enabled.
                if (Network.getNetworkMode() != Network.NetworkMode.NET_WORK_OK) {
                    ToastUtils.show(context.getResources().getString(R.string.network_no_avaliable_check));
                    return;
                } else if (TextUtils.isEmpty(phoneInput.getText())) {
                    ToastUtils.show(ResourceUtils.getString(R.string.login_phone_name_null));
                    return;
                } else if (TextUtils.isEmpty(getVerifyCode())) {
                    ToastUtils.show(ResourceUtils.getString(R.string.login_input_code_tip));
                    return;
                }
                // Example: code 86, phone "123 4567 8901", code 1234 gives "8612345678901#1234",
                // because the spaces inserted by afterTextChanged are removed first.
                String secretContent = getCountryCode() + phoneInput.getText().toString().replace(" ", "") + "#" + getVerifyCode();
                // Returns an empty string if loading the key or encrypting fails, and the request
                // is still sent.
                String phone = getEncryptedPhone();
                // getBytes() with no argument uses the platform default charset, unlike the
                // send-code hash, which names UTF-8.
                String secret = HashUtils.hash(secretContent.getBytes());
                String code = getVerifyCode();
                PhoneLoginCtrl.UserPhoneLoginRequest loginRequest = new PhoneLoginCtrl.UserPhoneLoginRequest();
                loginRequest.phone = phone;
                loginRequest.code = code;
                loginRequest.secret = secret;
                // Carries the id from the last successful send-code call, or empty if none
                // succeeded.
                loginRequest.request_id = requestId;
                loginRequest.dev_name = "ximi";
                loginRequest.visitor_uid = 2000000038;
                TimeUnit.DAYS.toMillis(30L);
                // subscribe() starts the request; the outcome is handled by loginCallback.
                ApiRequest.request(loginRequest, new ModelHttpResponse<>(LoginResultModel.class), loginCallback).subscribe();
                // Disabled to block repeat submits; loginCallback.onFail or a change in the code
                // field can enable it again.
                submitButton.setEnabled(false);//防掉多次点
                break;

            case R.id.check_bind_count_down:
                // Disabled at once so a second tap cannot send another code; it is re-enabled only
                // when the network check fails.
                countDownView.setEnabled(false);
                verifyCodeInput.setFocusable(true);
                verifyCodeInput.setFocusableInTouchMode(true);
                verifyCodeInput.requestFocus();
                if (Network.getNetworkMode() != Network.NetworkMode.NET_WORK_OK) {
                    countDownView.setEnabled(true);
                    ToastUtil.show(context.getResources().getString(R.string.network_no_avaliable_check));
                    return;
                }

                String codePhone = getEncryptedPhone();
                countryCode = getCountryCode();
                String region = "".equals(countryCode) ? "" : "other";
                // Same content as the login hash but without the "#" and code part, and hashed as
                // UTF-8.
                String codeSecretContent = getCountryCode() + phoneInput.getText().toString().replace(" ", "");
                String codeSecret = HashUtils.hash(codeSecretContent.getBytes(Charset.forName("UTF-8")));
                PhoneLoginCtrl.UserPhoneCodeRequest codeRequest = new PhoneLoginCtrl.UserPhoneCodeRequest();
                codeRequest.phone = codePhone;
                codeRequest.region = region;
                codeRequest.secret = codeSecret;
                codeRequest.source = "login";
                // sendCodeCallback stores the returned request id or resets the countdown on
                // failure.
                ApiRequest.request(codeRequest, new ModelHttpResponse<>(PhoneVoiceCodeModel.class), sendCodeCallback).subscribe();//获取验证码
                break;
        }

    }

    /**
     * An event with key "get_weixin_code" and extras starts a third-party login through
     * LoginDataManager. Any other key with extras starts a WxTokenRequest with the WXAccount as
     * its JSON listener. A null event or null extras does nothing.
     */
    public void onEventMainThread(BundleEntry event) {
        if (event == null) {
            return;
        }
        if (event.key.equals("get_weixin_code") && event.extras != null) {
            String code = event.extras.getString("_wxapi_sendauth_resp_token");
            LoginPresenter presenter = this.loginPresenter;
            String secret = AccountCtrl.buildSecret("", "");
            ThirdPartyLoginRequest request = new ThirdPartyLoginRequest("weixin", code, secret);
            LoginPresenterCallback callback = new LoginPresenterCallback(presenter);
            LoginDataManager.getInstance();
            // Results are delivered on the main thread because the presenter callback may touch
            // the UI.
            Observable observable = LoginDataManager.loginWithThirdParty(request).observeOn(AndroidSchedulers.mainThread());
            observable.subscribe(new LoginCallbackAdapter(callback));
        } else if (event.extras != null) {
            final WXAccount account = WXAccount.getInstance(RegisterAndLoginActivity.this);
            String sUrl = "" + event.extras.getString("_wxapi_sendauth_resp_token") + "&grant_type=authorization_code";
            WxTokenRequest tokenRequest = new WxTokenRequest();
            tokenRequest.setOnRequestJsonListener(account);
            try {
                // The token request runs on the IO executor when the device supports executors,
                // and on the default path otherwise. Any exception is only printed.
                if (DeviceUtils.supportsExecutor) {
                    tokenRequest.executeOn(RxExecutors.Io, new String[]{sUrl});
                } else {
                    tokenRequest.execute(new String[]{sUrl});
                }
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }
    }

    @Override
    public final void onLoginSucceeded(LoginResultModel loginResultModel) {
        // The login result is stored first, then a UserModel is built from its uid, nick, gender
        // and portrait, saved, and shared parameters and tracking are refreshed.
        UserManager.getInstance().setLoginResult(loginResultModel);

        UserModel userModel = new UserModel();
        userModel.id = loginResultModel.uid;
        userModel.nick = loginResultModel.nick;
        userModel.gender = loginResultModel.gender;
        userModel.portrait = loginResultModel.portrait;

        UserManager.getInstance().setUser(userModel);
        UserManager.getInstance().saveUser();
        AppServices.AtomParamsManager.getInstance().refresh();
        TrackManager.onUserLogin();
        // With an incomplete profile the gender screen opens and this activity stays open. With a
        // complete profile the main page opens and this activity finishes.
        if (!UserManager.getInstance().isProfileComplete()) {
            setGender(this.sessionId);
        } else {
            LoginNavigator.openMainPage(this);
            this.finish();
        }
    }

    /**
     * Opens SetGenderActivity with gender 0 and the current session id as extras.
     */
    private void setGender(String sessionId) {
        Intent intent = new Intent(this, SetGenderActivity.class);
        intent.putExtra("gender", 0);
        intent.putExtra("session_id", sessionId);
        ActivityNavigator.start(this, intent);
    }

    @Override
    public final void onLoginFailed(int error, String message) {
        // QqLoginListener calls this with (-1, null), so both its failure cases show the generic
        // login_fail text.
        boolean useDefaultMessage = TextUtils.isEmpty(message) || error == -1;
        ToastUtils.show(useDefaultMessage ? ResourceUtils.getString(R.string.login_fail) : message);
    }

    private void applyPhoneRules(String code) {
        // For "86" the field allows two extra characters for the spaces that afterTextChanged
        // inserts, so 11 digits become 13 characters.
        if ("86".equals(code)) {
            phoneInput.setMaxLength(com.wellara.chorus.utils.PhoneNumberUtils.getMaxLength(code) + 2);
        } else {
            phoneInput.setMaxLength(com.wellara.chorus.utils.PhoneNumberUtils.getMaxLength(code));
        }
        int phoneMaxLength = 8;
        if ("+86".equals(code)) {
            phoneMaxLength = 11;
        } else if ("+81".equals(code)) {
            phoneMaxLength = 10;
        } else if ("+1".equals(code)) {
            phoneMaxLength = 10;
        } else if ("+61".equals(code)) {
            phoneMaxLength = 9;
        } else if ("+852".equals(code)) {
            phoneMaxLength = 8;
        } else if ("+886".equals(code)) {
            phoneMaxLength = 10;
        }
        this.maxPhoneLength = phoneMaxLength;
    }

    /**
     * Example: a label of " +86 " gives "86"; an empty label stays empty.
     */
    private String getCountryCode() {
        String codeText = countryCodeView.getText().toString().trim();
        if (!TextUtils.isEmpty(codeText)) {
            codeText = codeText.replace("+", "");
        }
        return codeText;
    }

    /**
     * The spaces are removed and the country code is put in front. The result is RSA-encrypted
     * with a key read from assets on each call, then Base64-encoded with NO_WRAP so it fits on a
     * single line.
     */
    private String getEncryptedPhone() {
        String phoneText = phoneInput.getText().toString().replace(" ", "");
        phoneText = getCountryCode() + phoneText;
        String encryptedText;
        try {
            PublicKey publicKey = RsaUtils.loadPublicKey(context.getResources().getAssets().open("rsa_public_key.pem"));
            encryptedText = android.util.Base64.encodeToString(RsaUtils.encrypt(phoneText.getBytes(Charset.forName("UTF-8")), publicKey), android.util.Base64.NO_WRAP);
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
            encryptedText = "";
        }
        return encryptedText;
    }

    private String getVerifyCode() {
        return verifyCodeInput.getText().toString().trim();
    }

    @SuppressLint("")
    private void setCountryCode(String code) {
        countryCodeView.setText("+" + code);
        applyPhoneRules(getCountryCode());
    }

    @Override
    public void afterTextChanged(Editable s) {
        int phoneNumLen = s.toString().length();
        int verifyCodeLen = verifyCodeInput.getText().toString().length();
        countryCode = getCountryCode();
        // Chinese numbers are grouped 3-4-4 by inserting spaces at indexes 3 and 8. Typing "1234"
        // becomes "123 4". setText calls this watcher again, and on that pass the space already at
        // index 3 stops a second insert.
        if ("86".equals(countryCode)) {//国内手机号不足11位禁点
            StringBuffer formattedPhone = new StringBuffer(s);
            if (s.length() >= 4 && s.toString().toCharArray()[3] != ' ') {
                formattedPhone.insert(3, ' ');
                setPhoneText(formattedPhone);
            }
            if (s.length() >= 9 && s.toString().toCharArray()[8] != ' ') {
                formattedPhone.insert(8, ' ');
                setPhoneText(formattedPhone);
            }
            // Length 13 means 11 digits plus the two spaces, the only length that enables sending
            // a code for this country; for other countries, any text enables it.
            if (phoneNumLen == 13) {
                countDownView.setEnabled(true);
            } else {
                countDownView.setEnabled(false);
            }
        } else {
            if (phoneNumLen > 0) {
                countDownView.setEnabled(true);
            } else {
                countDownView.setEnabled(false);
            }
        }

        try {
            // The font shrinks from 20sp to 17sp while the text is wider than the field's measured
            // width. Any exception is only printed.
            float textWidth = phoneInput.getPaint().measureText(phoneInput.getText().toString());
            //输入内容超出输入框宽度时缩小字体
            if (phoneInput.getMeasuredWidth() < textWidth) {
                phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
            } else {
                phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * The cursor is moved to the end so typing continues after the inserted space.
     */
    private void setPhoneText(StringBuffer temp) {
        phoneInput.setText(temp.toString());
        phoneInput.setSelection(phoneInput.getText().length());
    }

    /**
     * A hall event closes this screen.
     */
    public void onEventMainThread(HallEvent event) {
        finish();
    }


    /**
     * Used by the QQ path through doOnNext. A null result is ignored. Error code 0 with non-null
     * data counts as success; anything else is passed to onLoginFailed with the server's code and
     * message.
     */
    private Action1<LoginResponse<LoginResultModel>> loginResultCallback = new Action1<LoginResponse<LoginResultModel>>() {
        @Override
        public void call(LoginResponse<LoginResultModel> result) {
            if (result != null) {
                LoginResultModel info = result.getData();
                if (result.getErrorCode() == 0 && info != null) {
                    onLoginSucceeded(info);
                    return;
                }
                onLoginFailed(result.getErrorCode(), result.errorMessage);
            }
        }
    };


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onDestroy() {
        handler2.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);

        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the QQ SDK result would never reach qqLoginListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
    }

    /**
     * Static and holding only a SoftReference, so a pending SDK callback does not keep the
     * activity strongly reachable. If the reference has been cleared, the response is dropped.
     */
    private static final class QqLoginListener extends JsonRequestCallback {
        private SoftReference<RegisterAndLoginActivity> activityRef;

        QqLoginListener(RegisterAndLoginActivity activity) {
            activityRef = new SoftReference<>(activity);
        }


        @Override
        protected final void onQqLoginResponse(JSONObject json) {
            RegisterAndLoginActivity tempActivity = this.activityRef.get();
            if (tempActivity == null) {
                return;
            }
            // A null response is reported as error -1, which shows the generic failure text.
            if (json == null) {
                tempActivity.onLoginFailed(-1, null);
                return;
            }

            try {
                // getString throws JSONException when a key is missing, and the catch below
                // reports it as a -1 failure.
                String access_token = json.getString("access_token");
                String expires_in = json.getString("expires_in");
                String openid = json.getString("openid");
                // The token and open id are stored on the Tencent instance only when all three
                // values are non-empty, but the platform login below is sent either way.
                if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(expires_in) && !TextUtils.isEmpty(openid)) {
                    tempActivity.tencent.setAccessToken(access_token, expires_in);
                    tempActivity.tencent.setOpenId(openid);
                }
                DateRangeFormatter.getInstance();
                // The expiry sent to the server comes from DateRangeFormatter, not from
                // expires_in.
                String expiresDate = DateRangeFormatter.getDateString();
                // The response is handled on the main thread by loginResultCallback;
                // DefaultSubscriber only carries a label for this subscription.
                Observable observable = AccountCtrl.loginWithPlatform("qq", openid, access_token, expiresDate).observeOn(AndroidSchedulers.mainThread()).doOnNext(tempActivity.loginResultCallback);
                observable.subscribe(new DefaultSubscriber("LoginActivity loginWithThirdPlatformJ()"));
            } catch (JSONException ex) {
                ThrowableExtension.printStackTrace(ex);
                tempActivity.onLoginFailed(-1, null);
            }

        }


    }

    /**
     * Created during construction, before onCreate, and holds only a soft reference to this
     * activity.
     */
    private IUiListener qqLoginListener = new QqLoginListener(RegisterAndLoginActivity.this);

    /**
     * A null choice is ignored. Otherwise the area code is stored, shown with a plus sign, and the
     * phone length rules are applied again.
     */
    @Override
    public final void onCountryChosen(CountryItem item) {
        if (item == null) {
            return;
        }
        applyCountry(item);
    }

    private void applyCountry(CountryItem item) {
        if (item == null) {
            return;
        }
        countryCode = item.areaCode;//分辨国内外
        setCountryCode(item.areaCode);
    }

    private TextWatcher verifyCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Submit is enabled only while the code field has text and the button is visible; the
        // phone field's length is not checked here.
        @Override
        public void afterTextChanged(Editable s) {

            int verifyCodeLen = 0;
            int phoneNumLen = 0;
            if (s != null) {
                verifyCodeLen = s.toString().length();
                phoneNumLen = phoneInput.getText().toString().length();
            }


            if (s != null && s.toString().length() != 0) {//有验证码才可点击提交
                if (submitButton.getVisibility() == View.VISIBLE) {
                    submitButton.setEnabled(true);
                }
            } else {
                submitButton.setEnabled(false);
            }

        }
    };

    private HttpCallback<ModelHttpResponse<PhoneVoiceCodeModel>> sendCodeCallback = new HttpCallback<ModelHttpResponse<PhoneVoiceCodeModel>>() {
        @Override
        public void onSuccess(ModelHttpResponse<PhoneVoiceCodeModel> model) {
            // A null response only shows a toast; the countdown keeps running and requestId keeps
            // its previous value.
            if (model == null) {
                ToastUtil.show("验证码发送失败");
                return;
            }
            PhoneVoiceCodeModel voiceCodeModel = model.getData();
            // Missing data clears requestId and resets the countdown so the user can request a new
            // code.
            if (voiceCodeModel == null) {
                requestId = "";
                if (countDownView != null) {
                    countDownView.resetCountDown();
                }
                if (countDownView != null) {
                    countDownView.resetCountDown();
                }
                return;
            }
            ToastUtil.show("验证码已发送\uD83D\uDE1C");
            // The next login request sends this id back as request_id.
            requestId = voiceCodeModel.request_id;
        }

        @Override
        public void onFail(int error, String message) {
            if (TextUtils.isEmpty(message) || error == -1) {
                ResourceUtils.getString(R.string.login_phone_get_captcha_fail);
            }
            // Every failure shows the same fixed toast, clears requestId, and resets the
            // countdown.
            ToastUtil.show("验证码发送失败");
            requestId = "";
            if (countDownView != null) {
                countDownView.resetCountDown();
            }
        }
    };


    private HttpCallback<ModelHttpResponse<LoginResultModel>> loginCallback = new HttpCallback<ModelHttpResponse<LoginResultModel>>() {
        @Override
        public void onSuccess(ModelHttpResponse<LoginResultModel> responseInfo) {
            // A null response is ignored. Missing data shows login_phone_fail. Otherwise the
            // keyboard is hidden and the shared success path runs.
            if (responseInfo != null) {
                LoginResultModel result = responseInfo.getData();
                if (result == null) {
                    ToastUtils.show(ResourceUtils.getString(R.string.login_phone_fail));
                } else {
                    hideSoftKeyboard();

                    onLoginSucceeded(result);

                }
            }
        }

        @Override
        public void onFail(int error, String message) {
            // When the message is non-empty or the error is -1, the message is shown and submit is
            // enabled again; otherwise the button stays disabled until the code field changes.
            if (!TextUtils.isEmpty(message) || error == -1) {
                ToastUtil.show(message);
                submitButton.setEnabled(true);
            }
        }
    };
}
