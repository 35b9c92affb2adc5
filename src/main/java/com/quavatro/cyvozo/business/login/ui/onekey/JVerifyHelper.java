/*
 * Wraps the JVerification SDK for one-key phone login. initSdk must run first, because
 * startOneKeyLogin checks isInitSuccess and otherwise only logs an error. When init succeeded and
 * the network supports verification, it installs a custom auth page from buildUiConfig and
 * launches loginAuth with the caller's VerifyCallback. That page holds a bottom panel of three
 * labels, each reporting a fixed number to the same callback and dismissing the page.
 * loginWithToken hands a token on to PhoneLoginCtrl.verifyLogin.
 */
package com.quavatro.cyvozo.business.login.ui.onekey;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;

import com.galleza.common.ui.display.DisplayUtil;
import com.galleza.common.ui.util.DensityUtils;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.login.model.PhoneLoginCtrl;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.network.HtmlUrl;

import rx.Observable;

public class JVerifyHelper {

    /**
     * Debug mode is switched on before init, and the init result is only logged through
     * logInitResult.
     */
    public static void initSdk(Context context) {
        JVerificationInterface.setDebugMode(true);
        JVerificationInterface.init(context, JVerifyHelper::logInitResult);
    }

    private static void logInitResult(int code, String msg) {
        AppLogger.info(code + ", msg = " + msg);
    }

    /**
     * Returns silently after logging if init failed or the network can't do one-key login, so the
     * callback is never invoked in those cases.
     */
    public static void startOneKeyLogin(Activity activity, VerifyCallback callback) {
        AppLogger.info("-PhoneTokenHelper---- 尝试一键登录 -----");
        if (JVerificationInterface.isInitSuccess()) {
            if (!JVerificationInterface.checkVerifyEnable(activity)) {
                AppLogger.error("-PhoneTokenHelper---- 当前网络环境不支持一键登录 -----");
                return;
            }
            // The UI config is set before loginAuth so the auth page opens with the custom layout
            // and panel.
            JVerificationInterface.setCustomUIWithConfig(buildUiConfig(activity, callback));
            JVerificationInterface.loginAuth(activity, false, callback, new AuthPageEventListener() {
                @Override
                public void onEvent(int i, String s) {
                    // The event code and message are joined with no separator, so "12" followed by
                    // "msg" logs as "12msg".
                    String log = "auth page event: i = " + i + s;
                    Log.i("JIGUANG-VERIFICATION", log);
                }
            });
        } else {
            AppLogger.error("-PhoneTokenHelper---- SDK初始化失败 -----");
        }
    }

    /**
     * The logo, number, slogan and button offsets subtract the status bar height from fixed
     * values. For example, a 24 dp status bar puts the logo at 110 - 24 = 86 and the button at 373
     * - 24 = 349, so they keep their place under the transparent status bar. getStatusBarHeight is
     * called once per offset.
     */
    private static JVerifyUIConfig buildUiConfig(Activity activity, VerifyCallback callback) {
        return new JVerifyUIConfig.Builder()
                .setStatusBarTransparent(true)
                .setAuthBGImgPath("background_launcher")
                .setLogoImgPath("ic_launcher_bg")
                .setLogoHeight(139)
                .setLogoWidth(97)
                .setLogoOffsetY(110 - getStatusBarHeight(activity))
                .setNavHidden(true)
                .setNumberColor(0xffffffff)
                .setNumberSize(26)
                .setNumFieldOffsetY(285 - getStatusBarHeight(activity))
                .setSloganOffsetY(323 - getStatusBarHeight(activity))
                .setSloganTextColor(0xcdffffff)
                .setSloganTextSize(10)
                .setLogBtnHeight(50)
                .setLogBtnText("本机号码一键登录")
                .setLogBtnOffsetY(373 - getStatusBarHeight(activity))
                .setLogBtnWidth(222)
                .setLogBtnTextSize(16)
                .setLogBtnTextColor(0xff333333)
                .setLogBtnImgPath("bg_login_jverify")

                .setPrivacyNavReturnBtn(createBackButton(activity))
                .setPrivacyState(true)
                .setPrivacyCheckboxHidden(true)
                .setAppPrivacyOne("《用户服务协议》", HtmlUrl.URL_PRIVACY.getUrl())
                .setAppPrivacyTwo("", HtmlUrl.URL_SECRET.getUrl())
                .setPrivacyWithBookTitleMark(true)
                .setPrivacyText("登录即代表您同意", "", "", "")
                .setAppPrivacyColor(0x9affffff, 0xffffffff)
                .setPrivacyTextSize(10)
                .setPrivacyNavColor(0xffffffff)
                .setPrivacyNavTitleTextColor(0xff333333)

                .addCustomView(createLoginPanel(activity, callback), false, new JVerifyUIClickCallback() {
                    @Override
                    public void onClicked(Context context, View view) {
                        // Only logs the click; taps outside the panel's labels do not reach the
                        // callback.
                        AppLogger.info("一键登录自定义View按钮以外区域点击事件, view = " + (view != null ? view.toString() : "custom view"));
                    }
                })
                .build();
    }

    private static View createLoginPanel(Activity activity, VerifyCallback callback) {
        // The view is inflated with a null parent, so the XML root's layout params are dropped;
        // that is why RelativeLayout params are built and set below.
        View view = LayoutInflater.from(activity).inflate(R.layout.jverify_login_panel, null);
        TextView qq = (TextView) view.findViewById(R.id.login_qq);
        TextView mobile = (TextView) view.findViewById(R.id.login_mobile);
        TextView wechat = (TextView) view.findViewById(R.id.login_wechat);

        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The QQ label reports 2, the mobile label reports 1 and the WeChat label reports
                // 3. Each label dismisses the auth page right after reporting.
                callback.onVerifyResult(2);
                JVerificationInterface.dismissLoginAuthActivity();
            }
        });
        mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onVerifyResult(1);
                JVerificationInterface.dismissLoginAuthActivity();
            }
        });
        wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onVerifyResult(3);
                JVerificationInterface.dismissLoginAuthActivity();
            }
        });

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // Centres the panel horizontally and pins it 73 dp above the bottom of the auth page.
        lp.bottomMargin = DensityUtils.dpToPx(73);
        view.setLayoutParams(lp);

        return view;
    }

    private static ImageView createBackButton(Activity activity) {
        ImageView backBtn = new ImageView(activity);
        backBtn.setImageResource(R.drawable.ic_action_back_dark);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        // Vertically centred, with a 15 dp margin on the start side, so the button sits on the
        // right in right-to-left layouts.
        lp.setMarginStart(DensityUtils.dpToPx(15));
        backBtn.setLayoutParams(lp);
        return backBtn;
    }

    /**
     * Only delegates, so the Observable's threading and errors are whatever
     * PhoneLoginCtrl.verifyLogin provides.
     */
    public static Observable<LoginResultModel> loginWithToken(String loginToken) {
        return PhoneLoginCtrl.verifyLogin(loginToken);
    }

    // Status bar height in dp, used to shift the auth page offsets
    public static int getStatusBarHeight(Context context) {
        // Reads the height in pixels and converts it to dp so it matches the dp scale of the
        // offsets. For example, 72 px at a density of 3 gives 24.
        int height = DisplayUtil.getStatusBarHeightPx(context);
        return DensityUtils.pxToDp((float) height);
    }
}
