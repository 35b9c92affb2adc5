/*
 * Chat message built either by copying another IChatMessage field for field or from a server
 * IMChatMessageAidEntity. The content payload lives as a JSON string in the base class, and
 * getContentBean parses it back into an IMChatContent.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.ralmevia.chatdata.entity.ChatMessage;
import com.ralmevia.chatdata.entity.IChatMessage;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.json.SafeJsonUtils;

/**
 * ==================================类描述====================================
 * <p/>
 * 类名:IMChatMessageEntity 类作用描述:聊天消息内容实体类
 */
public class IMChatMessageEntity extends ChatMessage implements ProguardKeep {

    public IMChatMessageEntity(IChatMessage baseMessage) {
        super(baseMessage.getId(),
                baseMessage.getCreate_time(),
                baseMessage.getUpdate_time(),
                baseMessage.getMsgid(),
                baseMessage.getContent(),
                baseMessage.getStatus(),
                baseMessage.getType(),
                baseMessage.getHas_read(),
                baseMessage.getIs_sender(),
                baseMessage.getSeq_id(),
                baseMessage.getDelete_flag(),
                baseMessage.getPeer_id(),
                baseMessage.getVersion_id(),
                baseMessage.getMsg_error(),
                baseMessage.getSort_Key());
    }

    /**
     * Starts from the base class's no-argument constructor, then fills the fields from the server
     * entity through setValue.
     */
    public IMChatMessageEntity(IMChatMessageAidEntity imChatMessageAidEntity) {
        this.setValue(imChatMessageAidEntity);
    }

    /**
     * 从后台接口返回的转化为该聊天历史记录
     * <b>NOTE</b>:从{@link IMChatMessageAidEntity}构造
     */
    public void setValue(IMChatMessageAidEntity msgEntity) {

        this.setPeer_id(msgEntity.peer_id);
        this.setMsgid(msgEntity.msgid);
        this.setType(msgEntity.type);
        this.setStatus(msgEntity.status);
        // Any is_sender other than 1, including 0 or an unexpected value, becomes false.
        this.setIs_sender(msgEntity.is_sender == 1);
        this.setCreate_time(msgEntity.create_time);
        this.setUpdate_time(msgEntity.update_time);
        // content is serialized to JSON text here; getContentBean below is the reverse step.
        this.setContent(SafeJsonUtils.toJson(msgEntity.content));
        this.setSeq_id(msgEntity.seq_id);
        this.setVersion_id(msgEntity.version_id);
        this.setHas_read(msgEntity.has_read);
        this.setSort_key(msgEntity.sort_key);
        this.setDelete_flag(msgEntity.delete_flag);
    }

    public static IMChatContent getContentBean(IChatMessage baseMessage) {
        // Returns null for an empty content string without calling the parser; a non-empty string
        // is left to SafeJsonUtils.
        if (!StringUtils.isEmpty((CharSequence) baseMessage.getContent())) {
            return SafeJsonUtils.fromJson(baseMessage.getContent(), IMChatContent.class);
        }
        return null;
    }
}
