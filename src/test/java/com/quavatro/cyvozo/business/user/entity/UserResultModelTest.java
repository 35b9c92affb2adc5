package com.quavatro.cyvozo.business.user.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import org.junit.Test;

/** The profile screen reads the user info server result (api/user/info) through UserResultModel. */
public class UserResultModelTest {

    @Test
    public void readsProfileFieldsUnderTheirServerKeys() {
        String json = "{\"dm_error\":0,\"user\":{\"id\":1024,\"nick\":\"Mia\",\"gender\":0,"
                + "\"high\":\"165cm\",\"annual_income\":\"10-20w\",\"haveselfcar\":\"yes\","
                + "\"verify_list\":[{\"id\":3,\"reason\":\"Singer\",\"is_selected\":true}]}}";

        UserModel user = new Gson().fromJson(json, UserResultModel.class).user;

        assertEquals(1024, user.id);
        assertEquals("Mia", user.nick);
        assertEquals("165cm", user.height);
        assertEquals("10-20w", user.annualIncome);
        assertEquals("yes", user.haveSelfCar);
        assertEquals("Singer", user.verify_list.get(0).reason);
        assertTrue(user.verify_list.get(0).is_selected);
        // Keys the result leaves out keep the model's defaults.
        assertEquals("", user.portrait);
    }
}
