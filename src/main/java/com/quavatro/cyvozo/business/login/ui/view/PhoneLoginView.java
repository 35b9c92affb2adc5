/*
 * Runs a two-step phone screen: the user types a phone number, then a verification code, and the
 * view either logs in or binds the phone to the current account depending on fromSource. The text
 * watcher formats the number and enables the buttons. The first login-button press swaps to the
 * code layout and clicks the countdown button, which requests a code and stores the server's
 * requestId. The next press sends a login or bind request with that requestId, the RSA-encrypted
 * phone, the code and an encoded signature. The callbacks save the result, post events, then
 * finish the activity or route to the main screen.
 */
package com.quavatro.cyvozo.business.login.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.analytics.Analytics;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.codec.Base64Utils;
import com.quavatro.cyvozo.base.utils.crypto.RsaUtils;
import com.quavatro.cyvozo.business.audio.lock.ui.PasswordWrapperEditText;
import com.quavatro.cyvozo.business.login.event.LoginPhoneBindEvent;
import com.quavatro.cyvozo.business.login.event.PhoneBindResultEvent;
import com.quavatro.cyvozo.business.login.handler.LoginResultHandler;
import com.quavatro.cyvozo.business.login.model.PhoneLoginCtrl;
import com.quavatro.cyvozo.business.login.model.manager.LoginDataManager;
import com.quavatro.cyvozo.business.login.ui.dialog.LoginDialogActivity;
import com.quavatro.cyvozo.business.login.ui.dialog.country.ChooseCountryDialog;
import com.quavatro.cyvozo.business.user.account.entity.PhoneVoiceCodeModel;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.entity.UserResultModel;
import com.quavatro.cyvozo.business.user.follow.model.manager.FollowRepository;
import com.quavatro.cyvozo.business.user.a.a.SessionCounter;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.util.EncodeUtils;
import com.quavatro.cyvozo.common.util.KeyboardUtils;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.common.widget.InkeEditText;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.dialog.AlertDialogs;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.entity.account.LoginTypeModel;
import com.quavatro.cyvozo.mechanism.event.EventManager;
import com.quavatro.cyvozo.mechanism.event.Ping;
import com.quavatro.cyvozo.mechanism.log.LoginTrackLog;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.login.CountryListCallback;
import com.quavatro.cyvozo.mechanism.servicecenter.login.model.CountryInfo;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.PublicKey;

public class PhoneLoginView extends CyvoZoBaseView implements TextWatcher, View.OnClickListener, PasswordWrapperEditText.PasswordListener, CountryListCallback {
    private Context context;
    private GlobalTitleBar titleBar;
    private TextView countryCodeView;
    private TextView guideTipsView;
    private View phoneInputLayout;
    private View verifyCodeLayout;
    private Button loginButton;
    private InkeEditText phoneInput;
    /**
     * Compared only against fixed strings such as "FROM_LOGIN" and "LOGIN_PHONE_BIND", and read in
     * onViewHidden, so it must be set before that method runs. The empty default is neither a
     * login source nor FROM_REBIND, so onClick takes the bind path for it.
     */
    public String fromSource = "";
    private VerifyCodeCountDownTextView countDownButton;
    private PasswordWrapperEditText verifyCodeInput;
    private String areaCode;
    /**
     * Static, so one tag is shared by every instance, and it is passed to every LoginTrackLog call
     * made here.
     */
    public static String phoneLoginLogTag;
    /**
     * Overwritten by setPhoneNumMaxLength with UserViewUtils.getPhoneLength for the current area
     * code.
     */
    private int maxPhoneLength = 8;
    /**
     * Empty until codeRequestCallback stores the server's request_id. It is sent with the login or
     * bind request and cleared by resetCountDown when a code request fails.
     */
    private String requestId = "";
    private Handler handler = new Handler();
    private int countDownSeconds = 60;
    /**
     * Guards the bind request against duplicate submission. It is set false just before bindPhone
     * and set back to true only by bindCallback on a failure or on empty data.
     */
    private boolean canSubmit = true;

    public PhoneLoginView(Context context) {
        super(context);
        this.context = context;
    }

