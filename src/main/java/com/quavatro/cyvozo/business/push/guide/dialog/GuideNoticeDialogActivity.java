/*
 * Hosts the notice dialog in its own activity so it can be raised from any context. start builds
 * the intent, onCreate shows a GuideNoticeDialog over a transparent window, and dismissing the
 * dialog finishes the activity, so the two close together.
 */
package com.quavatro.cyvozo.business.push.guide.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.mechanism.launcher.ActivityLauncher;

public class GuideNoticeDialogActivity extends CyvoZoBaseActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, GuideNoticeDialogActivity.class);
        // Starting an activity from a context that is not an Activity, such as a service or the
        // application, requires the new task flag.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ActivityLauncher.launch(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_dialog_activity);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final Dialog dialog = new GuideNoticeDialog(this);
        // Without this listener the transparent activity would stay open after the dialog is gone,
        // leaving an invisible activity on top.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialogInterface) {
                GuideNoticeDialogActivity.this.onDialogDismissed(dialogInterface);
            }
        });
        dialog.show();
    }

    private void onDialogDismissed(DialogInterface dialog) {
        finish();
    }

    // The back key is consumed so the dialog cannot be closed with it
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Every other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
}
