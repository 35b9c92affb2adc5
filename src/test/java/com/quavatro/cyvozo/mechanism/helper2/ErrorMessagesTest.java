/*
 * Checks ErrorMessages.getErrorMessage against the app's string resources. Codes 603 and 604 map
 * to the account and session texts, and 18 maps to the disk-full playback text. Codes 19 and 33
 * both map to the server-connection text. Codes 34 and 500 give an empty string, not null.
 */
package com.quavatro.cyvozo.mechanism.helper2;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.quavatro.cyvozo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Server error codes become the texts the login and account screens show. */
@RunWith(RobolectricTestRunner.class)
public class ErrorMessagesTest {

    @Test
    public void mapsKnownCodesAndTheConnectionRangeAndLeavesOthersEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.account_user_pass_error), ErrorMessages.getErrorMessage(603));
        assertEquals(context.getString(R.string.login_session_timeout), ErrorMessages.getErrorMessage(604));
        assertEquals(context.getString(R.string.play_fail_disk_full), ErrorMessages.getErrorMessage(18));
        // 19 and 33 are checked as the two ends of the connection range; 34, just past it, already
        // returns empty.
        assertEquals(context.getString(R.string.network_connect_server_error), ErrorMessages.getErrorMessage(19));
        assertEquals(context.getString(R.string.network_connect_server_error), ErrorMessages.getErrorMessage(33));
        assertEquals("", ErrorMessages.getErrorMessage(34));
        assertEquals("", ErrorMessages.getErrorMessage(500));
    }
}
