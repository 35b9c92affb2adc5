/*
 * A deprecated base activity that receives Tencent share results and turns them into event reports
 * and toasts. Subclasses get onActivityResult forwarding, in which results for request codes 10103
 * and 10104 with RESULT_OK are handed to Tencent.handleResultData with the shared listener. The
 * listener reads ShareManager's shareType when each callback fires, choosing event 50002 for type
 * 0 and 50003 for type 1. Any other type is ignored.
 */
package com.quavatro.cyvozo.common.widget.base;

import android.content.Intent;
import android.os.Bundle;

import com.quavatro.cyvozo.base.ui.toast.ToastUtil;
import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.mechanism.log.EventReporter;
import com.quavatro.cyvozo.mechanism.thirdpart.share.ShareManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

@Deprecated
public abstract class CyvoZoBaseShareActivity extends CyvoZoBaseActivity {
    /**
     * Completion, cancel and error map to status 1, 2 and 4 in the report; only completion and
     * cancel show a toast.
     */
    private final IUiListener shareListener = new IUiListener() {
        private long lastCompleteTime;

        {
            // -1 marks that no completion has been accepted yet, so the first callback always
            // passes the 300 ms check.
            this.lastCompleteTime = -1;
        }

        @Override
        public void onComplete(Object response) {
            long time = System.currentTimeMillis();
            // Ignore repeated completion callbacks within 300 ms.
            if (-1 == this.lastCompleteTime || time - this.lastCompleteTime >= 300) {
                // Only accepted callbacks move the mark, so completions at 1000, 1200 and 1350 ms
                // pass, are dropped, then pass, since 1350 − 1000 = 350.
                this.lastCompleteTime = System.currentTimeMillis();
                switch (ShareManager.getInstance().shareType) {
                    case 0:
                        EventReporter.getInstance().report(50002, 1, 0, "分享成功");
                        ToastUtil.show(CyvoZoBaseShareActivity.this.getString(R.string.share_success));
                        return;
                    case 1:
                        EventReporter.getInstance().report(50003, 1, 0, "分享成功");
                        ToastUtil.show(CyvoZoBaseShareActivity.this.getString(R.string.share_success));
                        return;
                    default:
                        return;
                }
            }
        }

        @Override
        public void onError(UiError error) {
            switch (ShareManager.getInstance().shareType) {
                case 0:
                    // Errors report the SDK's message text instead of a fixed string, and show no
                    // toast.
                    EventReporter.getInstance().report(50002, 4, 0, error.errorMessage);
                    return;
                case 1:
                    EventReporter.getInstance().report(50003, 4, 0, error.errorMessage);
                    return;
                default:
                    return;
            }
        }

        @Override
        public void onCancel() {
            switch (ShareManager.getInstance().shareType) {
                case 0:
                    EventReporter.getInstance().report(50002, 2, 0, "用户取消分享");
                    ToastUtil.show(CyvoZoBaseShareActivity.this.getString(R.string.share_cancel));
                    return;
                case 1:
                    EventReporter.getInstance().report(50003, 2, 0, "用户取消分享");
                    ToastUtil.show(CyvoZoBaseShareActivity.this.getString(R.string.share_cancel));
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so results with any other code never reach the listener from
        // here.
        if (10103 == requestCode && -1 == resultCode) {
            Tencent.handleResultData(data, this.shareListener);
        }
        if (10104 == requestCode && -1 == resultCode) {
            Tencent.handleResultData(data, this.shareListener);
        }
    }
}
