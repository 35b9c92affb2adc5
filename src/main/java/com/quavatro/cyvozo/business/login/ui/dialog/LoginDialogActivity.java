/*
 * Shows a login screen with one-tap carrier verification plus QQ, WeChat and phone login, and
 * drives each sign-in towards a shared completion path. onCreate starts the one-tap verifier. Its
 * callback either exchanges a token for a login or clicks one of the three login buttons. QQ
 * results arrive through onActivityResult and QqLoginCallback, WeChat codes arrive as a
 * BundleEntry event, and LoginPresenter reports back through the LoginResultListener methods. Most
 * successful results are stored in UserManager and reach completeLogin, which checks the returned
 * secret, fetches the profile, then opens profile editing or the main screen. The static
 * fromSource, set by launch, tags every tracking call.
 */
package com.quavatro.cyvozo.business.login.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.galleza.common.ui.app.annotation.ActivityConfig;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.login.event.LoginPhoneBindEvent;
import com.quavatro.cyvozo.business.login.handler.LoginResultHandler;
import com.quavatro.cyvozo.business.login.model.AccountCtrl;
import com.quavatro.cyvozo.business.login.model.ParsedJsonResponse;
import com.quavatro.cyvozo.business.login.model.manager.LoginDataManager;
import com.quavatro.cyvozo.business.login.presenter.LoginPresenter;
import com.quavatro.cyvozo.business.login.ui.PhoneVerifyActivity;
import com.quavatro.cyvozo.business.login.ui.onekey.JVerifyHelper;
import com.quavatro.cyvozo.business.login.ui.onekey.VerifyCallback;
import com.quavatro.cyvozo.business.login.ui.view.LoginResultListener;
import com.quavatro.cyvozo.business.login.ui.view.PhoneLoginView;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.entity.UserResultModel;
import com.quavatro.cyvozo.business.user.follow.model.manager.FollowRepository;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.common.util.EncodeUtils;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.dialog.AlertDialogs;
import com.quavatro.cyvozo.common.widget.dialog.InkeLoadingDialog;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.analytics.Analytics;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.entity.account.LoginTypeModel;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.launcher.ActivityLauncher;
import com.quavatro.cyvozo.mechanism.event.BundleEntry;
import com.quavatro.cyvozo.mechanism.event.EventManager;
import com.quavatro.cyvozo.mechanism.event.Ping;
import com.quavatro.cyvozo.mechanism.helper.DateHelper;
import com.quavatro.cyvozo.mechanism.log.LoginTrackLog;
import com.quavatro.cyvozo.mechanism.network.HtmlUrl;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginCallback;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.thirdpart.tencent.TencentLoginListener;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.WXAccount;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.linkedme.LinkedMeManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.microquation.linkedme.android.LinkedME;
import com.microquation.linkedme.android.callback.LMDLResultListener;
import com.microquation.linkedme.android.log.LMErrorCode;
import com.microquation.linkedme.android.util.LinkProperties;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Implements LoginResultListener so the LoginPresenter built with this activity can report WeChat
 * login outcomes back through onLoginSuccess, onLoginFail, onLiveEntered and onRegisterSuccess.
 */
