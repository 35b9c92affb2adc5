/*
 * Runs the launch popups: an app update check and a chain of safety dialogs. The constructor
 * builds an update manager whose listener records dismissal, and a safety loader whose result
 * marks safety as checked, stores the result code and starts the dialog chain. Callers are
 * expected to call start to register with EventBus and the listener, then showPopups to load
 * safety info and check for updates, and stop to unregister. In the chain, the safety notice comes
 * first, then the checker's dialog, then the limit dialog, and each step starts when the one
 * before it is dismissed.
 */
package com.quavatro.cyvozo.business.main.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.quavatro.cyvozo.appupdate.manager.AppUpdateManager;
import com.quavatro.cyvozo.appupdate.ui.AppUpdateListener;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.user.safety.SafetyConfig;
import com.quavatro.cyvozo.user.safety.SafetyDialogChecker;
import com.quavatro.cyvozo.user.safety.SafetyDialogHelper;
import com.quavatro.cyvozo.user.safety.SafetyEvents;
import com.quavatro.cyvozo.user.safety.loader.SafetyInfoLoader;

import de.greenrobot.event.EventBus;

public class PopDialogManager {
    private Context context;
    private boolean safetyChecked = false, updateDismissed = false;
    private int safetyResultCode;

    private AppUpdateManager updateManager;
    private SafetyInfoLoader safetyManager;

    public PopDialogManager(Context context) {
        this.context = context;
        this.updateManager = new AppUpdateManager(this.updateListener);
        this.safetyManager = new SafetyInfoLoader();
        this.safetyManager.setResultListener(new SafetyEvents.ResultListener() {
            @Override
            public void onResult(int resultCode, boolean noteOn) {
                PopDialogManager.this.safetyChecked = true;
                PopDialogManager.this.safetyResultCode = resultCode;
                PopDialogManager.this.showSafetyDialog(noteOn);
            }
        });
    }

    private AppUpdateListener updateListener = new AppUpdateListener() {
        @Override
        public void onUpdateDismissed() {
            PopDialogManager.this.updateDismissed = true;
        }
    };

    public void start() {
        // EventBus rejects a second registration of the same subscriber, so repeated calls to
        // start are guarded.
        if (!EventBus.getDefault().isRegistered(context)) {
            EventBus.getDefault().register(context);
        }
        this.updateListener.register();
    }

    public void showPopups() {
        this.loadSafetyInfo();
        this.checkAppUpdate();
    }

    public void checkAppUpdate() {
        this.updateManager.checkUpdate(context, "launcher");
    }

    public void loadSafetyInfo() {
        this.safetyManager.load(UserManager.getInstance().getUid());
    }

    private void showSafetyDialog(boolean noteOn) {
        // The notice appears only when noteOn is set and the shared noticeShown flag is still
        // false; otherwise the chain skips ahead to the checker dialog.
        if (!SafetyDialogHelper.noticeShown && noteOn) {
            DMGT.showSafetyNoticeDialog(this.context, (dialog) -> this.onSafetyDialogDismissed(dialog));
            SafetyDialogHelper.noticeShown = true;
        } else {
            tryShowSafetyDialog();
        }
    }

    private void onSafetyDialogDismissed(DialogInterface dialogInterface) {
        tryShowSafetyDialog();
    }

    private void tryShowSafetyDialog() {
        // The context is cast to Activity, so it must be one. When showIfNeeded returns false,
        // meaning nothing was shown, the limit step runs at once; otherwise it runs when that
        // dialog is dismissed.
        if (!SafetyDialogChecker.getInstance().showIfNeeded((Activity) this.context, (dialog) -> this.onPendingDialogDismissed(dialog))) {
            showPendingDialog();
        }
    }

    private void onPendingDialogDismissed(DialogInterface dialogInterface) {
        showPendingDialog();
    }

    private void showPendingDialog() {
        boolean isLimit;
        // When dialogs are disabled in config, the chain ends here.
        if (!SafetyConfig.getInstance().isDialogEnabled()) {
            return;
        }

        // For example, a code of -2 shows the limit dialog with isLimit true, -1 shows it with
        // isLimit false, and any other code shows nothing.
        switch (this.safetyResultCode) {
            case -2:
                isLimit = true;
                break;
            case -1:
                isLimit = false;
                break;
            default:
                return;
        }
        boolean isNoteOn = SafetyConfig.getInstance().isNoteOn();

        SafetyDialogHelper.getInstance().showLimitDialog(isLimit, isNoteOn, (Activity) this.context, null);
    }

    public void stop() {
        // Unregisters with no check, so this call should pair with an earlier start.
        EventBus.getDefault().unregister(context);
        this.updateListener.unregister();
    }

    public boolean isUpdateDismissed() {
        return this.updateDismissed;
    }

    public boolean isSafetyChecked() {
        return this.safetyChecked;
    }
}
