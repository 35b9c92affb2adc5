package com.quavatro.cyvozo.business.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.audio.audience.ui.dialog.BindPhoneDialog;
import com.quavatro.cyvozo.business.login.ui.PhoneLoginActivity;
import com.quavatro.cyvozo.business.login.ui.dialog.LoginDialogActivity;
import com.quavatro.cyvozo.mechanism.http.HttpClient;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.start.StandIn;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.wellara.chorus.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import server.Server;

/**
 * The sign-in sheet's ways in: one-key (its SDK stand-in refuses), WeChat (the code WeChat hands to WXEntryActivity),
 * QQ (the SDK's answer to the sheet's listener), and binding a phone to an account that has none.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private Server server;
    private ActivityController<LoginDialogActivity> sheet;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        System.setProperty("server.sms.code", "246810");
        UserManager.getInstance().logout();
        sheet = Robolectric.buildActivity(LoginDialogActivity.class).setup();
    }

    @After
    public void tearDown() {
        sheet.pause().stop().destroy();
        System.clearProperty("server.sms.code");
        StandIn.stop();
    }

    private View screen() {
        return sheet.get().getWindow().getDecorView();
    }

    private boolean started(Class<? extends Activity> type) throws InterruptedException {
        return StandIn.until(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName());
        });
    }

    /** The carrier's one-key login is not to be had (its stand-in refuses), so the sheet offers the phone. */
    @Test
    public void oneKeyRefusedLeavesThePhoneWay() throws Exception {
        assertNotNull(StandIn.text(screen(), "Phone"));
        StandIn.tap(screen(), "Phone");
        assertTrue(started(PhoneLoginActivity.class));
    }

    /** WeChat's authorization code, handed back through WXEntryActivity, logs in the account it stands for. */
    @Test
    public void weChatCodeLogsInItsAccount() throws Exception {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "kai-wechat-code";
        entry.onResp(resp);
        assertTrue(StandIn.until(() -> UserManager.getInstance().getUid() == 100002));
        assertEquals("8613800000002", UserManager.getInstance().getLoginResult().phone);
    }

    /** A QQ sign-in makes an account without a phone; binding one with an SMS code gives it that phone. */
    @Test
    public void qqSignInThenBindAPhone() throws Exception {
        Field field = LoginDialogActivity.class.getDeclaredField("qqUiListener");
        field.setAccessible(true);
        IUiListener listener = (IUiListener) field.get(sheet.get());
        listener.onComplete(new JSONObject().put("access_token", "qq-token").put("expires_in", "7776000").put("openid", "qq-open-id-7"));
        assertTrue(StandIn.until(() -> UserManager.getInstance().getUid() >= 100100));
        int uid = UserManager.getInstance().getUid();
        HttpClient.getInstance().reportUser(); // the common params of the new login, as the app's HTTP component does
        assertEquals("", server.state.user(uid).phone);

        BindPhoneDialog bind = new BindPhoneDialog(sheet.get());
        bind.show();
        View dialog = bind.getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.et_phone)).setText("13800000009");
        dialog.findViewById(R.id.tv_get_verify_code).performClick();
        Field requestId = BindPhoneDialog.class.getDeclaredField("requestId");
        requestId.setAccessible(true);
        assertTrue("code sent", StandIn.until(() -> {
            try {
                return requestId.get(bind) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }));
        ((EditText) dialog.findViewById(R.id.et_verify_code)).setText("246810");
        dialog.findViewById(R.id.btn_bind_phone_confirm).performClick();
        assertTrue(StandIn.until(() -> UserManager.getInstance().hasPhone));
        assertTrue(server.state.user(uid).phone.endsWith("13800000009"));
    }
}
