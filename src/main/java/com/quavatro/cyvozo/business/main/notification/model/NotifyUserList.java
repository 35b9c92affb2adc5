package com.quavatro.cyvozo.business.main.notification.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

/**
 * One page of the link_notify_list result: the users (each with their live-notify switch) and the
 * server's total count.
 */
public class NotifyUserList extends BaseModel {
    private List<NotifyUser> users;
    private int total;

    public List<NotifyUser> getUsers() {
        return users;
    }

    public int getTotal() {
        return total;
    }
}