    public PhoneLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onViewHidden() {
        super.onViewHidden();

        // Inflates the layout and looks up every view here, so each view field stays null until
        // this method has run.
        setContentView(R.layout.phone_login);

        titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        titleBar.setVisibleTitleBarView(View.GONE);
        titleBar.setTitle(" ");
        titleBar.setStyle(2);

        titleBar.setOnClick(new GlobalTitleBar.BackClickListener() {
            @Override
            public void onBack() {
                // When the bind was opened from login, leaving by the back button posts a false
                // result so whoever waits on the bind learns it was abandoned.
                if ("LOGIN_PHONE_BIND".equals(fromSource)) {
                    EventBus.getDefault().post(new LoginPhoneBindEvent(false));
                }
                ((CyvoZoBaseActivity) getContext()).finish();
            }
        });
        titleBar.setOnSubTitleClick(new GlobalTitleBar.SubTitleClickListener() {

            @Override
            public void click() {
                exitToMain();
            }
        });
        loginButton = (Button) findViewById(R.id.btn_phone_login);
        loginButton.setOnClickListener(this);
        if ("LOGIN_PHONE_BIND".equals(this.fromSource) || "FROM_REBIND".equals(this.fromSource) || "JS_AUTHENTICATION".equals(fromSource) || "CREATE_ROOM_PHONE_BIND".equals(this.fromSource)) {
            hideLoading();
        } else if ("FROM_OTHER_LOGIN".equals(this.fromSource)) {
            hideLoading();
            titleBar.setSubTitle("");
            titleBar.hideBackButton();
        }

        countryCodeView = (TextView) findViewById(R.id.tv_phone_login_country_code);
        guideTipsView = (TextView) findViewById(R.id.tv_guide_tips);
        countryCodeView.setOnClickListener(this);
        phoneInput = (InkeEditText) findViewById(R.id.edit_phone_login_phonenum);
        countDownButton = (VerifyCodeCountDownTextView) findViewById(R.id.check_bind_count_down);
        phoneInputLayout = findViewById(R.id.ll_phone_input);
        phoneInputLayout.setOnClickListener(this);
        verifyCodeLayout = findViewById(R.id.ll_verify_code);
        // The countdown button stays disabled until afterTextChanged sees a number long enough for
        // the current area code.
        countDownButton.setEnabled(false);
        countDownButton.setOnClickListener(this);
        countDownButton.setTime(60);
        phoneInput.addTextChangedListener(this);
        verifyCodeInput = (PasswordWrapperEditText) findViewById(R.id.edit_phone_login_verifycode);
        verifyCodeInput.setOnClickListener(this);
        verifyCodeInput.setListener(this);
        // The resource value is stored without its "+", because setAreaCode prefixes one when
        // writing the country-code view.
        this.setAreaCode( ContextUtils.getString(R.string.login_default_areacode).replace("+", ""));
        int language = getResources().getInteger(R.integer.current_language);
        String assetFileName = "";
        AssetManager am = getContext().getAssets();
        switch (language) {
            case 1:
                assetFileName = "";
                break;
            case 2:
                assetFileName = "areacode_en.xml";
                break;
        }
        try {
            InputStream is = am.open(assetFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Opens the keyboard on the phone field after 500 ms. onActivityDestroy removes this
        // pending runnable if the activity goes away first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(getContext(), phoneInput);
            }
        }, 500);

        // Must run after setAreaCode, because getAreaCode reads the code back from the
        // country-code view.
        setPhoneNumMaxLength(this.getAreaCode());

