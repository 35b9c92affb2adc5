/*
 * Launch activity that shows the launcher layout, waits one second, then either asks for the
 * required permissions or starts the session check. Once permissions are granted,
 * initAndCheckSession refreshes the atom parameters, starts tracking, tags crash reports with the
 * user id and calls checkSession. Granting can come from the permission callback or from returning
 * from the settings page in onResume. checkSession sends the stored session to the server, opens
 * the main or login screen from the answer and the local login state, then finishes. The flags
 * requestingPermission, launched and fromPermissionSettings keep these paths from overlapping.
 */
package com.wellara.chorus.ktv.launcher;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.wellara.chorus.R;
import com.wellara.chorus.application.AppStartup;
import com.wellara.chorus.core.AppServices;
import com.wellara.chorus.dialog.DialogHelper;
import com.wellara.chorus.permission.PermissionConfig;
import com.wellara.chorus.navigation.LoginNavigator;
import com.wellara.chorus.http.ApiRequest;
import com.wellara.chorus.ktv.home.entity.CheckSessionEntity;
import com.wellara.chorus.ktv.home.http.NetManager;
import com.wellara.chorus.track.TrackManager;
import com.wellara.chorus.user.UserManager;
import com.wellara.chorus.utils.DeviceUtils;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

public class ChorusLauncher extends FragmentActivity implements View.OnClickListener, InkePermission.PermissionCallbacks {
    // Set once the user was sent to the permission settings page
    boolean fromPermissionSettings = false;
    /**
     * True while a permission request is in progress; checkSession does nothing until it is
     * cleared.
     */
    private boolean requestingPermission = false;
    /**
     * Bound to the main looper, so the delayed runnables run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    // Set once the session check went out, so the next screen is opened only once
    private boolean launched = false;

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Full screen layout without status bar
        getWindow().getDecorView().setSystemUiVisibility(1028);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets rootWindowInsets = getWindow().getDecorView().getRootWindowInsets();
            if (rootWindowInsets != null && rootWindowInsets.getDisplayCutout() != null) {
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                // Extend the layout into the display cutout
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(attributes);
            }
        }
        setContentView(R.layout.activity_launcher);
        // The one second delay keeps the launcher layout on screen before any permission prompt or
        // network call.
        this.handler.postDelayed(new Runnable() {

            @Override
            public final void run() {
                // If not all permissions are granted but no denied ones are reported, the runnable
                // returns without requesting permissions or checking the session.
                if (!PermissionConfig.isAllGranted()) {
                    String[] missing = PermissionConfig.getDeniedPermissions(PermissionConfig.REQUIRED_PERMISSIONS);
                    if (missing != null && missing.length > 0) {
                        ChorusLauncher.this.requestingPermission = true;
                        ResourceUtils.showToast(R.string.apply_for_permission);
                        // The answer comes back through onRequestPermissionsResult and then
                        // onPermissionsGranted or onPermissionsDenied.
                        InkePermission.requestPermissions(ChorusLauncher.this, 100, missing);
                        return;
                    }
                    return;
                }
                ChorusLauncher.this.initAndCheckSession();
            }
        }, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to InkePermission, which calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        InkePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Shared start path for the permission callback and for the return from settings; the session
     * check runs last, after the parameters, tracking and crash user id are set.
     */
    private void initAndCheckSession() {
        AppServices.AtomParamsManager.getInstance().refresh();
        TrackManager.init();
        CrashReport.setUserId(String.valueOf(UserManager.getInstance().getUid()));
        checkSession();
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean granted = InkePermission.hasPermissions(PermissionConfig.REQUIRED_PERMISSIONS);
        // The flag is set only by the deny dialogs, so this branch runs only when returning from
        // the settings page.
        if (this.fromPermissionSettings) {
            if (!granted) {
                // Still missing permissions: the dialog shows again and its confirm sends the user
                // back to settings, so the app cannot go past the launcher without them.
                DialogHelper.showOneButtonDialog(this, PermissionConfig.getDenyMessage(), "", new InkeDialogOneButton.ConfirmListener() {

                    @Override
                    public final void onConfirm(Dialog dialog) {
                        dialog.setCancelable(false);
                        ChorusLauncher.this.fromPermissionSettings = true;
                        PermissionConfig.openSettings(ChorusLauncher.this);
                        dialog.cancel();
                    }
                });
            } else {
                // Must be cleared before initAndCheckSession, otherwise checkSession would return
                // early.
                this.requestingPermission = false;
                initAndCheckSession();
                AppStartup.initAfterPermission();
                // Second attempt after 500 ms; if the first call already went out, launched makes
                // this one a no-op.
                this.handler.postDelayed(new Runnable() {

                    @Override
                    public final void run() {
                        ChorusLauncher.this.checkSession();
                    }
                }, 500);
            }
        }
        DeviceUtils.setState(0);
    }

