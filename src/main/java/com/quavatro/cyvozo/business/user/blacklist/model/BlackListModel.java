package com.quavatro.cyvozo.business.user.blacklist.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.List;

/**
 * The type Black list model.
 */
public class BlackListModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    /**
     * The User.
     */
    @SerializedName("user")
    private List<UserModel> user;

    /**
     * Gets user.
     *
     * @return the user
     */
    public List<UserModel> getUser() {
        // Null when the response has no "user" field, since Gson leaves absent fields unset.
        return user;
    }

}
