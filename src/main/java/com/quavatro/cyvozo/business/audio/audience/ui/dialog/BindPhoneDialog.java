/*
 * Lets a signed-in user request a verification code for a phone number and then bind that number
 * to their account. The dialog is its own TextWatcher on both input fields, so each edit
 * recomputes whether get-code and confirm are enabled. Tapping get-code starts the countdown and
 * sends the RSA-encrypted country code plus number. phoneCodeListener stores the returned
 * request_id, and the bind request later sends that id with the code and an encoded payload.
 * Confirm can only become enabled after a code was requested, and a successful bind marks the user
 * as having a phone and dismisses the dialog.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.dialog;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.codec.ByteEncoder;
import com.quavatro.cyvozo.base.utils.rsa.RsaUtils;
import com.quavatro.cyvozo.business.login.model.PhoneLoginCtrl;
import com.quavatro.cyvozo.business.login.ui.dialog.country.ChooseCountryDialog;
import com.quavatro.cyvozo.business.login.ui.view.VerifyCodeCountDownTextView;
import com.quavatro.cyvozo.business.user.account.entity.PhoneVoiceCodeModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.util.EncodeUtils;
import com.quavatro.cyvozo.common.util.KeyboardUtils;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.servicecenter.login.CountryListCallback;
import com.quavatro.cyvozo.mechanism.servicecenter.login.model.CountryInfo;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.PublicKey;

/**
 * 绑定手机dialog
 */

public class BindPhoneDialog extends CommonDialog implements TextWatcher, View.OnClickListener, CountryListCallback {

    /**
     * Shows the code as "+code"; getCountryCode reads this label back, so the displayed text is
     * the only source of the country code.
     */
    private TextView countryCodeText;
    private TextView countryNameText;
    private EditText verifyCodeEdit;
    private VerifyCodeCountDownTextView verifyCodeButton;
    private Button confirmButton;
    private EditText phoneEdit;
    /**
     * Built on the first country tap and dropped on detach, so the next tap after a reattach
     * builds a fresh one.
     */
    private ChooseCountryDialog countryDialog;
    private RelativeLayout countryLayout;

    /**
     * Taken from the get-code response and passed unchanged to bindPhone; it stays null until a
     * code response carrying data arrives.
     */
    private String requestId;
    /**
     * Set only when get-code is tapped and never cleared here; until then afterTextChanged leaves
     * confirm untouched, so it stays disabled.
     */
    private boolean codeRequested = false;

    /**
     * 获取验证码结果的侦听器
     */
    private HttpCallback<ModelHttpResponse<PhoneVoiceCodeModel>> phoneCodeListener = new HttpCallback() {
        @Override
        public void onSuccess(HttpResponse response) {
            // The anonymous callback is a raw HttpCallback, so onSuccess receives a plain
            // HttpResponse and casts it to the typed response.
            handleCodeResponse((ModelHttpResponse<PhoneVoiceCodeModel>) response);
        }

        public void handleCodeResponse(ModelHttpResponse<PhoneVoiceCodeModel> response) {
            if (response == null) {
                AppLogger.log("phoneCodeListener:onSuccess:response is null");
                return;
            }

            PhoneVoiceCodeModel model = response.getData();

            // No data means no code was issued, so the countdown is reset and the user can tap
            // get-code again at once.
            if (model == null) {
                if (verifyCodeButton != null) {
                    verifyCodeButton.resetCountDown();
                }
                ToastUtils.show(ContextUtils.getString(R.string.login_phone_get_captcha_fail));
                return;
            }

            requestId = model.request_id;
        }

        @Override
        public void onFail(int code, String msg) {
            // A blank message or code -1 falls back to the generic fetch-failed string, otherwise
            // the server message is shown; the countdown is reset in both cases.
            ToastUtils.show(TextUtils.isEmpty(msg) || code == -1 ? ContextUtils.getString(R.string.login_phone_get_captcha_fail) : msg);
            if (verifyCodeButton != null) {
                verifyCodeButton.resetCountDown();
            }
        }
    };

