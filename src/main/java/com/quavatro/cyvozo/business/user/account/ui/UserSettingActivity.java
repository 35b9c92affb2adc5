/*
 * Settings screen that hosts UserSettingView and ties a log upload helper to its lifecycle: the
 * shake upload starts on every resume and the manager is released on every stop. On destroy it
 * calls DMGT.startIfNotAlive only while a user is logged in.
 */
package com.quavatro.cyvozo.business.user.account.ui;

import android.os.Bundle;

import com.galleza.common.ui.app.annotation.ActivityConfig;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.push.CrashLogFiles;
import com.quavatro.cyvozo.business.user.account.ui.view.UserSettingView;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;
import com.quavatro.cyvozo.log.upload.manager.LogUploadManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;

@ActivityConfig(immersive = true, darkStatusBarIcons = true, fitsSystemWindows = true)
public class UserSettingActivity extends OnePageSwipebackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initContent() {
        showView(UserSettingView.class, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        uploadLogs();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUploadManager.getInstance().release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (UserManager.getInstance().isLogin()) DMGT.startIfNotAlive(this);
    }


    private void uploadLogs() {
        // Concatenating with an empty string turns the user id into text, and the log paths are
        // fetched from CrashLogFiles again on each resume.
        LogUploadManager.getInstance().startShakeUpload(this, "", UserManager.getInstance().getUid() + "", CrashLogFiles.getLogPaths(), R.drawable.pull_refresh);
    }

}
