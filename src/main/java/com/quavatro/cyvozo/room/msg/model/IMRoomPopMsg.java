package com.quavatro.cyvozo.room.msg.model;

import com.ralmevia.chatdata.entity.IChatContact;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.link.DeepLinkRouter;
import com.quavatro.cyvozo.business.imchat.util.ChatMessageFormatter;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContactEntity;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContentLastMsg;
import com.quavatro.cyvozo.business.imchat.manager.ChatRemindManager;
import com.quavatro.cyvozo.business.imchat.manager.IMChatStatisticsManager;
import com.quavatro.cyvozo.business.push.passthrough.PushModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.util.StringUtils;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.mechanism.image2.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.storage.PreferenceCache;
import com.quavatro.cyvozo.mechanism.user.UserManager;

public class IMRoomPopMsg implements ProguardKeep {
    public static final String PEERTYPE_CHAT = "1";
    public static final String PEERTYPE_GREET = "2";
    public int userId;
    public PushModel.Alert alert;
    public int peerType;
    public String link;

    public static IMRoomPopMsg buildRoomPopMsg(PushModel model) {
        if (model == null || model.alert == null) {
            return null;
        }

        if (model.sender == UserManager.getInstance().getUid()) {
            return null;
        }

        IMRoomPopMsg popMsg = new IMRoomPopMsg();

        String peerType = DeepLinkRouter.getUrlParam(model.link, "msgtype");
        if (PEERTYPE_CHAT.equals(peerType) || PEERTYPE_GREET.equals(peerType) && PreferenceCache.getInstance().getBoolean
                ("IMCHAT_GREET_REMIND_SWITCH", true)) {
            popMsg.peerType = 1;
        } else if (model.type.equals("group")) {
            popMsg.peerType = 2;
            popMsg.link = model.link;

        } else {
            return null;
        }
        popMsg.alert = model.alert;
        popMsg.userId = model.sender;
        return popMsg;
    }

    public static IMRoomPopMsg getUnreadMsg() {
        int total_remind = ChatRemindManager.getInstance().getTotalRemind();
        if (total_remind <= 0) return null;
        IChatContact firstContact = null;
        if (!CollectionUtils.isEmpty(IMChatStatisticsManager.getInstance().getGreetContacts())) {
            for (IChatContact contact : IMChatStatisticsManager.getInstance().getGreetContacts()) {
                if (contact.getUnread_count() <= 0) continue;
                firstContact = contact;
                break;
            }
        }

        if (!CollectionUtils.isEmpty(IMChatStatisticsManager.getInstance().getGeneralContacts())) {
            for (IChatContact contact : IMChatStatisticsManager.getInstance().getGeneralContacts()) {
                if (contact.getUnread_count() <= 0) continue;
                if (firstContact == null || contact.getUpdate_time() > firstContact.getUpdate_time()) {
                    firstContact = contact;
                    break;
                }
            }
        }

        return buildRoomPopMsg(firstContact);
    }

    public static IMRoomPopMsg buildRoomPopMsg(IChatContact contact) {
        if (contact == null) return null;

        UserModel user = null;
        IMChatContentLastMsg msg = null;
        try {
            user = IMChatContactEntity.getContact_user_bean(contact);
            msg = IMChatContactEntity.getLast_msg_bean(contact);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (user == null) return null;

        String title = UserViewUtils.getDisplayName(user.nick, user.id);

        IMRoomPopMsg popMsg = new IMRoomPopMsg();
        popMsg.alert = new PushModel.Alert();
        popMsg.alert.title = title;
        // user portrait
        if (!StringUtils.isEmpty(user.portrait)) {
            user.portrait = ImageUrlBuilder.getWidthUrl(user.portrait, 100);
        }
        popMsg.alert.image = user.portrait;

        //peek a last msg
        popMsg.alert.body = ChatMessageFormatter.getLastMsgSummary(msg);

        popMsg.userId = user.id;
        popMsg.peerType = 1;
        return popMsg;
    }
}
