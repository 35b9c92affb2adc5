/*
 * Runs the settings screen: going back, checking for and installing an app update, opening the
 * about page and logging out. onCreate wires the rows to onClick and starts an update check whose
 * callback stores the result in updateEntity, sets updateCheckFailed and may show the red dot.
 * onClick later reads those fields, so what the update row does depends on whether that callback
 * has run. Confirming an upgrade downloads the package into the download folder, checks it with
 * hasSameSigner against the installed app, and only then hands it to the system installer.
 */
package com.wellara.chorus.ktv.home;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellara.chorus.R;
import com.wellara.chorus.dialog.TwoButtonDialog;
import com.wellara.chorus.navigation.LoginNavigator;
import com.wellara.chorus.ktv.home.entity.UpdateEntity;
import com.wellara.chorus.ktv.home.http.NetManager;
import com.wellara.chorus.ktv.view.base.BaseNotFixBatteryActivity;
import com.wellara.chorus.user.UserManager;
import com.wellara.chorus.utils.DownloadManager;
import com.wellara.chorus.utils.ToastUtils;
import com.quavatro.cyvozo.base.utils.android.AppUtils;
import com.quavatro.cyvozo.network.download.DownloadListener;
import com.quavatro.cyvozo.network.download.Downloader;
import com.quavatro.cyvozo.network.download.DownloadTask;
import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;
import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;
import com.quavatro.cyvozo.network.http.HttpCallback;

import java.io.File;
import java.util.Arrays;

/**
 * 设置页面
 */
public class SetActivity extends BaseNotFixBatteryActivity implements View.OnClickListener {
    private ImageView backButton;//返回按钮
    private View updateContainer;//更新版本
    private TextView versionText;//显示当前版本
    private View aboutContainer;//关于我们
    private View outContainer;//退出登录
    /**
     * Stays null until the update check returns non-null data; while null, tapping the update row
     * shows a toast instead of offering an upgrade.
     */
    UpdateEntity updateEntity;//版本更新实体
    /**
     * Read only in onClick when no update is on offer, to choose between the check-failed toast
     * and the up-to-date toast; it stays false until a callback arrives.
     */
    boolean updateCheckFailed;//Set when the last update check failed.
    /**
     * Hidden in onCreate and made visible only by a successful check with update_status true;
     * nothing here hides it again.
     */
    View redDot;//The red dot which indicates is there new version.
    /**
     * Set in onConfirm from the update URL and read again in onComplete, which rebuilds the
     * downloaded file's path from it rather than from the task.
     */
    String fileName;


