package com.quavatro.cyvozo.business.imchat.model;

import com.quavatro.cyvozo.business.imchat.entity.UserConfigEntity;
import com.quavatro.cyvozo.business.imchat.manager.IMChatNetManager;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import rx.Observable;

/**
 * Requests of the chat settings: clearing a contact list, the remind switch, the receive range and
 * the user's chat config.
 */
public class IMChatModel {

    /** Deletes every session of the contact type (e.g. 1 = greetings). */
    public Observable<ModelHttpResponse<BaseModel>> deleteContactList(int contactType) {
        return IMChatNetManager.deleteContactList(contactType);
    }

    /** Sets the remind switch (1 on, other off) of the contact type. */
    public Observable<ModelHttpResponse<BaseModel>> setRemind(int remind, int contactType) {
        return IMChatNetManager.setRemind(remind, contactType);
    }

    /** Sets who may message the user (1 everyone, 2 fans, 3 nobody) for the contact type. */
    public Observable<ModelHttpResponse<BaseModel>> setReceiveRange(int range, int contactType) {
        return IMChatNetManager.setReceiveRange(range, contactType);
    }

    public Observable<ModelHttpResponse<UserConfigEntity>> fetchUserConfig() {
        return IMChatNetManager.getUserConfig();
    }
}
