/*
 * Gates app start on privacy consent. onCreate forwards straight to CyvozoLauncher once consent is
 * stored; otherwise it shows PrivacyDialog with this activity as its listener. Confirming stores
 * consent, runs network, one-key verification and app initialization, then opens the launcher,
 * while cancelling just closes the activity. The two link callbacks open the agreement pages in
 * the in-app web view.
 */
package com.quavatro.cyvozo.business.commercial.launcher.privacy;

import android.content.Intent;
import android.os.Bundle;

import com.galleza.common.ui.app.annotation.ActivityConfig;
import com.quavatro.cyvozo.app.AppInitializer;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppUtils;
import com.quavatro.cyvozo.business.commercial.launcher.ui.CyvozoLauncher;
import com.quavatro.cyvozo.business.login.ui.onekey.JVerifyHelper;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.dialog.DialogUtils;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.network.http.NetworkInitializer;

/**
 * 启动页面
 * <p>
 * 首次启动时展示隐私协议窗口
 */
@ActivityConfig(fullScreen = true, translucentStatusBar = true)
public class SplashActivity extends CyvoZoBaseActivity implements PrivacyDialog.Listener {

    private PrivacyDialog privacyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // On the already-agreed path only the launcher is started, and the initialization calls in
        // enterApp are not run here.
        if (PrivacyPrefs.Companion.isAgreed()) {
            startActivity(new Intent(this, CyvozoLauncher.class));
            finish();
        } else {
            showPrivacyDialog();
        }
    }


    @Override
    public void onConfirm() {
        // Consent is saved before entering, so the next start takes the direct path in onCreate.
        PrivacyPrefs.Companion.markAgreed();
        enterApp();
    }

    @Override
    public void onCancel() {
        // Nothing is saved, so the dialog is shown again on the next start.
        finish();
    }

    @Override
    public void onUserAgreementClick() {
        // The page opens with long-click disabled and is tagged with the source
        // from_agree_privacy. Its title is the app name plus the service agreement suffix.
        WebKitParam param = new WebKitParam("https://app.example/user_service.html",
                false,
                AppUtils.getString(R.string.app_name) + "服务协议");
        param.canLongClick = false;
        param.setFrom("from_agree_privacy");
        InKeWebActivity.openLinkNoLimit(this, param);
    }

    @Override
    public void onPrivacyPolicyClick() {
        // The page opens with the same settings as the user agreement, and its title comes from
        // the terms string resource.
        WebKitParam param = new WebKitParam("https://app.example/privacy_protocol.html",
                false,
                AppUtils.getString(R.string.login_terms_secret));
        param.canLongClick = false;
        param.setFrom("from_agree_privacy");
        InKeWebActivity.openLinkNoLimit(this, param);
    }


    private void enterApp() {
        // Initialization runs in this order, and the launcher is opened only after
        // AppInitializer.initialize returns.
        NetworkInitializer.init(null, this);
        JVerifyHelper.initSdk(this);

        AppInitializer.initialize(getApplication());
        startActivity(new Intent(this, CyvozoLauncher.class));
        finish();
    }

    private void showPrivacyDialog() {
        // The dialog is created and wired to this listener once, then reused. Showing is skipped
        // while it is already visible, so repeated calls do not stack dialogs.
        if (privacyDialog == null) {
            privacyDialog = new PrivacyDialog(this);
            privacyDialog.setOnDialogChildViewClickListener(this);
        }
        if (privacyDialog == null || !privacyDialog.isShowing()) {
            DialogUtils.show(privacyDialog);
        }
    }

}
