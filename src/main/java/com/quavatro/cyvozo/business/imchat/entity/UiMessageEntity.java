/*
 * Single UI-side message model that implements every MessageTypes sub-interface at once; what a
 * message shows depends on which optional payload (image, voice, gift, card, tip, link, rich text,
 * group invite and others) has been attached by its setter, and each payload getter returns null
 * or 0 while that payload is absent. The constructors take id, text, tips, user, time, status and
 * error, while payloads, sender, receiver and quick-reply values arrive afterwards through
 * setters. equals and hashCode depend only on the seq id, whereas isEquals compares ids, status
 * and content, so the two answer different questions.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.business.groupchat.utils.HighLight;
import com.quavatro.cyvozo.business.imchat.ui.commons.message.UiMessage;
import com.quavatro.cyvozo.business.imchat.ui.commons.message.MessageTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class UiMessageEntity implements ProguardKeep, UiMessage, MessageTypes, MessageTypes.TipMessage,
        MessageTypes.ImageMessage, MessageTypes.VoiceMessage, MessageTypes.GiftMessage, MessageTypes.CardMessage,
        MessageTypes.BusinessCardMessage, MessageTypes.GiftRemindMessage, MessageTypes.LinkMessage, MessageTypes.RichTextMessage, MessageTypes.GroupCardMessage {

    //msg id
    private String uiId;
    //text
    private String uiText;
    /**
     * Tip text; the shorter constructor sets it to an empty string rather than null.
     */
    private String uiTips;
    /**
     * The shorter constructor passes Collections.emptyList(), which is immutable, so adding to the
     * list it returns throws UnsupportedOperationException.
     */
    private List<String> uiHighlight;
    //msg status
    private int uiStatus;
    //msg created time
    private Date uiCreatedAt;
    /**
     * Fixed at construction; there is no setter for it.
     */
    private String errorMsg;

    /**
     * Sender and receiver ids start null and are filled only by their setters.
     */
    private String senderUid;
    private String receiverUid;
    private long localId;
    /**
     * Drives equals and hashCode; changing it through setUiSeqId while the object is in a HashSet
     * or is a HashMap key leaves it filed under its old hash.
     */
    private long uiSeqId;
    private ChatUser uiUser;
    /**
     * Each payload field from here on stays null until its setter runs; isEquals reads uiImage and
     * uiCard directly.
     */
    private Image uiImage;
    private Voice uiVoice;
    //礼物信息用Gift，礼物提醒信息用GiftRemind
    private Gift uiGift;
    private BusinessCard uiBusinessCard;
    private GiftRemind uiGiftRemind;
    private Card uiCard;
    private UiTip uiTip;
    private UiWithLink uiLink;
    private UiRichText uiRichText;
    private UiGroupInvite uiGroupInvite;
    //快捷回复按钮类型
    private int quickReplyType;
    //是否是快捷回复按钮的最后一条消息
    private boolean quickReplyEnd;

    /**
     * Delegates with an empty tips string and an empty highlight list, for messages that carry no
     * tip.
     */
    public UiMessageEntity(long localId, String uiId, long uiSeqId, ChatUser uiUser, String uiText, Date uiCreatedAt,
                           int uiStatus, String errorMsg) {
        this(localId, uiId, uiSeqId, uiUser, uiText, "", Collections.<String>emptyList(), uiCreatedAt, uiStatus, errorMsg);
    }

    /**
     * Stores every argument as given, keeping the caller's highlight list reference and checking
     * nothing for null.
     */
    public UiMessageEntity(long localId, String uiId, long uiSeqId, ChatUser uiUser, String uiText, String uiTips, List<String> uiHighlight, Date uiCreatedAt,
                           int uiStatus, String errorMsg) {
        this.localId = localId;
        this.uiId = uiId;
        this.uiSeqId = uiSeqId;
        this.uiText = uiText;
        this.uiTips = uiTips;
        this.uiHighlight = uiHighlight;
        this.uiUser = uiUser;
        this.uiCreatedAt = uiCreatedAt;
        this.uiStatus = uiStatus;
        this.errorMsg = errorMsg;
    }

    /**
     * Autoboxes the primitive localId into a Long, so the result is never null.
     */
    @Override
    public Long getLocalIdId() {
        return localId;
    }

    @Override
    public String getMsgUiId() {
        return uiId;
    }

    @Override
    public String getMsgUiText() {
        return uiText;
    }

    @Override
    public String getMsgUiTips() {
        return uiTips;
    }

    /**
     * Hands out the stored list itself, so changes the caller makes to it show up in this object.
     */
    @Override
    public List<String> getMsgUiTipsHighlight() {
        return uiHighlight;
    }

    @Override
    public String getMsgUiErrorMsg() {
        return errorMsg;
    }

    @Override
    public Date getMsgUiCreatedAt() {
        return uiCreatedAt;
    }

    @Override
    public ChatUser getMsgUiUser() {
        return uiUser;
    }

    public void setMsgUiUser(ChatUser user) {
        uiUser = user;
    }

    @Override
    public long getMsgUiSeqId() {
        return uiSeqId;
    }

    /**
     * Status may change after construction; isEquals treats status 4 on the argument as never
     * equal.
     */
    public void setMsgUiStatus(int status) {
        this.uiStatus = status;
    }

    public void setMsgQuickReplyType(int quickReplyType) {
        this.quickReplyType = quickReplyType;
    }

    @Override
    public int getMsgQuickReplyType() {
        return quickReplyType;
    }

    public void setMsgQuickReplyEnd(boolean isQuickReplyEnd) {
        this.quickReplyEnd = isQuickReplyEnd;
    }

    @Override
    public boolean getMsgQuickReplyEnd() {
        return quickReplyEnd;
    }

    @Override
    public int getMsgUiStatus() {
        return uiStatus;
    }

    /**
     * After this call the object equals, and hashes like, a different set of UiMessages.
     */
    public void setUiSeqId(long seqId) {
        this.uiSeqId = seqId;
    }

    @Override
    public String getSenderUid() {
        return senderUid;
    }

    public void setSenderUid(String senderUid) {
        this.senderUid = senderUid;
    }

    @Override
    public String getReceiverUid() {
        return receiverUid;
    }

    public void setReceiverUid(String receiverUid) {
        this.receiverUid = receiverUid;
    }

    /**
     * Any UiMessage with the same seq id counts as equal, even with a different uiId or
     * payload; other objects fall back to identity.
     */
    @Override
    public boolean equals(Object o) {
        // null is not a UiMessage, so it goes to the else branch, where Object.equals returns
        // false.
        if (o instanceof UiMessage) {
            long seqId = ((UiMessage) o).getMsgUiSeqId();
            return getMsgUiSeqId() == seqId;
        } else {
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        // Hashes the 64-bit seq id by XOR of its halves to match equals; e.g. seq id 5 gives 5 ^ 0
        // = 5.
        return (int) (getMsgUiSeqId() ^ (getMsgUiSeqId() >>> 32));
    }

    /**
     * Stricter content test: it needs a UiMessageEntity with the same uiId, a status other than 4
     * on the argument and matching tip content, then compares the first payload present on both
     * sides, text before image before card, and gives false when none is shared.
     */
    @Override
    public boolean isEquals(UiMessage o) {
        // Other UiMessage implementations return false here even when their fields are identical.
        if (o instanceof UiMessageEntity) {
            UiMessageEntity other = (UiMessageEntity) o;
            if (!TextUtils.equals(other.getMsgUiId(), getMsgUiId())) {
                return false;
            } else if (o.getMsgUiStatus() == 4) {
                return false;
            } else if (!TextUtils.equals(other.getTipContent(), getTipContent())) {
                return false;
            } else if (!TextUtils.isEmpty(other.getMsgUiText()) && !TextUtils.isEmpty(getMsgUiText())) {
                return TextUtils.equals(other.getMsgUiText(), getMsgUiText());
            } else if (uiImage != null && other.uiImage != null) {
                return TextUtils.equals(uiImage.content, other.uiImage.content);
            } else if (uiCard != null && other.uiCard != null) {
                return TextUtils.equals(uiCard.content, other.uiCard.content);
            } else {
                return false;
            }
        }
        return false;
    }

    public void setImage(Image image) {
        uiImage = image;
    }

    /**
     * A null result means either the payload is unset or its content is null; the other payload
     * getters follow the same pattern.
     */
    @Override
    public String getImageContent() {
        return uiImage == null ? null : uiImage.content;
    }

    public void setVoice(Voice voice) {
        uiVoice = voice;
    }

    @Override
    public String getVoiceContent() {
        return uiVoice == null ? null : uiVoice.content;
    }

    /**
     * Gives 0 when no voice payload is set.
     */
    @Override
    public int getVoiceUnRead() {
        return uiVoice != null ? uiVoice.unRead : 0;
    }

    /**
     * Does nothing without a voice payload, so setVoice must come first for the count to stick.
     */
    public void setVoiceUnRead(int unRead) {
        if (uiVoice != null) {
            uiVoice.unRead = unRead;
        }
    }

    public void setGift(Gift gift) {
        uiGift = gift;
    }

    @Override
    public String getGiftContent() {
        return uiGift != null ? uiGift.content : null;
    }

    public void setUiGiftRemind(GiftRemind giftRemind) {
        this.uiGiftRemind = giftRemind;
    }

    @Override
    public String getGiftRemindContent() {
        return uiGiftRemind != null ? uiGiftRemind.content : null;
    }

    public void setUiCard(Card card) {
        uiCard = card;
    }

    @Override
    public String getCardContent() {
        return uiCard != null ? uiCard.content : null;
    }

    public void setUiBusinessCard(BusinessCard businessCard) {
        uiBusinessCard = businessCard;
    }

    @Override
    public String getBusinessCardContent() {
        return uiBusinessCard != null ? uiBusinessCard.content : null;
    }

    @Override
    public String getBusinessCardTips() {
        return uiBusinessCard != null ? uiBusinessCard.tips : null;
    }

    public void setUiTip(UiTip tip) {
        uiTip = tip;
    }

    @Override
    public String getTipContent() {
        return uiTip != null ? uiTip.content : null;
    }

    @Override
    public List<HighLight> getTipHighlights() {
        return uiTip != null ? uiTip.highLights : null;
    }

    public void setUiLink(UiWithLink uiWithLink) {
        uiLink = uiWithLink;
    }

    @Override
    public String getLinkContent() {
        return uiLink != null ? uiLink.content : null;
    }

    public void setUiRichText(UiRichText uiRichText) {
        this.uiRichText = uiRichText;
    }

    @Override
    public String getRichTextContent() {
        return uiRichText != null ? uiRichText.content : null;
    }

    @Override
    public List<HighLight> getHighlights() {
        return uiRichText != null ? uiRichText.highLights : null;
    }

    public void setUiGroupInvite(UiGroupInvite uiGroupInvite) {
        this.uiGroupInvite = uiGroupInvite;
    }


    /**
     * Gives 0, not null, when no group invite is set.
     */
    @Override
    public int getGroupId() {
        return uiGroupInvite != null ? uiGroupInvite.groupId : 0;
    }

    @Override
    public String getGroupCover() {
        return uiGroupInvite != null ? uiGroupInvite.groupCover : null;
    }

    @Override
    public String getGroupName() {
        return uiGroupInvite != null ? uiGroupInvite.groupName : null;
    }

    /**
     * Leaves out tips, highlights, errorMsg, localId, sender, receiver, business card, gift
     * remind, link, rich text, group invite and quick-reply values; nested payloads have no
     * toString, so they print as class name and hash.
     */
    @Override
    public String toString() {
        return "UiMessageEntity{" +
                "uiId='" + uiId + '\'' +
                ", uiText='" + uiText + '\'' +
                ", uiStatus=" + uiStatus +
                ", uiCreatedAt=" + uiCreatedAt +
                ", uiUser=" + uiUser +
                ", uiImage=" + uiImage +
                ", uiVoice=" + uiVoice +
                ", uiCard=" + uiCard +
                ", uiTip=" + uiTip +
                ", uiSeqId=" + uiSeqId +
                ", uiGift=" + uiGift +
                '}';
    }

    public static class Image implements ProguardKeep {
        /**
         * Private, unlike the other payloads' content; the outer class can still read it, as
         * isEquals and getImageContent do.
         */
        private String content;

        public Image(String content) {
            this.content = content;
        }
    }

    public static class Voice implements ProguardKeep {
        public String content;
        /**
         * The only payload field the outer class changes in place, through setVoiceUnRead; every
         * other setter replaces a whole payload object.
         */
        public int unRead;

        public Voice(String content, int unRead) {
            this.content = content;
            this.unRead = unRead;
        }
    }

    //card
    public static class Card implements ProguardKeep {
        public String content;

        public Card(String content) {
            this.content = content;
        }
    }

    //business card
    public static class BusinessCard implements ProguardKeep {
        /**
         * Tips travel next to content and are read through getBusinessCardTips.
         */
        public String content;
        public String tips;

        public BusinessCard(String content, String tips) {
            this.content = content;
            this.tips = tips;
        }
    }

    //gift
    public static class Gift implements ProguardKeep {
        public String content;

        public Gift(String content) {
            this.content = content;
        }
    }

    //gift remind
    public static class GiftRemind implements ProguardKeep {
        public String content;

        public GiftRemind(String content) {
            this.content = content;
        }
    }

    //tip
    public static class UiTip implements ProguardKeep {
        public String content;
        public List<HighLight> highLights;

        /**
         * Takes an ArrayList but keeps it as a List reference, the same instance that
         * getTipHighlights returns.
         */
        public UiTip(String content, ArrayList<HighLight> highLights) {
            this.content = content;
            this.highLights = highLights;
        }
    }

    //with link
    public static class UiWithLink implements ProguardKeep {
        public String content;

        public UiWithLink(String content) {
            this.content = content;
        }
    }

    //rich text
    public static class UiRichText implements ProguardKeep {
        public List<HighLight> highLights;
        public String content;

        /**
         * Arguments come content first, then highlights, the reverse of the field declaration
         * order.
         */
        public UiRichText(String content, List<HighLight> highlight) {
            this.content = content;
            this.highLights = highlight;
        }
    }

    //group invite
    public static class UiGroupInvite implements ProguardKeep {
        public int groupId;
        public String groupCover;
        public String groupName;

        /**
         * groupId is a primitive, so an invite built with 0 looks the same through getGroupId as
         * having no invite.
         */
        public UiGroupInvite(int groupId, String groupCover, String groupName) {
            this.groupId = groupId;
            this.groupCover = groupCover;
            this.groupName = groupName;
        }
    }
}
