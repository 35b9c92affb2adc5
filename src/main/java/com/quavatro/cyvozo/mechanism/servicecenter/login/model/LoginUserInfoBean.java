package com.quavatro.cyvozo.mechanism.servicecenter.login.model;

/**
 * What the login screens show of the last account: its portrait, nick and count of unread messages.
 * Stored as JSON by the login module.
 */
public class LoginUserInfoBean {
    private String imgUrl;
    private String name;
    private int message;

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMessage(int message) {
        this.message = message;
    }
}
