/*
 * Shows the phone verification screen with the same slide-in and slide-out transitions as phone
 * login. After the view's onViewHidden, it passes the relieve_uid intent extra to PhoneVerifyView
 * and notifies the view when the activity is destroyed.
 */
package com.quavatro.cyvozo.business.login.ui;

import android.content.Intent;
import android.os.Bundle;

import com.galleza.common.ui.app.annotation.ScreenStyle;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.login.ui.view.PhoneVerifyView;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;

@ScreenStyle(immersive = true, lightStatusBar = true, fitsSystemWindows = true)
public class PhoneVerifyActivity extends CyvoZoBaseActivity {

    private PhoneVerifyView verifyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enterAnimation();

        setContentView(R.layout.activity_phone_verify);

        verifyView = (PhoneVerifyView) findViewById(R.id.layout_phone_view);
        verifyView.onViewHidden();

        Intent intent = getIntent();
        if (null != intent) {
            // A missing extra yields 0, which is still passed on to setRelieveUid.
            int relieveUid = intent.getIntExtra("relieve_uid", 0);
            verifyView.setRelieveUid(relieveUid);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the exit transition replaces the default one.
        exitAnimation();
    }

    @Override
    protected void onDestroy() {
        // Lets the view release its work before the base class tears the activity down.
        verifyView.onActivityDestroy();
        super.onDestroy();
    }

    private void enterAnimation() {
        overridePendingTransition(R.anim.push_bottom_in, R.anim.empyt_anim);
    }

    private void exitAnimation() {
        overridePendingTransition(R.anim.empyt_anim, R.anim.push_bottom_out);
    }
}
