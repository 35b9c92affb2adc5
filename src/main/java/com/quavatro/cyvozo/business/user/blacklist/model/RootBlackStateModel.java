package com.quavatro.cyvozo.business.user.blacklist.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

/**
 * The type Root black state model.
 */
public class RootBlackStateModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    /**
     * The User.
     */
    @SerializedName("user")
    private List<BlackStateUser> user;

    /**
     * Gets user.
     *
     * @return the user
     */
    public List<BlackStateUser> getUser() {
        // Null when the response has no "user" field. gotoChatRoom checks for empty before reading
        // the first entry.
        return user;
    }

}