@ActivityConfig(statusBarTransparent = true, statusBarDarkText = true)
public class LoginDialogActivity extends CyvoZoBaseActivity
    implements View.OnClickListener, LoginResultListener{

    /**
     * Created in onCreate; QqLoginCallback later writes the QQ access token, expiry and open id
     * into it after authorisation succeeds.
     */
    private Tencent tencentApi;
    /**
     * Only passed as the first argument to trackLoginOpen when the screen opens.
     */
    private String respTag = "resp";
    /**
     * Holds this activity through a weak reference; the same instance is given to tencentApi.login
     * and to Tencent.onActivityResultData, so both paths end in handleLoginInfo.
     */
    private IUiListener qqUiListener = new QqLoginCallback(this);
    /**
     * Set only by the QQ branch of onClick and cleared by every other accepted click;
     * onActivityResult forwards results to the Tencent SDK and tracks QQ cancellations only while
     * it is true.
     */
    private boolean qqLoginInProgress = false;
    private LoginPresenter loginPresenter;
    /**
     * Null whenever no dialog is held: showLoading creates it lazily and hideLoading dismisses it
     * and drops the reference.
     */
    private InkeLoadingDialog loadingDialog;
    private static int accountType;

    private View mobileLoginButton;
    private View wechatLoginButton;
    private View qqLoginButton;

    /**
     * Handles each parsed QQ platform login response on the main thread. Error code 0 with a model
     * is success, 1403 opens phone verification, and anything else shows a failure; a null
     * response is ignored.
     */
    private Action1<ParsedJsonResponse<LoginResultModel>> loginResultCallback =
            new Action1<ParsedJsonResponse<LoginResultModel>>() {
                @Override
                public void call(ParsedJsonResponse<LoginResultModel> response) {
                    handleLoginResult(response);
                }

                public void handleLoginResult(ParsedJsonResponse<LoginResultModel> response) {
                    if (response != null) {
                        LoginResultModel value = response.getValue();
                        // Success needs both error code 0 and a non-null model; code 0 with no
                        // model is tracked with result -1 and treated as a failure.
                        if (response.getErrorCode() == 0) {
                            if (value == null) {
                                LoginTrackLog.trackLoginResult("qq", -1, response.getErrorCode(), response.getErrorMessage(),
                                        fromSource);
                                LoginDialogActivity.this.onLoginFail(response.getErrorCode(), response.getErrorMessage());
                                return;
                            }
                            // The login type and result go into UserManager before completeLogin,
                            // which reads the session and uid from UserManager to build the
                            // expected secret.
                            LoginDataManager.getInstance().markShortPlayPraiseShown();
                            UserManager.getInstance().setLoginType(new LoginTypeModel("login_type_qq"));
                            UserManager.getInstance().setLoginResult(value);
                            // The boolean is turned into 1 or 0 because the tracking call takes an
                            // int.
                            int first_login = value.first_login ? 1 : 0;

                            LoginTrackLog.trackLoginResultWithGroup("qq", first_login, 0,
                                    null, fromSource, String.valueOf(getStatSource()));
                            LoginDialogActivity.this.completeLogin(value);
                            return;
                        }
                        LoginTrackLog.trackLoginResult("qq", 0, response.getErrorCode(),
                                response.getErrorMessage(), fromSource);
                        // Code 1403 goes to onRegisterSuccess, which opens PhoneVerifyActivity
                        // with the model's uid but returns without doing anything when the model
                        // is null.
                        if (response.getErrorCode() == 1403) {
                            LoginDialogActivity.this.onRegisterSuccess(value);
                        } else {
                            LoginDialogActivity.this.onLoginFail(response.getErrorCode(), response.getErrorMessage());
                        }
                    }
                }
            };

    /**
     * Last step after completeLogin: fetchUserInfo subscribes with this callback. A response with
     * data stores the user, hides loading, then opens profile editing if the profile is incomplete
     * or the main screen otherwise; a null response or null data is ignored.
     */
    private HttpCallback<ModelHttpResponse<UserResultModel>> userInfoCallback =
            new HttpCallback<ModelHttpResponse<UserResultModel>>() {
                @Override
                public void onSuccess(ModelHttpResponse<UserResultModel> response) {
                    handleUserInfo(response);
                }

                public void handleUserInfo(ModelHttpResponse<UserResultModel> response) {
                    if (response != null && response.getData() != null) {
                        UserResultModel resultModel = response.getData();
                        UserManager.getInstance().setUser(resultModel.user);
                        LoginDialogActivity.this.hideLoading();
                        if (UserManager.getInstance().isProfileIncomplete()) {
                            LoginDialogActivity.this.openPhoneInfoEdit();
                        } else {
                            LoginDialogActivity.this.openLiveRoom(null);
                        }
                    }
                }

                @Override
                public void onFail(int status, String errorMessage) {
                    // Failure shares the login failure path, which shows a toast and hides the
                    // loading dialog.
                    LoginDialogActivity.this.onLoginFail(status, errorMessage);
                }
            };
    /**
     * Receives one-tap verification results. onResult handles the token outcome: 6000 carries the
     * login token in content, 6002 is ignored, and other codes are only logged. onVerifyResult
     * maps the verifier page's own choices 1, 2 and 3 onto the phone, QQ and WeChat buttons.
     */
    private VerifyCallback verifyCallback = new VerifyCallback(this) {
        @Override
        public void onResult(int code, String content, String operator) {
            // 6000 时 content 为登录 token，不写入日志
            String loggedContent = code == 6000 ? "***" : content;
            Log.i("JIGUANG-VERIFICATION",
                    String.format("VerifyCallback, onResult: code = %d, content = %s, operator = %s", code, loggedContent, operator));
            AppLogger.e(String.format("VerifyCallback, onResult: code = %d, content = %s, operator = %s", code, loggedContent, operator));
            // Results can arrive after this screen has started finishing; they are logged and
            // dropped instead of touching a finishing activity.
            if (getActivity() == null || getActivity().isFinishing()) {
                AppLogger.e("Verify auth result, but activity is finished");
                return;
            }

            switch (code) {
                case 6000: {
                    LoginTrackLog.trackLoginClick("shanyan");
                    // The verifier's authorisation page is closed before the token is exchanged;
                    // the subscription splits into a result handler and an error handler.
                    JVerificationInterface.dismissLoginAuthActivity();

                    JVerifyHelper.loginWithToken(content)
                        .subscribe(model -> handleFastLoginResult(model), error -> handleFastLoginError(error));
                    break;
                }
                case 6002:
                    break;
                default:
                    AppLogger.e(">>>> 一键登录失败 <<<< code = " + code + ", content = " + content);
                    break;
            }

        }

        private void handleFastLoginResult(LoginResultModel model) {
            // dm_error 0 means success. A null model falls back to code 10001 and an empty
            // message, so onLoginFail(10001, "") shows the generic failure text.
            if (model != null && model.dm_error == 0) {
                LoginDialogActivity.this.completeLoginWithType(model, "login_type_fast_phone");
                LoginTrackLog.trackLoginResult("shanyan", 0, 0, model.error_msg, fromSource);
            } else {
                int errCode = model == null ? 10001: model.dm_error;
                String errMsg = model == null ? "": model.error_msg;
                LoginDialogActivity.this.onLoginFail(errCode, errMsg);
                AppLogger.e("一键登录失败, err = " + errMsg);
                LoginTrackLog.trackLoginResult("shanyan", -1, errCode, errMsg, fromSource);
            }
        }

        private void handleFastLoginError(Throwable error) {
            AppLogger.e("一键登录失败, err = " + error.getMessage());
            // Any error from the token exchange lands here; tracking gets the full stack trace
            // while the user gets the generic failure toast, because the message passed is null.
            LoginDialogActivity.this.onLoginFail(10001, null);
            LoginTrackLog.trackLoginResult("shanyan", -1, 10001, Log.getStackTraceString(error), fromSource);
        }

        @Override
        public void onVerifyResult(int loginType) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            LoginDialogActivity activity = (LoginDialogActivity) getActivity();
            // performClick runs the same onClick path as a direct tap, including the double-click
            // guard, tracking and the qqLoginInProgress flag.
            if (loginType == 1) {// 点击手机登录
                activity.mobileLoginButton.performClick();
            } else if (loginType == 2) {// 点击QQ登录
                activity.qqLoginButton.performClick();
            } else if (loginType == 3) { // 点击微信登录
                activity.wechatLoginButton.performClick();
            } else {
                AppLogger.e("unknown login type = " + loginType);
            }
        }
    };

    /**
     * Static nested class with a weak reference, so it holds no strong reference to the activity;
     * handleLoginInfo receives the QQ authorisation JSON.
     */
    private static class QqLoginCallback extends TencentLoginListener {
        private WeakReference<LoginDialogActivity> activityRef;

        QqLoginCallback(LoginDialogActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void handleLoginInfo(JSONObject jo) {
            LoginDialogActivity activity = this.activityRef.get();
            // The activity may already be collected when QQ returns; the result is then dropped
            // with no tracking.
            if (activity == null) {
                return;
            }
            if (jo == null) {
                activity.onLoginFail(-1, null);
                LoginTrackLog.trackThirdAuthFailure("qq", -1, "error", fromSource);
                return;
            }
            try {
                // getString throws JSONException when a key is absent, which the catch below turns
                // into onLoginFail(-1, null) and a tracked failure.
                final String token = jo.getString("access_token");
                String expires_in = jo.getString("expires_in");
                String openid = jo.getString("openid");
                // Credentials are copied into the SDK only when all three are non-empty; the
                // platform login below runs either way.
                if (!(TextUtils.isEmpty(token) || TextUtils.isEmpty(expires_in)
                        || TextUtils.isEmpty(openid))) {
                    activity.tencentApi.setAccessToken(token, expires_in);
                    activity.tencentApi.setOpenId(openid);
                }

                // Parsing succeeded, so the auth step is tracked with result 0 before the server
                // login starts.
                LoginTrackLog.trackThirdAuthFailure("qq", 0, null, fromSource);
                activity.showLoading();
                // observeOn moves the response to the main thread so loginResultCallback can
                // update the UI; dismissLoading runs after it for every emitted response.
                AccountCtrl.loginWithPlatform("qq", openid, token,
                        DateHelper.getCurrentDate(), DateHelper.getCurrentTime(), null, accountType).observeOn(
                        AndroidSchedulers.mainThread()).doOnNext(activity.loginResultCallback).doOnNext(response -> dismissLoading(activity, response)).subscribe(new DefaultSubscriber("LoginActivity loginWithThirdPlatformJ()"));
            } catch (JSONException e) {
                e.printStackTrace();
                activity.onLoginFail(-1, null);
                LoginTrackLog.trackThirdAuthFailure("qq", -1, e.toString(), fromSource);
            }
        }

        private static void dismissLoading(LoginDialogActivity activity, ParsedJsonResponse response) {
            activity.hideLoading();
        }

    }

    /**
     * Static, so it is shared by every instance and outlives any single activity; launch writes it
     * and each tracking call here reads it.
     */
    public static String fromSource;

    /**
     * @param from 模块标识
     */
    public static void launch(Context context, String from) {
        Intent intent = new Intent(context, LoginDialogActivity.class);
        // Except when opened from "launcher", the login screen clears the current task and starts
        // a new one, leaving it as the only screen in that task.
        if (!"launcher".equals(from)){
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        fromSource = from;
        ActivityLauncher.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One-tap verification starts before the layout is set; the button fields that
        // onVerifyResult clicks are assigned a few lines below.
        JVerifyHelper.startOneKeyLogin(this, verifyCallback);

        setContentView(R.layout.login_dialog_activity);

        mobileLoginButton = findViewById(R.id.login_mobile);
        qqLoginButton = findViewById(R.id.login_qq);
        wechatLoginButton = findViewById(R.id.login_wechat);

        registerEventBus();

        // The presenter receives this activity and reports WeChat login results back through the
        // LoginResultListener methods.
        loginPresenter = new LoginPresenter(this);

        bindClickListeners();

        TextView termsView = findViewById(R.id.txt_terms);
        termsView.setOnClickListener(this);
        TextView secretView = findViewById(R.id.txt_secret);
        secretView.setOnClickListener(this);



        tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", this);

        LoginTrackLog.trackLoginOpen(respTag, fromSource);

        // Each deep-link result stores its referred link properties in LinkedMeManager for later
        // use; onDestroy removes this listener.
        LinkedME.getInstance().setDeepLinkListener(new LMDLResultListener() {
            @Override
            public void dlResult(Intent deepLink, LMErrorCode errorCode) {
                super.dlResult(deepLink, errorCode);
                AppLogger.i("LinkedME_LinkPage LinkedMe/dlResult LMLink : " + (LinkProperties.getReferredLinkProperties() != null ? LinkProperties.getReferredLinkProperties() : ""));
                LinkedMeManager.INSTANCE.setPendingLinkProperties(LinkProperties.getReferredLinkProperties());
            }
        });

    }

    private void bindClickListeners() {
        // All three login buttons share onClick, which switches on the view id.
        findViewById(R.id.login_wechat).setOnClickListener(this);
        findViewById(R.id.login_mobile).setOnClickListener(this);
        findViewById(R.id.login_qq).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerEventBus();
        hideSoftInput(this);
    }

    /**
     * Called from onCreate and onResume; the isRegistered check turns the second call into a no-op
     * instead of a duplicate registration.
     */
    private void registerEventBus() {
        if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this))
            de.greenrobot.event.EventBus.getDefault().register(this);
    }

    private void unregisterEventBus() {
        if (de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
            de.greenrobot.event.EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes what onCreate set up: event bus, loading dialog, pending handler messages from
        // the inherited mHandler, the WeChat account and the deep-link listener.
        unregisterEventBus();
        hideLoading();
        if (this.mHandler != null) {
            this.mHandler.removeCallbacksAndMessages(null);
        }
        WXAccount.getInstance(this).release();
        LinkedME.getInstance().setDeepLinkListener(null);
        verifyCallback = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result shows a toast for any request code; it is tracked as a QQ failure,
        // with the request code as the message, only while a QQ login is in progress.
        if (resultCode == Activity.RESULT_CANCELED) {
            ToastUtils.show("授权失败");
            if (qqLoginInProgress)
                LoginTrackLog.trackThirdAuthFailure("qq", -1,
                        Integer.toString(requestCode), fromSource);
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Only RESULT_OK results reach the Tencent SDK, which then reports to qqUiListener and so
        // to handleLoginInfo.
        if (qqLoginInProgress) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqUiListener);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click past the double-click guard clears the QQ flag; only the QQ branch sets it again.
        if (ClickUtils.isFastDoubleClick(v)) {
            return;
        }
        qqLoginInProgress = false;
        switch (v.getId()) {
            case R.id.txt_terms:
                final WebKitParam infoParm = new WebKitParam(HtmlUrl.URL_PRIVACY.getUrl(), false,
                        ContextUtils.getString(R.string.login_terms_suffix));
                infoParm.canLongClick = false;
                infoParm.setFrom("from_agree_privacy");
                InKeWebActivity.openLinkNoLimit(this, infoParm);
                return;


            case R.id.txt_secret:
                final WebKitParam secret = new WebKitParam(HtmlUrl.URL_SECRET.getUrl(), false,
                        ContextUtils.getString(R.string.login_terms_secret));
                secret.canLongClick = false;
                secret.setFrom("from_agree_privacy");

                InKeWebActivity.openLinkNoLimit(this, secret);
                return;

            case R.id.login_wechat:
                // Any current session is cleared before a new WeChat login; the auth code later
                // comes back as a BundleEntry event.
                UserManager.getInstance().logout();
                LoginTrackLog.trackLoginClick("weixin");
                if (!WXAccount.getInstance(this).isWxInstalled()) {
                    AlertDialogs.showWeChatInstallPrompt(this);
                } else {
                    WXAccount.getInstance(this).login();
                }
                break;
            case R.id.login_qq:
                LoginTrackLog.trackLoginClick("qq");
                qqLoginInProgress = true;
                // The flag is set before the SDK call so that onActivityResult forwards the
                // authorisation result.
                UserManager.getInstance().logout();
                tencentApi.login(this, "all", qqUiListener);
                break;
            case R.id.login_mobile:
                LoginTrackLog.trackLoginClick("phone");
                // The source is handed to the phone login view through a static field, and the
                // flow continues in the LoginCallback service.
                PhoneLoginView.phoneLoginLogTag = fromSource;
                ServiceCenter.get(LoginCallback.class).logoutWithAccount(this, "FROM_LOGIN_DIALOG");

                break;

        }
    }

    public void onEventMainThread(BundleEntry bundle) {
        if (bundle == null) {
            return;
        }
        // A WeChat auth code arrives as the "_wxapi_sendauth_resp_token" extra; loading stays
        // shown until the presenter calls onLoginSuccess or onLoginFail.
        if (bundle.key.equals("get_weixin_code") && bundle.extras != null) {
            showLoading();
            LoginTrackLog.trackThirdAuthFailure("weixin", 0, null, fromSource);
            String code = bundle.extras.getString("_wxapi_sendauth_resp_token");

            this.loginPresenter.loginWithWeixin("weixin", code, AccountCtrl.buildSecret("", ""));
        } else {
            ToastUtils.show(ContextUtils.getString(R.string.login_request_wx_unionid_failure));
        }
        // Missing extras are also tracked as a failed WeChat auth step.
        if (bundle.extras == null) {
            LoginTrackLog.trackThirdAuthFailure("weixin", -1,
                    ContextUtils.getString(R.string.login_request_wx_unionid_failure), fromSource);
        }
    }

    /**
     * Any Ping event closes this screen.
     */
    public void onEventMainThread(Ping event) {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The loading dialog is hidden on every pause, including while a network login is still
        // running.
        hideLoading();
    }

    private void completeLogin(LoginResultModel login) {
        if (login == null)
            return;
        String phone = login.phone;
        String sec = login.secret;
        // The expected secret is built from the stored session and uid between fixed markers and
        // encoded; only when it equals login.secret does the method continue, otherwise it returns
        // silently.
        String mysec = "IKLOGIN#YOUR_SALT_PREFIX#" + UserManager.getInstance().getSession() + "#"
                + UserManager.getInstance().getUid() + "#YOUR_SALT_SUFFIX";
        if (!TextUtils.isEmpty(sec) && sec.equals(EncodeUtils.encode(mysec))) {
            FollowRepository.getInstance().refresh();
            EventManager.getInstance().post(1001, 0, 0, null);
            // With no phone on the account, the server decides: if binding is required,
            // registration is reported as false and the phone-binding flow starts, which later
            // answers with a LoginPhoneBindEvent; otherwise the profile fetch runs at once.
            if (TextUtils.isEmpty(phone)) {
                UserViewUtils.logToFile("", UserManager.getInstance().getUid());
                AppLogger.i("login_bind_phone:" + login.isOpenBindPhone());
                if (login.isOpenBindPhone()) {
                    Analytics.INSTANCE.reportRegister(String.valueOf(UserManager.getInstance().getUid()), false);
                    ServiceCenter.get(LoginCallback.class).logoutWithAccount(this, "LOGIN_PHONE_BIND");
                } else {
                    Analytics.INSTANCE.reportRegister(String.valueOf(UserManager.getInstance().getUid()), true);
                    fetchUserInfo();
                }

            } else {
                UserViewUtils.logToFile(phone, UserManager.getInstance().getUid());
                Analytics.INSTANCE.reportRegister(String.valueOf(UserManager.getInstance().getUid()), true);
                fetchUserInfo();
            }
        }
    }

    /**
     * Result of the phone-binding flow: success reports completion and resumes at fetchUserInfo,
     * failure logs the user out.
     */
    public void onEventMainThread(LoginPhoneBindEvent event) {
        if (event == null) {
            return;
        }
        if (event.loginStatus) {
            Analytics.INSTANCE.reportComplete();
            fetchUserInfo();
        } else {
            UserManager.getInstance().logout();
        }
    }

    private void openLiveRoom(LiveModel liveModel) {
        // The live model may be null, as when userInfoCallback opens the main screen; the login
        // screen finishes either way.
        DMGT.openMainWithLiveInfo(this,liveModel);
        finish();
    }

    /**
     * Always 0; tracking receives it as the string "0".
     */
    public static int getStatSource() {
        return 0;
    }

    @Override
    public void onLoginSuccess(LoginResultModel model) {
        UserManager.getInstance().setLoginType(new LoginTypeModel("login_type_wx"));
        UserManager.getInstance().setLoginResult(model);
        completeLogin(model);
        LoginDataManager.getInstance().markShortPlayPraiseShown();
    }

    private void fetchUserInfo() {
        // Runs only for a logged-in user with a non-zero uid; otherwise nothing is fetched and no
        // screen is opened.
        if (UserManager.getInstance().isLogin() && UserManager.getInstance().getUid() != 0) {
            UserInfoCtrl.getUserInfo(this.userInfoCallback, UserManager.getInstance().getUid()).subscribe();
        }
    }

    @Override
    public void onLoginFail(int status, String errorMessage) {
        // True means the generic text is shown: (-1, "timeout") and (500, null) both show
        // login_fail, while (500, "timeout") shows "timeout".
        boolean hasMessage = TextUtils.isEmpty(errorMessage) || status == -1;
        ToastUtils.show(hasMessage ? ContextUtils.getString(R.string.login_fail)
                : errorMessage);
        hideLoading();
    }

    private void openPhoneInfoEdit() {
        loginPresenter.openPhoneInfoEdit();
    }

    @Override
    public void onLiveEntered(LiveModel liveModel) {
        openLiveRoom(liveModel);
    }

    @Override
    public void onRegisterSuccess(LoginResultModel login) {
        if (login == null) {
            return;
        }
        hideLoading();
        // The uid is passed under the key "relieve_uid", and this screen finishes so that back
        // does not return to it.
        Intent intent = new Intent(this, PhoneVerifyActivity.class);
        intent.putExtra("relieve_uid", login.uid);
        startActivity(intent);
        finish();
    }

    /**
     * 只放行返回键，其余按键均被拦截
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    private void showLoading() {
        // An existing dialog is dismissed and shown again instead of replaced, so at most one
        // instance is held.
        if (loadingDialog != null) {
            loadingDialog.dismissIfAlive();
            loadingDialog.showIfAlive();
        } else {
            loadingDialog = new InkeLoadingDialog(this);
            loadingDialog.showIfAlive();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissIfAlive();
            // Dropping the reference makes the next showLoading build a new dialog; a second call
            // does nothing.
            loadingDialog = null;
        }
    }

    public void completeLoginWithType(LoginResultModel model, String loginType) {
        UserManager.getInstance().setLoginType(new LoginTypeModel(loginType));
        UserManager.getInstance().setLoginResult(model);
        // model must be non-null; the only caller here checks it first. A first fast-phone login
        // goes to LoginResultHandler instead of completeLogin, so the secret check in
        // completeLogin is not run on that path.
        if ("login_type_fast_phone".equals(loginType) && model.first_login) {
            new LoginResultHandler(this, model).fetchUserInfo();
        } else {
            completeLogin(model);
        }
    }

}
