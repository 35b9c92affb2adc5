/*
 * Phone verification screen that unlocks a blocked account: the user picks a country code, enters
 * a phone number, requests a code with the "unlock" purpose, and submits it. The phone watcher
 * enables the countdown view once the number looks complete, and a successful code response stores
 * requestId and sets codeSent, which the code watcher needs before it enables the login button.
 * Login sends relieveUid, the encrypted phone, the encoded secret, requestId and the typed code;
 * on success it triggers auto login and closes the host activity. The country code is read back
 * from countryCodeView text each time, so that view holds the shared area-code state.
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
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.ui.view.InkeCountDownTextView;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.login.model.PhoneLoginCtrl;
import com.quavatro.cyvozo.business.login.ui.dialog.country.ChooseCountryDialog;
import com.quavatro.cyvozo.business.user.account.entity.PhoneVoiceCodeModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.util.EncodeUtils;
import com.quavatro.cyvozo.common.util.KeyboardUtils;
import com.quavatro.cyvozo.common.util.PlistReader;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.common.widget.InkeEditText;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.dialog.AlertDialogs;
import com.quavatro.cyvozo.mechanism.log.LoginTrackLog;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.CountryListCallback;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginCallback;
import com.quavatro.cyvozo.mechanism.servicecenter.login.model.CountryInfo;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.PublicKey;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 手机验证页.
 */