    /**
     * 生命周期方法，页面创建
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_set);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        updateContainer = findViewById(R.id.update_container);
        updateContainer.setOnClickListener(this);
        versionText = (TextView) findViewById(R.id.tv_update);
        versionText.setText("当前版本" + AppUtils.getVersionName(this));
        redDot = findViewById(R.id.view_red);
        redDot.setVisibility(View.GONE);
        aboutContainer = findViewById(R.id.about_container);
        aboutContainer.setOnClickListener(this);
        outContainer = findViewById(R.id.out_container);
        outContainer.setOnClickListener(this);


        /**
         * 查询是否有新版本
         *
         */
        HttpCallback<JsonHttpResponse<UpdateEntity>> httpCallback = new HttpCallback<JsonHttpResponse<UpdateEntity>>() {
            @Override
            public void onSuccess(JsonHttpResponse<UpdateEntity> response) {
                // Any response clears an earlier failure flag, even one that carries no data.
                updateCheckFailed = false;
                final UpdateEntity tempUpdateEntity = response.getData();
                // Null data leaves updateEntity as it was, so the update row keeps its previous
                // behaviour.
                if (tempUpdateEntity != null) {
                    updateEntity = tempUpdateEntity;
                    if (updateEntity.update_status) {//存在新版本
                        redDot.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Failures are recorded. updateEntity keeps its previous value, usually null.
            @Override
            public void onFail(int errorCode, String message) {
                updateCheckFailed = true;
            }
        };
        String current = String.valueOf(AppUtils.getVersionCode(this));
        // The returned Observable is subscribed with no handlers of its own; this screen reacts
        // only through httpCallback.
        NetManager.checkUpdate(httpCallback).subscribe();
    }


    /**
     * 页面内点击事件监听
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back://返回键，关闭本页面
                finish();
                break;
            case R.id.update_container://更新容器
                // An upgrade is offered only when a check has returned data and that data says a
                // newer version exists; any other case falls through to a toast.
                if (updateEntity != null && updateEntity.update_status) {//服务器存在新版本
                    TwoButtonDialog newDialog = new TwoButtonDialog(this, "确认升级吗？");
                    newDialog.setRobMikeClickListener(new TwoButtonDialog.RobMikeClickListener() {
                        @Override
                        public void onConfirm() {
                            // 使用更新的版本
                            ToastUtils.show("开始下载");
                            // With an empty URL the confirm ends after the start toast and nothing
                            // is downloaded.
                            if (!TextUtils.isEmpty(updateEntity.update_url)) {
                                ReqDonwloadParam params = new ReqDonwloadParam(updateEntity.update_url);
                                fileName = DownloadManager.getFileName(updateEntity.update_url);
                                // Forces an .apk suffix, e.g. a name chorus_2 becomes chorus_2.apk
                                // while chorus_2.apk is kept as is; an empty name is left empty.
                                if (!TextUtils.isEmpty(fileName) && !fileName.endsWith(".apk")) {
                                    fileName = fileName + ".apk";
                                }
                                // If a file with this name is already in the download folder,
                                // it is deleted first so a fresh copy is downloaded.
                                File existing = new File(DownloadManager.getDownloadDir() + fileName);
                                // Short-circuit: the download starts only when no old file exists
                                // or its deletion succeeded; if the delete fails, nothing further
                                // happens.
                                if (!existing.exists() || existing.delete()) {
                                    params.fileName = fileName;
                                    params.folder = DownloadManager.getDownloadDir();
                                    Downloader.download(new DownloadListener() {
                                        @Override
                                        public void onProgress(DownloadTask task) {
                                            new StringBuilder().append(task.progress);
                                        }

                                        @Override
                                        public void onComplete(DownloadTask task) {
                                            // Installation goes ahead only when the task reports a
                                            // file path; the file itself is located from the
                                            // download folder and fileName.
                                            if (!TextUtils.isEmpty(task.filePath)) {
                                                File apkFile = new File(DownloadManager.getDownloadDir() + fileName);
                                                // A package whose name or signatures differ from the
                                                // running app is deleted and never offered to the
                                                // installer.
                                                if (!hasSameSigner(apkFile.getAbsolutePath())) {
                                                    apkFile.delete();
                                                    return;
                                                }
                                                // ACTION_VIEW on a file URI with the package-archive
                                                // MIME type hands the downloaded file to the system
                                                // installer, started in a new task.
                                                Intent intent = new Intent("android.intent.action.VIEW");
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                                                startActivity(intent);
                                            }
                                        }

                                        // Download errors are reported to the user.
                                        @Override
                                        public void onError(DownloadTask task, String errMsg, Exception e) {
                                            ToastUtils.show("下载失败");
                                        }
                                    }, params).start();
                                }
                            }
                        }

                        @Override
                        public void onCancel() {
                            //取消
                        }
                    });
                    newDialog.show();

                } else ToastUtils.show(updateCheckFailed ? "检查更新失败" : "当前已是最新版本");
                break;
            case R.id.about_container://关于我们
                LoginNavigator.openWebPage(this, "关于我们", "http://h5.app.example/about/index.html#/");
                break;
            case R.id.out_container://退出登录
                TwoButtonDialog dialog = new TwoButtonDialog(this, null);
                dialog.setRobMikeClickListener(new TwoButtonDialog.RobMikeClickListener() {
                    @Override
                    public void onConfirm() {
                        // Order: the user session is cleared, the login screen is started, and
                        // only then is this screen finished.
                        UserManager.getInstance().logout();
                        LoginNavigator.toLogin(SetActivity.this);
                        finish();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dialog.show();
                break;
        }
    }

    /**
     * 校验安装包与当前应用的包名和签名是否一致
     */
    private boolean hasSameSigner(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            // Reads the downloaded archive's package name and signatures without installing it; a
            // file that cannot be parsed gives null.
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            // An unreadable, unsigned or differently named package fails at once, before the
            // installed app is queried.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the signature arrays element by element, so both must hold
            // the same signers in the same order.
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package info cannot be found, the check returns false.
            return false;
        }
    }


}
