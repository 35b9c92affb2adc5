/*
 * Shows a fixed-size, centered dialog that asks the user to turn on notifications. The constructor
 * removes the title, sets the layout and window size, then makes the dialog itself the open
 * button's listener. A tap opens the system notification settings only when notifications are
 * currently off, and the dialog closes either way.
 */
package com.quavatro.cyvozo.business.push.guide.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.business.push.guide.navigation.PushGuideNavigator;
import com.quavatro.cyvozo.common.util.NotificationUtil;

public class GuideNoticeDialog extends Dialog implements View.OnClickListener {
    private Activity activity;

    private Button openButton;

    public GuideNoticeDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        Window window = getWindow();
        if (window != null) {
            // The no-title feature has to be requested before setContentView in configureWindow
            // adds content, otherwise the window rejects the request.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            configureWindow(window);
            bindOpenButton();
        }
    }

    private void configureWindow(Window window) {
        setContentView(R.layout.guide_notice_dialog);

        WindowManager.LayoutParams params = window.getAttributes();
        // 280 by 340 dp are converted to pixels, so the dialog keeps the same physical size across
        // screen densities.
        params.width = (int) AndroidUnit.DP.toPx(280.0f);
        params.height = (int) AndroidUnit.DP.toPx(340.0f);
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void bindOpenButton() {
        openButton = (Button) findViewById(R.id.open_button);
        openButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!NotificationUtil.isNotificationEnabled(activity)) {
            PushGuideNavigator.openNotificationSettings(activity);
        }

        dismiss();
    }
}
