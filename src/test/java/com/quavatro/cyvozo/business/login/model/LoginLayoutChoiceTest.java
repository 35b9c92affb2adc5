/*
 * Feeds hand-built answers to LoginLayoutSubscriber.handleLayoutResponse and reads back the
 * login_layout preference. response parses the JSON with Gson into a ModelHttpResponse marked
 * successful, so no network is involved.
 */
package com.quavatro.cyvozo.business.login.model;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.quavatro.cyvozo.business.login.entity.LoginLayoutModel;
import com.quavatro.cyvozo.mechanism.storage.PreferenceCache;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server's layout list (serviceinfo/layout) picks the sign-in page layout: the "login" entry's
 * number is stored under "login_layout"; a number outside 0..3 falls back to 0.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginLayoutChoiceTest {

    @After
    public void tearDown() {
        // Writing 0 and committing leaves the preference at its fallback value for later tests.
        PreferenceCache.getInstance().putInt("login_layout", 0);
        PreferenceCache.getInstance().commitEdits();
    }

    @Test
    public void loginEntrySetsLayoutAndOutOfRangeFallsBackToZero() {
        // The share entry is skipped; only the login entry's layout, 2, is stored.
        new LoginLayoutSubscriber().handleLayoutResponse(response(
                "{\"response\":[{\"type\":\"share\",\"layout\":1},{\"type\":\"login\",\"layout\":2}]}"));
        // The default of -1 makes a missing key fail the test instead of passing as 0.
        assertEquals(2, PreferenceCache.getInstance().getInt("login_layout", -1));

        // 7 lies outside 0..3, so the stored value falls back to 0.
        new LoginLayoutSubscriber().handleLayoutResponse(response("{\"response\":[{\"type\":\"login\",\"layout\":7}]}"));
        assertEquals(0, PreferenceCache.getInstance().getInt("login_layout", -1));
    }

    private static ModelHttpResponse<LoginLayoutModel> response(String json) {
        ModelHttpResponse<LoginLayoutModel> response = new ModelHttpResponse<>(LoginLayoutModel.class);
        response.data = new Gson().fromJson(json, LoginLayoutModel.class);
        response.success = true;
        return response;
    }
}