public class PhoneVerifyView extends CyvoZoBaseView
        implements TextWatcher, View.OnClickListener, CountryListCallback {
    private static final String TAG = PhoneVerifyView.class.getSimpleName();
    /**
     * Static and shared by every instance; nothing in this class reads or writes it.
     */
    public static int verifyType = 0;

    private TextView titleView;
    private ImageButton backButton;
    private RelativeLayout chooseAreaLayout;
    private TextView countryCodeView;//国家码
    private TextView countryView;//国家名
    private InkeEditText phoneEdit;
    private InkeCountDownTextView countDownView;
    private InkeEditText verifyCodeEdit;
    private Button loginButton;
    /**
     * Overwritten by setPhoneNumMaxLength from the area code; the input limit itself is applied to
     * phoneEdit separately.
     */
    private int phoneMaxLength = 8;//手机号最大位数，默认8位
    private String areaCode;
    /**
     * Empty until a code response supplies request_id, and cleared again by resetCountDown, so
     * login sends whatever the latest code request returned.
     */
    private String requestId = "";
    private Handler handler = new Handler();
    /**
     * Gates the login button. It is set true when a code response carries data and false
     * otherwise.
     */
    private boolean codeSent = false;
    /**
     * Supplied by the host through setRelieveUid before login; stays 0 if never set.
     */
    private int relieveUid = 0;
    /**
     * Kept so finishHost can close the hosting activity.
     */
    private Context context;

    public PhoneVerifyView(Context context) {
        super(context);
        this.context = context;
    }

    public PhoneVerifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onViewHidden() {
        super.onViewHidden();
        // Layout inflation and every view lookup happen here, so the fields below stay null until
        // this method has run.
        this.setContentView(R.layout.phone_verify);

        this.titleView = (TextView) this.findViewById(androidx.media.R.id.title);
        this.titleView.setText(getResources().getString(R.string.login_phone_self_help_title));
        this.backButton = (ImageButton) this.findViewById(com.wellara.chorus.R.id.back);
        this.backButton.setOnClickListener(this);

        this.loginButton = (Button) this.findViewById(R.id.btn_phone_login);
        this.loginButton.setOnClickListener(this);
        // Starts disabled; only buttonStateWatcher turns it on, and only after a code was sent.
        loginButton.setEnabled(false);
        this.chooseAreaLayout = (RelativeLayout) this.findViewById(R.id.phone_login_choose_area);
        this.chooseAreaLayout.setOnClickListener(this);
        this.countryCodeView = (TextView) this.findViewById(R.id.tv_phone_login_country_code);
        this.countryView = (TextView) this.findViewById(R.id.tv_phone_login_country);
        this.phoneEdit = (InkeEditText) this.findViewById(R.id.edit_phone_login_phonenum);
        this.countDownView = (InkeCountDownTextView) this.findViewById(R.id.check_bind_count_down);
        // Disabled until the phone watcher sees a usable number; the countdown length is 60
        // seconds.
        this.countDownView.setEnabled(false);
        this.countDownView.setOnClickListener(this);
        this.countDownView.setTime(60);
        phoneEdit.addTextChangedListener(this);

        this.verifyCodeEdit = (InkeEditText) this.findViewById(R.id.edit_phone_login_verifycode);
        verifyCodeEdit.addTextChangedListener(buttonStateWatcher);

        //获取区号，区号名称，便于展示
        String cn = ContextUtils.getString(R.string.login_default_areacode);
        // The default code text may carry a leading "+"; it is stripped here and setAreaCode adds
        // exactly one back, so "+86" is displayed as "+86".
        this.setAreaCode(cn.replace("+", ""));

        int currentLanguage = this.getResources().getInteger(R.integer.current_language);
        AssetManager am = this.getContext().getAssets();
        InputStream is = null;
        try {
            // Language 1 and any unknown value use the Chinese area-code list, 2 uses the English
            // one.
            switch (currentLanguage) {
                case 1:
                    is = am.open("areacode_cn.xml");
                    break;
                case 2:
                    is = am.open("areacode_en.xml");
                    break;
                default:
                    is = am.open("areacode_cn.xml");
                    break;
            }
        } catch (Exception e) {
            // If opening the asset fails, is stays null and is still passed to the lookup below.
            e.printStackTrace();
        }
        // The country name is looked up by the raw default code string; an empty result falls back
        // to the default country string.
        String country = PlistReader.findKeyByValue(is, cn);
        if (TextUtils.isEmpty(country)) {
            country = ContextUtils.getString(R.string.login_default_country);
        }
        this.countryView.setText(country);
        // Keyboard is shown after 500 ms so the edit field is laid out first; onActivityDestroy
        // removes this pending runnable.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(getContext(), phoneEdit);
            }
        }, 500);

        //设置手机号长度
        setPhoneNumMaxLength(getAreaCode());

    }

    /**
     * Watches only the verification-code field, so a later change to codeSent does not update the
     * button until the code text changes again.
     */
    private TextWatcher buttonStateWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Disables the button when the code field is empty or no code has been sent; state is
            // only touched while the button is visible.
            if (s == null || (s != null && s.toString().length() == 0) || !codeSent) {
                if (loginButton.getVisibility() == View.VISIBLE) {
                    loginButton.setEnabled(false);
                }
            } else {
                if (loginButton.getVisibility() == View.VISIBLE) {
                    loginButton.setEnabled(true);
                }
            }

        }
    };

    @Override
    public void onClick(View v) {
        // Repeated fast clicks are dropped before any branch runs.
        if (ClickUtils.isFastClick(v)) {
            return;
        }

        switch (v.getId()) {
            case com.wellara.chorus.R.id.back:
                finishHost();
                break;
            case R.id.phone_login_choose_area:
                ChooseCountryDialog countryPickerDialog = new ChooseCountryDialog(((Activity) getContext()));
                countryPickerDialog.setOnCountryChosenListener(this);
                countryPickerDialog.show();
                break;
            case R.id.btn_phone_login:

                // Offline check comes first so no request is made and the button keeps its current
                // state.
                if (Network.getNetworkMode() != Network.NetworkMode.NET_WORK_OK) {
                    ToastUtils.show(getContext().getResources().getString(R.string.network_no_avaliable_check));
                    return;
                }
                // The login result goes to loginCallback on the main thread; on error the button
                // is enabled again so the user can retry.
                PhoneLoginCtrl.relieveBlack(null, relieveUid, getPhone(), getSecret(), requestId, getPhoneCode())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(loginCallback)
                        .doOnError(new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                loginButton.setEnabled(true);
                            }
                        })
                        .subscribe(new DefaultSubscriber("PhoneVerifyView-->PhoneLoginCtrl.relieveBlack"));
                // Disabled right after subscribing to block a second submit; loginCallback or the
                // error handler re-enables it.
                loginButton.setEnabled(false);
                break;
            case R.id.check_bind_count_down:
                // Disabled before the network check to block repeated requests, and restored if
                // the device is offline.
                countDownView.setEnabled(false);

                if (Network.getNetworkMode() != Network.NetworkMode.NET_WORK_OK) {
                    countDownView.setEnabled(true);
                    ToastUtils.show(getContext().getResources().getString(R.string.network_no_avaliable_check));
                    return;
                }
                // Code request uses the "unlock" purpose; results arrive in voiceCodeCallback,
                // which sets codeSent and requestId.
                PhoneLoginCtrl.requestPhoneCode(voiceCodeCallback, getPhone(), getRegion(), getSecret(), "unlock")
                        .subscribe(new DefaultSubscriber("PhoneVerifyView-->PhoneLoginCtrl.phoneSmsCode"));
                break;
        }
    }

    /**
     * Finishes the host only when it is an CyvoZoBaseActivity; otherwise does nothing.
     */
    private void finishHost() {
        if (context != null) {
            if (context instanceof CyvoZoBaseActivity) {
                ((CyvoZoBaseActivity) context).finish();
            }
        }
    }

    private void setPhoneNumMaxLength(String areacode) {
        // Two different helpers supply the editor limit and the stored length for the same area
        // code.
        phoneEdit.setMaxLength(UserViewUtils.getPhoneLengthFallback(areacode));
        phoneMaxLength = UserViewUtils.getPhoneLength(areacode);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Enables the code request: for area code 86 only at exactly 11 characters (10 stays
        // disabled), for any other code at one or more characters.
        String phone = s.toString();
        int length = phone.length();
        areaCode = getAreaCode();
        if ("86".equals(areaCode)) {
            if (length == 11) {
                countDownView.setEnabled(true);
            } else {
                countDownView.setEnabled(false);
            }
        } else {
            if (length > 0) {
                countDownView.setEnabled(true);
            } else {
                countDownView.setEnabled(false);
            }
        }
    }

    /**
     * Maps the current area code to the region sent with the code request, for example "86" to
     * "cn" and "852" to "other".
     */
    private String getRegion() {
        areaCode = getAreaCode();
        if ("86".equals(areaCode)) {
            return "cn";
        } else {
            return "other";
        }
    }

    /**
     * Reads the displayed code and drops "+", so "+86" gives "86"; empty text is returned as it
     * is.
     */
    private String getAreaCode() {
        String codeText = countryCodeView.getText().toString().trim();
        if (!TextUtils.isEmpty(codeText)) {
            return codeText.replace("+", "");
        } else {
            return codeText;
        }
    }

    /**
     * Joins area code and number with no separator, passes the bytes through RsaUtils.encrypt with
     * the key from the rsa_public_key.pem asset, then ByteEncoder.encode; any exception leaves the
     * result as an empty string.
     */
    private String getPhone() {
        String phone = this.phoneEdit.getText().toString().trim();
        String phoneSend = "";
        String areaCode = this.getAreaCode();
        String phoneTotal = areaCode + phone;
        try {
            PublicKey key = com.quavatro.cyvozo.base.utils.rsa.RsaUtils.loadPublicKey(getContext().getResources()
                    .getAssets().open("rsa_public_key.pem"));
            byte[] bytes = com.quavatro.cyvozo.base.utils.rsa.RsaUtils.encrypt(phoneTotal.getBytes(Charset.forName("UTF-8")), key);

            phoneSend = com.quavatro.cyvozo.base.utils.codec.ByteEncoder.encode(bytes);

        } catch (Exception e) {

        }

        return phoneSend;
    }

    private String getPhoneCode() {

        return this.verifyCodeEdit.getText().toString().trim();
    }

    private String getSecret() {

        // Same concatenation as getPhone, for example "86" plus "12345" gives "8612345", but
        // encoded with EncodeUtils instead of encrypted.
        String areaCode = this.getAreaCode();
        String phone = phoneEdit.getText().toString().trim();

        String secret = areaCode + phone;

        return EncodeUtils.encodeBytes(secret.getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public void onCountrySelected(CountryInfo countryInfo) {
        if (countryInfo == null) {
            return;
        }

        // A null selection is ignored, so the previous code and country stay on screen.
        this.showRegion(countryInfo, true);
    }

    protected void setAreaCode(String area) {
        // Displayed text is the only stored area code; getAreaCode strips this "+" again.
        countryCodeView.setText("+" + area);
    }

    protected void showRegion(CountryInfo countryInfo, boolean changeKey) {
        if (countryInfo == null) {
            return;
        }
        // The changeKey flag is not read here.
        areaCode = countryInfo.codeName;
        this.setAreaCode(countryInfo.codeName);
        countryView.setText(countryInfo.name);
    }


    private HttpCallback<ModelHttpResponse<PhoneVoiceCodeModel>> voiceCodeCallback = new HttpCallback() {
        @Override
        public void onSuccess(HttpResponse response) {
            this.handleVoiceCodeResponse((ModelHttpResponse<PhoneVoiceCodeModel>) response);
        }

        public void handleVoiceCodeResponse(ModelHttpResponse<PhoneVoiceCodeModel> response) {
            if (response == null) {
                return;
            }
            // Set only when the response carries data.
            codeSent = response.getData() != null;
            PhoneVoiceCodeModel model = response.getData();
            if (model == null) {
                // Without data the request id is cleared and the countdown reset, so the user can
                // request again.
                resetCountDown();
                String err = ContextUtils.getString(R.string.login_phone_get_captcha_fail);
                LoginTrackLog.trackPhoneAuth("-1", err);
                AlertDialogs.showAlert(getContext(), err);
                if (countDownView != null) {
                    countDownView.reset();
                }
            } else {
                String error_msg = model.error_msg;
                // Tracks the returned error fields and then a "0" success event for the same
                // response.
                LoginTrackLog.trackPhoneAuth(model.dm_error + "", error_msg);
                LoginTrackLog.trackPhoneAuth("0", "");
                // Stored for the later login request, which must carry it.
                requestId = model.request_id;
            }
        }

        @Override
        public void onFail(int code, String msg) {
            codeSent = false;
            // An empty message or code -1 is replaced by the generic capture-failure text.
            if (TextUtils.isEmpty(msg) || code == -1) {
                msg = ContextUtils.getString(R.string.login_phone_get_captcha_fail);
            }

            AlertDialogs.showAlert(getContext(), msg);
            LoginTrackLog.trackPhoneAuth("-1", msg);
            resetCountDown();
        }
    };

    /**
     * Clears requestId so a login cannot reuse an id from a failed request, and reenables the
     * countdown.
     */
    private void resetCountDown() {
        requestId = "";
        if (countDownView != null) {
            countDownView.reset();
        }
    }

    private Action1<ModelHttpResponse<BaseModel>> loginCallback = new Action1<ModelHttpResponse<BaseModel>>() {
        @Override
        public void call(ModelHttpResponse<BaseModel> response) {
            handleLoginResponse(response);
        }

        public void handleLoginResponse(ModelHttpResponse<BaseModel> response) {
            // A null response re-enables the button so the user can retry.
            if (response == null) {
                loginButton.setEnabled(true);
                return;
            }
            // Success needs both the HTTP result and the data object to report success; otherwise
            // the button is enabled again and any non-empty server message is shown.
            if (response.isSuccess() && response.getData() != null && response.getData().isSuccess()) {
                ServiceCenter.get(LoginCallback.class).autoLogin(getContext());
                finishHost();
            } else {
                loginButton.setEnabled(true);
                if (!TextUtils.isEmpty(response.getErrorMsg())) {
                    AlertDialogs.showAlert(getContext(), response.getErrorMsg());
                }
            }
        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Any touch inside this view hides the keyboard; failures, such as a context that is
            // not an Activity, are only printed.
            KeyboardUtils.hideKeyboard(((Activity) getContext()), this.getWindowToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Interception is left to the parent behaviour, so touches still reach children.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onActivityDestroy() {
        // Removes the delayed keyboard runnable so it cannot run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onActivityDestroy();
    }

    public void setRelieveUid(int uid) {
        this.relieveUid = uid;
    }
}