    /**
     * 绑定结果的侦听器
     */
    private HttpCallback<ModelHttpResponse<BaseModel>> userBindListener = new HttpCallback() {
        @Override
        public void onSuccess(HttpResponse response) {
            handleBindResponse((ModelHttpResponse<BaseModel>) response);
        }

        public void handleBindResponse(ModelHttpResponse<BaseModel> response) {
            if (response == null) {
                AppLogger.log("UserPhoneBindListener:onSuccess:response is null");
                return;
            }

            BaseModel model = response.getData();

            if (model == null) {
                // Confirm was disabled when the request was sent, so it is re-enabled here to
                // allow a retry.
                confirmButton.setEnabled(true);
                ToastUtils.show(ContextUtils.getString(R.string.login_bind_fail));
                return;
            }

            if (phoneEdit != null) {
                // Logs the country code and number together with the current user id.
                UserViewUtils.logToFile(getCountryCode() + getPhone(), UserManager.getInstance().getUserId());
            }

            // Marks the user as bound before dismissing.
            UserManager.getInstance().hasPhone = true;
            BindPhoneDialog.this.dismiss();
            ToastUtils.show(ContextUtils.getString(R.string.login_bind_success));
        }

        @Override
        public void onFail(int code, String msg) {
            // Same blank-message and code -1 fallback as the code listener, and confirm is
            // re-enabled for a retry.
            ToastUtils.show(TextUtils.isEmpty(msg) || code == -1 ? "请求失败" : msg);
            confirmButton.setEnabled(true);

        }
    };

    public BindPhoneDialog(Activity context) {
        super(context);
        // The owner activity is kept so the country dialog can be built from it later.
        setOwnerActivity(context);
        initViews();
    }

