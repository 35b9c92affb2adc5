package com.quavatro.cyvozo.business.login.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class LoginLayoutModel extends BaseModel {
    /**
     * Matches the element type that LoginLayoutSubscriber looks for when it picks the login layout to save.
     */
    public static final String TYPE_LOGIN = "login";
    private static final long serialVersionUID = 1;
    /**
     * May be null or empty; the layout handler skips both and keeps the saved layout.
     */
    private List<LoginLayoutElement> response;

    public List<LoginLayoutElement> getResponse() {
        return this.response;
    }

    public void setResponse(List<LoginLayoutElement> response) {
        this.response = response;
    }
}
