/*
 * Shows the phone login screen, sliding it up from the bottom on entry and back down on exit. The
 * FROM_PHONE_LOGIN intent extra is stored and handed to PhoneLoginView before onViewHidden runs.
 * On back press, if that source equals LOGIN_PHONE_BIND, a LoginPhoneBindEvent(false) is posted on
 * the default EventBus before the activity closes.
 */
package com.quavatro.cyvozo.business.login.ui;

import android.os.Bundle;

import com.galleza.common.ui.app.annotation.ScreenStyle;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.login.event.LoginPhoneBindEvent;
import com.quavatro.cyvozo.business.login.ui.view.PhoneLoginView;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;

import de.greenrobot.event.EventBus;

@ScreenStyle(immersive = true, lightStatusBar = true, fitsSystemWindows = true)
public class PhoneLoginActivity extends CyvoZoBaseActivity {

    private PhoneLoginView loginView;

    private String fromSource = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enterAnimation();

        setContentView(R.layout.activity_phone_login);

        // getStringExtra returns null when the extra is absent, replacing the empty default. The
        // constant-first equals in onBackPressed keeps that null case from throwing.
        fromSource = getIntent().getStringExtra("FROM_PHONE_LOGIN");
        loginView = (PhoneLoginView) findViewById(R.id.layout_phone_view);
        loginView.fromSource = fromSource;
        loginView.onViewHidden();
    }

    @Override
    public void finish() {
        super.finish();
        // The override runs after super.finish, so the slide-down transition applies to this
        // close.
        exitAnimation();
    }

    @Override
    protected void onDestroy() {
        // The view is told first, while the activity is still intact.
        loginView.onActivityDestroy();
        super.onDestroy();
    }

    private void enterAnimation() {
        overridePendingTransition(R.anim.push_bottom_in, R.anim.empyt_anim);
    }

    private void exitAnimation() {
        overridePendingTransition(R.anim.empyt_anim, R.anim.push_bottom_out);
    }

    @Override
    public void onBackPressed() {
        if ("LOGIN_PHONE_BIND".equals(fromSource)) {
            EventBus.getDefault().post(new LoginPhoneBindEvent(false));
        }
        super.onBackPressed();
    }
}