    public void initViews() {
        setContentView(R.layout.dialog_bind_phone);
        this.countryCodeText = (TextView) this.findViewById(R.id.tv_country_code);
        this.countryNameText = (TextView) this.findViewById(R.id.tv_country_name);
        this.verifyCodeEdit = (EditText) this.findViewById(R.id.et_verify_code);
        // Both edit texts register this dialog, so afterTextChanged runs whichever field changes.
        this.verifyCodeEdit.addTextChangedListener(this);
        this.verifyCodeButton = (VerifyCodeCountDownTextView) this.findViewById(R.id.tv_get_verify_code);
        this.verifyCodeButton.setOnClickListener(this);
        this.verifyCodeButton.setEnabled(false);
        // Countdown time is 60, and both buttons start disabled until the text rules in
        // afterTextChanged enable them.
        this.verifyCodeButton.setTime(60);
        this.confirmButton = (Button) this.findViewById(R.id.btn_bind_phone_confirm);
        this.confirmButton.setOnClickListener(this);
        this.confirmButton.setEnabled(false);
        this.phoneEdit = (EditText) this.findViewById(R.id.et_phone);
        this.phoneEdit.addTextChangedListener(this);
        this.countryLayout = (RelativeLayout) this.findViewById(R.id.rl_choose_country);
        this.countryLayout.setOnClickListener(this);

        // getWindow can be null, so the soft-input mode is only set when a window exists.
        if (getWindow() != null) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_bind_phone_confirm:
                //绑定
                if (TextUtils.isEmpty(getPhone())) {
                    ToastUtils.show(ContextUtils.getString(R.string.login_phone_name_null));
                    return;
                }
                if (TextUtils.isEmpty(getVerifyCode())) {
                    ToastUtils.show(ContextUtils.getString(R.string.login_input_code_tip));
                    return;
                }

                if (Network.getNetworkMode() != Network.NetworkMode.NET_WORK_OK) {
                    ToastUtils.show(ContextUtils.getString(R.string.network_no_avaliable_check));
                    return;
                }
                // The payload is country code and number, then code, user id and session id,
                // joined by "#". For example, label "+44", phone "7000", code "1234", user "u" and
                // session "s" give "447000#1234#u#s".
                String payload = getCountryCode() + getPhone() + "#" + getVerifyCode() + "#" + UserManager.getInstance().getUserId() + "#" + UserManager.getInstance().getSessionId();

                // Disabled before sending so repeated taps cannot send duplicate binds while
                // waiting; the listener re-enables it on failure.
                confirmButton.setEnabled(false);
                PhoneLoginCtrl.bindPhone(userBindListener, requestId, encryptPhone(), getVerifyCode(), EncodeUtils.encodeBytes(payload.getBytes(Charset.forName("UTF-8")))).subscribe();

                break;
            case R.id.tv_get_verify_code:
                //获取验证码
                if (Network.getNetworkMode() != Network.NetworkMode.NET_WORK_OK) {
                    ToastUtils.show(ContextUtils.getString(R.string.network_no_avaliable_check));
                    return;
                }
                if (TextUtils.isEmpty(getPhone())) {
                    ToastUtils.show(ContextUtils.getString(R.string.login_phone_name_null));
                    return;
                }
                // The countdown starts before the request, so the button is locked while the
                // request is in flight; the code listener resets it on failure.
                codeRequested = true;
                this.verifyCodeButton.startCountDown();
                // Sends the encrypted number, "cn" or "other", the encoded number and the "bind"
                // scene tag.
                PhoneLoginCtrl.requestPhoneCode(phoneCodeListener, encryptPhone(), getCountryType(), getPhoneHash(), "bind").subscribe();

                break;
            case R.id.rl_choose_country:
                // Created lazily with this dialog as its chosen-country listener.
                if (countryDialog == null && this.getOwnerActivity() != null) {
                    countryDialog = new ChooseCountryDialog(this.getOwnerActivity());
                    countryDialog.setOnCountryChosenListener(this);
                }
                countryDialog.show();
                break;
        }
    }

    protected void setCountryCode(String code) {
        this.countryCodeText.setText("+" + code);
    }

    private void setCountryName(String name) {
        this.countryNameText.setText(name);
    }

    /**
     * Loads the public key from assets on every call and RSA-encrypts the UTF-8 bytes of country
     * code plus number, then encodes them with ByteEncoder. Any exception is printed and the empty
     * default is returned.
     */
    private String encryptPhone() {
        String encryptPhone = "";
        try {
            String plainTxt = getCountryCode() + getPhone();
            InputStream filePath = this.getContext().getResources().getAssets().open("rsa_public_key.pem");
            PublicKey publicKey = RsaUtils.loadPublicKey(filePath);
            encryptPhone = ByteEncoder.encode(RsaUtils.encrypt(plainTxt.getBytes(Charset.forName("UTF-8")), publicKey));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptPhone;
    }

    private String getPhoneHash() {
        // Builds the same country-code-plus-number string as encryptPhone, but passes it through
        // EncodeUtils.encodeBytes instead of RSA.
        String hashedPhone = getCountryCode() + getPhone();
        return EncodeUtils.encodeBytes(hashedPhone.getBytes(Charset.forName("UTF-8")));
    }

    private String getCountryType() {
        // Only "86" maps to "cn"; every other code, including an empty one, maps to "other".
        return "86".equals(getCountryCode()) ? "cn" : "other";
    }

    private String getPhone() {
        return phoneEdit.getText().toString().trim();
    }

    private String getVerifyCode() {
        return verifyCodeEdit.getText().toString().trim();
    }

    private String getCountryCode() {
        // Strips every "+", so "+86" becomes "86"; an empty label gives an empty code.
        String countryCode = countryCodeText.getText().toString().trim();
        if (!TextUtils.isEmpty(countryCode)) {
            countryCode = countryCode.replace("+", "");
        }
        return countryCode;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Lengths are measured after trimming, so surrounding spaces never count toward the rules
        // below.
        int phoneLength = getPhone().length();
        int verifyLength = getVerifyCode().length();

        if ("86".equals(getCountryCode())) {
            // With "86" get-code needs exactly 11 characters, and it stays disabled while the
            // countdown runs even when the number is valid.
            verifyCodeButton.setEnabled(phoneLength == 11 && !verifyCodeButton.getIsCountDown());
            if (codeRequested) {
                // Needs a code of at least four characters, so "1234" with an 11-character number
                // enables confirm and "123" does not.
                confirmButton.setEnabled((phoneLength == 11) && (verifyLength > 3));
            }
        } else {
            // Any other country code accepts a number of any non-zero length.
            verifyCodeButton.setEnabled(phoneLength > 0 && !verifyCodeButton.getIsCountDown());
            if (codeRequested) {
                confirmButton.setEnabled((phoneLength > 0) && (verifyLength > 3));
            }
        }
    }

    @Override
    public void onCountrySelected(CountryInfo country) {
        // A null choice leaves the current code and name unchanged.
        if (country == null) {
            return;
        }
        setCountryCode(country.codeName);
        setCountryName(country.name);
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden first. After dismissal the code field is cleared and the
        // countdown reset, while the phone number and codeRequested are kept.
        hideKeyboard();
        super.dismiss();
        if (verifyCodeEdit != null) {
            verifyCodeEdit.setText("");
        }
        if (verifyCodeButton != null) {
            verifyCodeButton.resetCountDown();
            // After the countdown reset, get-code is enabled by the same phone rule as afterTextChanged.
            verifyCodeButton.setEnabled("86".equals(getCountryCode()) ? getPhone().length() == 11 : getPhone().length() > 0);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The keyboard is hidden whenever the dialog window loses focus.
        if (!hasFocus) {
            hideKeyboard();
        }
    }

    private void hideKeyboard() {
        if (phoneEdit != null) {
            KeyboardUtils.hideKeyboard(phoneEdit, ContextUtils.getAppContext());
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the reference makes the next country tap construct a new dialog.
        if (countryDialog != null) {
            countryDialog = null;
        }
    }
}
