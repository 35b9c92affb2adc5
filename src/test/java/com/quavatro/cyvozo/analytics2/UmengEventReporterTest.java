/*
 * Logs out and reports a startup event while signed out, then sets a login result with uid 4242
 * and reports a charge success. The test reads the last line ShadowLog holds for the analytics tag
 * and expects the charge event with the new uid, so the uid is read when each event is sent.
 * tearDown logs out so the uid does not reach later tests.
 */
package com.quavatro.cyvozo.analytics2;

import static org.junit.Assert.assertTrue;

import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Each event carries the uid of the user signed in when it is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class UmengEventReporterTest {

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
    }

    @Test
    public void eventAfterLoginCarriesTheNewUid() {
        // Starts signed out whatever an earlier test left.
        UserManager.getInstance().logout();
        UmengEventReporter.reportStartup();
        LoginResultModel login = new LoginResultModel();
        login.uid = 4242;
        UserManager.getInstance().setLoginResult(login);

        UmengEventReporter.reportChargeSuccess("gear1", "wechat");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MobclickAgent");
        // The charge event is reported last, so it is the last entry; an empty log would make this
        // index -1 and throw.
        String last = logs.get(logs.size() - 1).msg;
        assertTrue(last, last.startsWith("event charge_success") && last.contains("uid=4242"));
    }
}
