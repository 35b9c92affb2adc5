/*
 * Bridges a server contact row and the ChatContact base. setValue copies an IMChatContactAidEntity
 * into the inherited fields and stores the nested last message and user as JSON text. The static
 * helpers parse that text back into beans. Before Gson maps the rest, getLast_msg_bean takes out
 * the fields whose JSON shape does not fit the typed bean.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.ralmevia.chatdata.entity.ChatContact;
import com.ralmevia.chatdata.entity.IChatContact;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.json.GsonUtils;
import com.quavatro.cyvozo.logger.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class IMChatContactEntity extends ChatContact implements ProguardKeep {

    public void setValue(IMChatContactAidEntity imChatContactAid) {
        this.peer_id = imChatContactAid.peer_id;
        this.last_msgid = imChatContactAid.last_msg_id;
        this.unread_count = imChatContactAid.unread_count;
        this.version_id = imChatContactAid.version_id;
        this.update_time = imChatContactAid.update_time;
        this.contact_type = imChatContactAid.contact_type;
        // last_msg and contact_user are kept as JSON strings; getLast_msg_bean,
        // getContact_user_bean and getChat_user_bean parse them back when needed.
        this.last_msg = GsonUtils.toJson(imChatContactAid.last_msg);
        this.contact_user = GsonUtils.toJson(imChatContactAid.contact_user);
        this.delete_flag = imChatContactAid.del_status;
        this.unread_gift_count = imChatContactAid.unread_gift_count;
        this.sort_key = imChatContactAid.sort_key;

    }

    /**
     * Returns null when the contact has no user JSON; otherwise parses it as a UserModel, the same
     * text that getChat_user_bean reads as an IMChatUserEntity.
     */
    public static UserModel getContact_user_bean(IChatContact contact) {
        if (contact.getContact_user() != null) {
            return GsonUtils.fromJson(contact.getContact_user(), UserModel.class);
        }
        return null;
    }

    /**
     * Returns null when the contact has no last message. Otherwise it rebuilds the bean, pulling
     * out content, create_time and is_sender by hand so that Gson maps only the remaining fields.
     */
    public static IMChatContentLastMsg getLast_msg_bean(IChatContact chatContact) {
        IMChatContentLastMsg msg = null;
        if (chatContact.getLast_msg() != null) {
            long create_times = 0;
            int is_sender = 0;
            try {
                JSONObject jsonObject = new JSONObject(chatContact.getLast_msg());
                String contentVal = jsonObject.optString("content");

                jsonObject.remove("content");

                // create_time is read as a long and later divided by 1000 into the int field, so
                // 123456 becomes 123; a missing key gives 0.
                create_times = jsonObject.optLong("create_time");
                jsonObject.remove("create_time");

                try {
                    // is_sender may arrive as an Integer, a Boolean or a String ("true" in any
                    // case gives 1). Any other type leaves 0, as does a missing key, whose
                    // exception is logged here.
                    Object object = jsonObject.get("is_sender");

                    if (object instanceof Integer) {
                        is_sender = (Integer) object;
                    } else if (object instanceof Boolean) {
                        is_sender = (Boolean) object ? 1 : 0;
                    } else if (object instanceof String) {
                        is_sender = "true".equalsIgnoreCase((String) object) ? 1 : 0;
                    }

                } catch (Exception e) {
                    AppLogger.e("解析 is_sender 失败：" + e.getMessage());
                }
                jsonObject.remove("is_sender");


                msg = GsonUtils.fromJson(jsonObject.toString(), IMChatContentLastMsg.class);

                if (msg != null) {
                    msg.content = GsonUtils.fromJson(contentVal, IMChatContent.class);
                    msg.create_time = (int) (create_times / 1000);

                    msg.is_sender = is_sender;
                }
                if (msg != null && msg.delete_flag == 2) {
                    msg.status = 2;
                }
            } catch (JSONException e) {
                if ((msg == null) && (chatContact.getLast_msg() != null)) {
                    msg = GsonUtils.fromJson(chatContact.getLast_msg(), IMChatContentLastMsg.class);
                }
            }
        }

        // Runs whether the manual parse failed or produced null: the unmodified string then goes
        // to Gson in one piece.
        if ((msg == null) && (chatContact.getLast_msg() != null)) {
            msg = GsonUtils.fromJson(chatContact.getLast_msg(), IMChatContentLastMsg.class);
        }
        return msg;
    }

    public static IMChatUserEntity getChat_user_bean(IChatContact contact) {
        if (contact.getContact_user() != null) {
            return GsonUtils.fromJson(contact.getContact_user(), IMChatUserEntity.class);
        }
        return null;

    }
}