    private void checkSession() {
        // Both guards keep the request and the navigation to a single run, even though several
        // paths call this method.
        if (!this.requestingPermission && !this.launched) {
            if (InkePermission.hasPermissions(PermissionConfig.REQUIRED_PERMISSIONS)) {
                // Set before the request is sent, so calls made while it is in flight are ignored.
                this.launched = true;
                HttpCallback httpCallback = new HttpCallback() {

                    @Override
                    public void onSuccess(HttpResponse httpResponse) {
                        CheckSessionEntity checkSessionEntity = (CheckSessionEntity) ((JsonHttpResponse) httpResponse).getResult();
                        // With no result, the choice falls back to local state: a logged-in user
                        // with user info goes to the main screen, anyone else goes to login.
                        if (checkSessionEntity == null) {
                            UserManager.getInstance().isLogin();
                            UserManager.getInstance().hasUserInfo();
                            if (UserManager.getInstance().isLogin() && UserManager.getInstance().hasUserInfo()) {
                                AppServices.AtomParamsManager.getInstance().refresh();
                                LoginNavigator.openMain(ChorusLauncher.this);
                            } else {
                                LoginNavigator.openLogin(ChorusLauncher.this);
                            }
                        } else if (checkSessionEntity.is_pre_expire) {
                            UserManager.getInstance().logout();
                            LoginNavigator.openLogin(ChorusLauncher.this);
                        } else {
                            UserManager.getInstance().isLogin();
                            UserManager.getInstance().hasUserInfo();
                            if (UserManager.getInstance().isLogin() && UserManager.getInstance().hasUserInfo()) {
                                AppServices.AtomParamsManager.getInstance().refresh();
                                LoginNavigator.openMain(ChorusLauncher.this);
                            } else {
                                LoginNavigator.openLogin(ChorusLauncher.this);
                            }
                        }
                        // Closes the launcher after the next screen is opened.
                        ChorusLauncher.this.finish();
                    }

                    @Override
                    public void onFail(int code, String message) {
                        UserManager.getInstance().isLogin();
                        UserManager.getInstance().hasUserInfo();
                        if (UserManager.getInstance().isLogin() && UserManager.getInstance().hasUserInfo()) {
                            AppServices.AtomParamsManager.getInstance().refresh();
                            LoginNavigator.openMain(ChorusLauncher.this);
                        } else {
                            LoginNavigator.openLogin(ChorusLauncher.this);
                        }
                        ChorusLauncher.this.finish();
                    }
                };
                // The locally stored session is the only value sent with the check.
                String session = UserManager.getInstance().getSession();
                NetManager.SessionParam sessionParam = new NetManager.SessionParam();
                sessionParam.session = session;
                ApiRequest.request(sessionParam, new JsonHttpResponse(CheckSessionEntity.class), httpCallback).subscribe();
            }
        }
    }

    @Override
    public final void onPermissionsGranted(int requestCode, List<String> perms) {
        // The callback may report only part of the request, so the full required set is checked
        // again before starting.
        if (InkePermission.hasPermissions(PermissionConfig.REQUIRED_PERMISSIONS)) {
            this.requestingPermission = false;
            AppStartup.initAfterPermission();
            initAndCheckSession();
        }
    }

    @Override
    public final void onPermissionsDenied(int requestCode, List<String> perms) {
        // Confirming opens the permission settings and sets fromPermissionSettings, so onResume
        // checks the permissions again when the user returns.
        DialogHelper.showOneButtonDialog(this, PermissionConfig.getDenyMessage(), "", new InkeDialogOneButton.ConfirmListener() {

            @Override
            public final void onConfirm(Dialog dialog) {
                // The dialog is made non-cancelable here and then cancelled right away.
                dialog.setCancelable(false);
                PermissionConfig.openSettings(ChorusLauncher.this);
                ChorusLauncher.this.fromPermissionSettings = true;
                dialog.cancel();
            }
        });
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }
}
