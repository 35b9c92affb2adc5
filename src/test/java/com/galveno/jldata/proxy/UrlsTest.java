/*
 * Builds an ActiveRespond from a JSON activation answer and checks that Urls.update copies its
 * non-empty login url while the empty event url and the missing transfer url keep their built-in
 * values.
 */
package com.galveno.jldata.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galveno.jldata.server.ActiveRespond;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The activation answer sets the report urls; a url it leaves empty goes back to the built-in one. */
@RunWith(RobolectricTestRunner.class)
public class UrlsTest {

    @Test
    public void activeAnswerOverridesUrlsAndEmptyOnesFallBack() throws Exception {
        ActiveRespond respond = new ActiveRespond(new JSONObject(
                "{\"is_event\":\"0\",\"api_third_login\":\"https://login.vendor.example/v2/login\",\"api_event\":\"\"}"));
        // The text "0" is read as false.
        assertFalse(respond.isEvent);

        Urls.update(respond);
        assertEquals("https://login.vendor.example/v2/login", Urls.THIRD_LOGIN);
        // The answer's empty api_event does not replace the built-in value.
        assertEquals("https://event.vendor.example/v1/log/event", Urls.EVENT);
        // The answer has no transfer url at all, so this one stays as it was.
        assertEquals("https://super-api.vendor.example/v1/transfer/order", Urls.TRANSFER_ORDER);
    }
}