        // FROM_REBIND hides the login button and turns the subtitle into a "next" action, which is
        // wired above to exitToMain.
        if ("FROM_REBIND".equals(fromSource)) {
            loginButton.setVisibility(View.INVISIBLE);
            titleBar.setSubTitle(ContextUtils.getString(R.string.global_next));
            titleBar.hideBackButton();
        }
    }

    @Override
    public void onClick(View v) {
        // Repeated fast taps are dropped before any branch runs, so one tap cannot send two
        // requests.
        if (ClickUtils.isFastClick(v)) {
            return;
        }

        switch (v.getId()) {
            case com.wellara.chorus.R.id.back:
                if (context != null && context instanceof CyvoZoBaseActivity) {
                    ((CyvoZoBaseActivity) context).finish();
                }
                break;
            case R.id.btn_phone_login:
                // The first press only moves to the code step. It hides the phone layout, disables
                // the button until onPasswordChanged reports a complete code, and clicks the
                // countdown button so the code request goes out. Nothing else is sent on this
                // press.
                if (phoneInputLayout.getVisibility() == View.VISIBLE) {
                    phoneInputLayout.setVisibility(View.GONE);
                    verifyCodeLayout.setVisibility(View.VISIBLE);
                    guideTipsView.setText(getResources().getString(R.string.phone_login_input_verify_code));
                    loginButton.setEnabled(false);
                    countDownButton.performClick();
                    return;
                }

                if (Network.getNetworkMode() != Network.NetworkMode.NET_WORK_OK) {
                    ToastUtils.show(getContext().getResources().getString(R.string.network_no_avaliable_check));
                    return;
                }

                if (TextUtils.isEmpty(getPhoneInput())) {
                    ToastUtils.show(ContextUtils.getString(R.string.login_phone_name_null));
                    return;
                }

                if (TextUtils.isEmpty(getPhoneCode())) {
                    ToastUtils.show(ContextUtils.getString(R.string.login_input_code_tip));
                    return;
                }

                // Login path. For area code "44", number "12345" and code "6789", the signed
                // string is "4412345#6789", encoded with EncodeUtils from platform-default bytes.
                // The phone itself is sent RSA-encrypted by getPhone.
                if ("FROM_LOGIN".equals(fromSource) || "FROM_LOGIN_DIALOG".equals(fromSource)) {
                    String toEncode = this.getAreaCode() + this.getPhoneInput().trim() + "#" + getPhoneCode();
                    String p = getPhone();
                    PhoneLoginCtrl.phoneLogin(loginCallback,
                            requestId, p,
                            getPhoneCode(),
                            EncodeUtils.encodeBytes(toEncode.getBytes()), SessionCounter.getInstance().getCount
                                    ()).subscribe(new DefaultSubscriber("phone code login error"));
                    // Stays disabled while the request is in flight. loginCallback re-enables it
                    // only on failure or empty data.
                    loginButton.setEnabled(false);
                    return;
                }

                // Bind path, for every source except the two login sources and FROM_REBIND. For
                // FROM_REBIND this press sends nothing. The signature extends the login form with
                // uid and session, e.g. "4412345#6789#uid#session", encoded from UTF-8 bytes.
                if (!("FROM_LOGIN".equals(fromSource) || "FROM_LOGIN_DIALOG".equals(fromSource) || "FROM_REBIND".equals(
                        fromSource)) && canSubmit) {
                    canSubmit = false;
                    String sign = getAreaCode() + this.getPhoneInput().trim() + "#" + getPhoneCode() + "#" +
                            UserManager.getInstance().getUid() + "#" + UserManager.getInstance().getSession();
                    PhoneLoginCtrl.bindPhone(bindCallback, requestId, getPhone(), getPhoneCode(),
                            EncodeUtils.encodeBytes(sign.getBytes(Charset.forName("UTF-8")))).subscribe(new DefaultSubscriber("phone code bind error"));
                }

                break;
            case R.id.check_bind_count_down:
                // Disabled first so a second tap cannot request another code. It is re-enabled
                // only when the network check fails. On a failed request it is reset through
                // resetCountDown.
                countDownButton.setEnabled(false);
                if (Network.getNetworkMode() != Network.NetworkMode.NET_WORK_OK) {
                    countDownButton.setEnabled(true);
                    ToastUtils.show(getContext().getResources().getString(R.string.network_no_avaliable_check));
                    return;
                }

                // The last argument tells the server the purpose of the code: "login" for the two
                // login sources, "bind" for every other source.
                if ("FROM_LOGIN".equals(fromSource) || "FROM_LOGIN_DIALOG".equals(fromSource)) {//手机号登录
                    PhoneLoginCtrl.requestPhoneCode(codeRequestCallback, getPhone(), getRegion(), getSecret(),
                            "login").subscribe(new DefaultSubscriber("req login code error"));
                } else {
                    PhoneLoginCtrl.requestPhoneCode(codeRequestCallback, getPhone(), getRegion(), getSecret(),
                            "bind").subscribe(new DefaultSubscriber("req bind code error"));
                }

                break;
            case R.id.edit_phone_login_verifycode:
                KeyboardUtils.showKeyboard(getContext(), verifyCodeInput);
                break;
            case R.id.rbtn:
                exitToMain();
                break;
            case R.id.ll_phone_input:
                KeyboardUtils.showKeyboard(getContext(), phoneInput);
                break;
            case R.id.tv_phone_login_country_code:
                // Opens the country picker with this view as its listener, so a choice arrives in
                // onCountrySelected.
                ChooseCountryDialog dialog = new ChooseCountryDialog((Activity) getContext());
                dialog.setOnCountryChosenListener(this);
                dialog.show();

                break;
            default:
                break;
        }
    }

    private void setPhoneNumMaxLength(String areaCodeName) {
        // Adds 2 to the fallback length to make room for the two spaces that onTextChanged
        // inserts. For example, a fallback of 11 digits allows 13 characters.
        phoneInput.setMaxLength(UserViewUtils.getPhoneLengthFallback(areaCodeName) + 2);
        maxPhoneLength = UserViewUtils.getPhoneLength(areaCodeName);
    }

    /**
     * Also overwrites the cached areaCode field as a side effect. It returns "" for area code 86
     * and "other" for every other code.
     */
    private String getRegion() {
        areaCode = this.getAreaCode();
        if (areaCode.equals("86")) return "";
        return "other";
    }

    /**
     * The country-code view text is the source of truth; the areaCode field is only a cache
     * refreshed from here. The leading "+" is removed, so "+44" becomes "44".
     */
    private String getAreaCode() {
        String areaCode = countryCodeView.getText().toString().trim();
        if (!TextUtils.isEmpty(areaCode)) {
            areaCode = areaCode.replace("+", "");
        }

        return areaCode;
    }

    /**
     * Concatenates area code and digits, RSA-encrypts them with the public key from the assets,
     * and Base64-encodes the bytes. Any exception is swallowed, and the method then returns the
     * empty string.
     */
    private String getPhone() {//encrypt
        String phone = getPhoneInput().trim();
        String areaCode = getAreaCode();
        String fullPhone = areaCode + phone;
        String phoneEncrypt = "";
        try {
            InputStream is = getContext().getResources().getAssets().open("rsa_public_key.pem");
            PublicKey publicKey = RsaUtils.loadPublicKey(is);
            byte[] bts = RsaUtils.encrypt(fullPhone.getBytes(Charset.forName("UTF-8")), publicKey);
            phoneEncrypt = Base64Utils.encode(bts);
        } catch (Exception e) {
        }
        return phoneEncrypt;
    }

    private String getPhoneCode() {
        return verifyCodeInput.getPassword();
    }

    /**
     * Unlike getPhone, this encodes the plain area code plus number with EncodeUtils and does no
     * RSA step. It is sent with the code request.
     */
    private String getSecret() {
        String areaCode = getAreaCode();
        String phone = getPhoneInput().trim();
        String fullPhone = areaCode + phone;
        return EncodeUtils.encodeBytes(fullPhone.getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public void onCountrySelected(CountryInfo item) {
        // A null selection is ignored and leaves the current area code in place.
        if (item == null) return;

        applyRegion(item, true);
    }

    protected void setAreaCode(String text) {
        countryCodeView.setText("+" + text);
    }

    /**
     * Updates only the cached field and the displayed code. The input's maximum length set in
     * onViewHidden is not recomputed here.
     */
    protected void applyRegion(CountryInfo item, boolean animate) {
        if (item == null) {
            return;
        }

        areaCode = item.codeName;
        setAreaCode(item.codeName);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Reformats the number into 3-4-4 groups. Spaces are kept only at indices 3 and 8 and dropped
     * elsewhere, and a space is inserted whenever the rebuilt text reaches length 4 or 9. Tracing
     * "12345678901": "1234" becomes "123 4", then "123 45678" becomes "123 4567 8", and the final
     * text is "123 4567 8901".
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        StringBuilder string = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (i != 3 && i != 8 && s.charAt(i) == ' ') {
                continue;
            } else {
                string.append(s.charAt(i));
                if ((string.length() == 4 || string.length() == 9)
                        && string.charAt(string.length() - 1) != ' ') {
                    string.insert(string.length() - 1, ' ');
                }
            }
        }
        // setText fires this method again, but on that pass the rebuilt text equals the input, so
        // the recursion stops after one round. Text that is empty or only spaces is never
        // rewritten. The cursor is moved to the end.
        if (!TextUtils.isEmpty(string.toString().trim())
                && !string.toString().equals(s.toString())) {
            phoneInput.setText(string.toString());
            phoneInput.setSelection(phoneInput.length());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Counts only the digits, ignoring formatting spaces. Area code 86 needs exactly 11
        // digits, and any other code needs at least one. Both buttons are always toggled together.
        int length = phoneInput.getText().toString().replace(" ", "").length();
        areaCode = getAreaCode();
        if (areaCode.equals("86")) {
            if (length == 11) {
                loginButton.setEnabled(true);
                countDownButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
                countDownButton.setEnabled(false);
            }
        } else {
            if (length > 0) {
                loginButton.setEnabled(true);
                countDownButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
                countDownButton.setEnabled(false);
            }
        }
    }

    /**
     * Strips the formatting spaces so every request and signature uses bare digits.
     */
    private String getPhoneInput() {
        return phoneInput.getText().toString().replace(" ", "");
    }

    @Override
    public void onPasswordChanged(boolean isComplete, String password) {
        if (loginButton != null) {
            loginButton.setEnabled(isComplete);
        }
    }

    /**
     * Handles the code request started from the countdown branch of onClick.
     */
    private HttpCallback<ModelHttpResponse<PhoneVoiceCodeModel>> codeRequestCallback = new HttpCallback<ModelHttpResponse<PhoneVoiceCodeModel>>() {

        @Override
        public void onSuccess(ModelHttpResponse<PhoneVoiceCodeModel> t) {
            // A null response is ignored, so the countdown keeps running.
            if (t == null) {
                return;
            }

            PhoneVoiceCodeModel model = t.getData();

            if (model == null) {

                // Clears requestId as well as the countdown, so a stale id from an earlier request
                // cannot be sent with the next login or bind.
                resetCountDown();

                String content = ContextUtils.getString(R.string.login_phone_get_captcha_fail);
                String err_code = "";
                if (model != null) {
                    err_code = "" + model.dm_error;
                    content = model.error_msg;
                }
                LoginTrackLog.trackPhoneAuthWithEnter(err_code, content, phoneLoginLogTag);
                AlertDialogs.showAlert(getContext(), content);
                if (countDownButton != null) {
                    countDownButton.resetCountDown();
                }
            } else {
                LoginTrackLog.trackPhoneAuthWithEnter("0", "", phoneLoginLogTag);
                // This id must accompany the following phoneLogin or bindPhone call.
                requestId = model.request_id;
            }

        }

        @Override
        public void onFail(int err, String msg) {
            // An empty message or err -1 is replaced with the generic code-failure text. The
            // failure is tracked with code "-1" whatever err was.
            if (TextUtils.isEmpty(msg) || err == -1) {
                msg = ContextUtils.getString(R.string.login_phone_get_captcha_fail);
            }

            AlertDialogs.showAlert(getContext(), msg);
            LoginTrackLog.trackPhoneAuthWithEnter("-1", msg, phoneLoginLogTag);
            resetCountDown();
        }
    };

    /**
     * Handles the bindPhone request from onClick.
     */
    private HttpCallback<ModelHttpResponse<BaseModel>> bindCallback = new HttpCallback<ModelHttpResponse<BaseModel>>() {

        @Override
        public void onSuccess(ModelHttpResponse<BaseModel> t) {
            if (t == null) {
                return;
            }

            BaseModel model = t.getData();
            // Empty data counts as a failure: submission is allowed again, the button is
            // re-enabled, and a generic alert is shown.
            if (model == null) {
                canSubmit = true;
                loginButton.setEnabled(true);
                String content = ContextUtils.getString(R.string.login_phone_get_captcha_fail);
                AlertDialogs.showAlert(getContext(), content);
            } else {
                if (phoneInput != null) {
                    // The area code plus bare digits is logged with the uid, and stored as the
                    // phone on the saved login result when one exists.
                    UserViewUtils.logToFile(getAreaCode() + getPhoneInput().trim(), UserManager.getInstance().getUid());
                    LoginResultModel userinfo = UserManager.getInstance().getLoginResult();
                    if (userinfo != null) {
                        userinfo.phone = getAreaCode() + getPhoneInput().trim();
                        UserManager.getInstance().updateLoginResult(userinfo);
                    }
                }

                // Where the user goes after a successful bind depends on fromSource. CREATE_ROOM
                // opens room creation, LOGIN_PHONE_BIND and JS_AUTHENTICATION post a result event,
                // and every other source goes to the main screen.
                if ("CREATE_ROOM_PHONE_BIND".equals(fromSource)) {
                    DMGT.startCreateRoomActivity(getContext());
                    finishActivity();
                } else if ("LOGIN_PHONE_BIND".equals(fromSource)) {
                    EventBus.getDefault().post(new LoginPhoneBindEvent(true));
                    finishActivity();
                } else if ("JS_AUTHENTICATION".equals(fromSource)) {
                    EventBus.getDefault().post(new PhoneBindResultEvent(0, ""));
                    finishActivity();
                } else {
                    exitToMain();
                }
            }
        }

        private void finishActivity() {
            // Assumes the hosting context is an Activity; otherwise the cast throws.
            Activity activity = (Activity) getContext();
            activity.finish();
        }

        @Override
        public void onFail(int err, String msg) {
            // The event carries the server's original err and msg, because it is posted before msg
            // may be blanked below.
            if ("JS_AUTHENTICATION".equals(fromSource)) {
                EventBus.getDefault().post(new PhoneBindResultEvent(err, msg));
            }

            // Unlike the other callbacks, an empty message or err -1 becomes an empty string here,
            // not a default text.
            if (TextUtils.isEmpty(msg) || err == -1) {
                msg = "";
            }
            AlertDialogs.showAlert(getContext(), msg);
            canSubmit = true;
            loginButton.setEnabled(true);
        }
    };

    /**
     * Handles phoneLogin from the login branch of onClick.
     */
    private HttpCallback<ModelHttpResponse<LoginResultModel>> loginCallback = new HttpCallback<ModelHttpResponse<LoginResultModel>>() {

        @Override
        public void onSuccess(ModelHttpResponse<LoginResultModel> t) {

            if (t == null) {
                return;
            }

            LoginResultModel model = t.getData();

            // Empty data is tracked as a failed login with err -1 and the generic login-failure
            // text, and the button is re-enabled for a retry.
            if (model == null) {
                String content = ContextUtils.getString(R.string.login_phone_fail);
                int err_code = -1;
                if (model != null) {
                    err_code = model.dm_error;
                    content = model.error_msg;
                }

                LoginTrackLog.trackLoginResult("phone", -1, err_code, content, phoneLoginLogTag);
                AlertDialogs.showAlert(getContext(), content);
                loginButton.setEnabled(true);
            } else {
                // The login type and result are saved before tracking and before reportRegister
                // reads the uid from UserManager.
                LoginDataManager.getInstance().markShortPlayPraiseShown();
                UserManager.getInstance().setLoginType( new LoginTypeModel("login_type_phone"));
                UserManager.getInstance().saveLoginResult(model);
                if ("FROM_LOGIN_DIALOG".equals(fromSource)) {
                    LoginTrackLog.trackLoginResultWithGroup("phone", model.first_login ? 1 : 0, 0, null,
                            phoneLoginLogTag, String.valueOf(LoginDialogActivity.getStatSource()));
                } else {
                    LoginTrackLog.trackLoginResult("phone", model.first_login ? 1 : 0, 0, null, phoneLoginLogTag);
                }

                Analytics.INSTANCE.reportRegister(String.valueOf(UserManager.getInstance().getUid()), true);

                // A first login is handed to LoginResultHandler. Only a returning login continues
                // to onLoginSucceeded and the user-info fetch. On success the login button is left
                // disabled.
                if (model.first_login) {
                    new LoginResultHandler(getContext(), model).handle();
                } else {
                    onLoginSucceeded(model);
                }
            }
        }

        @Override
        public void onFail(int err, String msg) {
            // Re-enabled first so the user can retry. An empty message or err -1 falls back to the
            // login-failure text before alerting and tracking.
            loginButton.setEnabled(true);
            if (TextUtils.isEmpty(msg) || err == -1) {
                msg = ContextUtils.getString(R.string.login_phone_fail);
            }

            AlertDialogs.showAlert(getContext(), msg);
            LoginTrackLog.trackLoginResult("phone", -1, err, msg, phoneLoginLogTag);
        }
    };

    /**
     * Shared by both failure paths of codeRequestCallback.
     */
    private void resetCountDown() {
        requestId = "";
        if (countDownButton != null) {
            countDownButton.resetCountDown();
        }
    }

    private void onLoginSucceeded(LoginResultModel model) {
        String security_book = "" + UserManager.getInstance().getSession() + "#" + UserManager.getInstance().getUid() + "";

        if (!TextUtils.isEmpty(model.secret)) {
            boolean success = model.secret.equals(EncodeUtils.encode(security_book));
        }

        // 刷新关注列表
        FollowRepository.getInstance().refresh();

        // Broadcasts event 1001 with zero arguments through EventManager after the follow list
        // refresh has started.
        EventManager.getInstance().post(1001, 0, 0, null);

        // Only the dialog login source gets this Ping here. userInfoCallback posts another one
        // once user info arrives.
        if ("FROM_LOGIN_DIALOG".equals(this.fromSource)) {
            EventBus.getDefault().post(new Ping());
        }

        // fetchUserInfo is what eventually leaves this screen through userInfoCallback.
        fetchUserInfo();
    }

    /**
     * Requests user info only when a login result is stored, the user is logged in and the stored
     * uid is non-zero. If any check fails, nothing is requested and the screen stays open.
     */
    public void fetchUserInfo() {
        // 同步用户信息
        if (UserManager.getInstance().getLoginResult() == null) {
            return;
        }

        if (UserManager.getInstance().isLogin()) {
            if (UserManager.getInstance().getLoginResult().uid != 0) {
                UserInfoCtrl.getUserInfo(userInfoCallback, UserManager.getInstance().getLoginResult().uid)
                        .subscribe(new DefaultSubscriber("req user info error"));
            }
        }

    }

    private HttpCallback<ModelHttpResponse<UserResultModel>> userInfoCallback = new HttpCallback<ModelHttpResponse<UserResultModel>>() {

        @Override
        public void onSuccess(ModelHttpResponse<UserResultModel> t) {
            // Only non-null data posts the Ping, stores the user and moves to the main screen. A
            // null response or null data leaves the view as it is.
            if (t == null) {
                return;
            }

            UserResultModel result = t.getData();
            if (result != null) {
                EventBus.getDefault().post(new Ping());

                UserManager.getInstance().setUser(result.user);
                exitToMain();

            }
        }

        @Override
        public void onFail(int err, String msg) {
            // Failures only show a toast, and the screen stays open.
            showLoginError(err, msg);
        }
    };

    /**
     * Falls back to the generic login-failure text when msg is empty or err is -1; otherwise the
     * server's message is shown as given.
     */
    public void showLoginError(int err, String msg) {

        boolean showMyDefaultMsg = TextUtils.isEmpty(msg) || err == -1;

        String errorMsg = showMyDefaultMsg ? ContextUtils
                .getString(R.string.login_fail) : msg;

        ToastUtils.show(errorMsg);
    }

    private void exitToMain() {
        // Starts the main activity before finishing this one, so the user lands on the main screen
        // and not on whatever was below.
        DMGT.startMainActivity(getContext());
        ((Activity) getContext()).finish();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Runs for every touch that reaches this view, before any child gets its click. Click
            // handlers that open the keyboard therefore reopen it after this hides it. Any
            // exception, such as a failed cast, is caught so touch handling goes on.
            KeyboardUtils.hideKeyboard((Activity) getContext(), getWindowToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns whatever the superclass decides, so hiding the keyboard never changes which view
        // gets the touch.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onActivityDestroy() {
        // Drops the delayed keyboard runnable posted in onViewHidden, so it never runs against a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onActivityDestroy();
    }

    private void hideLoading() {

    }
}
