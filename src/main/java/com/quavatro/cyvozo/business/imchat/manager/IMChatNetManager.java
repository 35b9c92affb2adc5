/*
 * Builds the chat HTTP requests. Each static method fills a private parameter object and passes it
 * to HttpWorker.request, together with a ModelHttpResponse or ModelResponseHandler built from the
 * expected result class. HttpWorker.request returns an Observable that the caller subscribes to.
 * Each parameter class carries a UrlBuilder.RequestInfo annotation that names an endpoint key and
 * a URL builder class, and some set needSign; its fields hold the values to send. sendGift is the
 * only method that passes an HttpCallback; every other call passes null, and all of them pass the
 * byte 0 as the last argument.
 */
package com.quavatro.cyvozo.business.imchat.manager;

import com.quavatro.cyvozo.business.imchat.entity.GiftSendModel;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContactResult;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContent;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageGiftContent;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageResult;
import com.quavatro.cyvozo.business.imchat.entity.IMChatSendResult;
import com.quavatro.cyvozo.business.imchat.entity.UserConfigEntity;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.json.GsonUtils;
import com.quavatro.cyvozo.mechanism.http.HttpWorker;
import com.quavatro.cyvozo.mechanism.http.ModelResponseHandler;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import rx.Observable;

public class IMChatNetManager {

    /**
     * Requests one page of the contact list. IMChatDataManager passes its stored next version,
     * which is 0 until a version is known, and the current time as update_time.
     */
    public static Observable<ModelHttpResponse<IMChatContactResult>> getContactList(long version_id, long update_time) {
        IMChatContactsParam imChatContactsParam = new IMChatContactsParam();
        imChatContactsParam.version_id = version_id;
        imChatContactsParam.update_time = update_time;
        // The result class given to ModelHttpResponse tells it to parse the body as
        // IMChatContactResult; no HttpCallback is passed, so results arrive only through the
        // Observable.
        return HttpWorker.request(imChatContactsParam, new ModelHttpResponse<IMChatContactResult>(IMChatContactResult.class), null, (byte) 0);
    }

    /**
     * Fetches messages with one peer using type "backword" and sets neither version_id nor msgid,
     * so both keep their default 0.
     */
    public static Observable<ModelHttpResponse<IMChatMessageResult>> fetchMessagesBackward(
            long peer_id, int contact_type) {
        IMChatMessageParam imChatMessageParam = new IMChatMessageParam();
        imChatMessageParam.contact_type = contact_type;
        imChatMessageParam.peer_id = peer_id;
        imChatMessageParam.type = "backword";
        return HttpWorker.request(imChatMessageParam, new ModelHttpResponse<>(IMChatMessageResult.class), null, (byte) 0);
    }

    /**
     * Uses the same parameter class and endpoint as the backward fetch, but with type "forword"
     * and a version_id; the int peer_id widens to the long field.
     */
    public static Observable<ModelHttpResponse<IMChatMessageResult>> fetchMessagesForward(int peer_id, long version_id,
                                                                                     int contact_type) {
        IMChatMessageParam imChatMessageParam = new IMChatMessageParam();
        imChatMessageParam.contact_type = contact_type;
        imChatMessageParam.peer_id = peer_id;
        imChatMessageParam.version_id = version_id;
        imChatMessageParam.type = "forword";
        return HttpWorker.request(imChatMessageParam,
                new ModelHttpResponse<IMChatMessageResult>(IMChatMessageResult.class), null, (byte) 0);
    }

    /**
     * Backward fetch anchored by both msgid and version_id; with both at 0 it sets the same fields
     * as fetchMessagesBackward.
     */
    public static Observable<ModelHttpResponse<IMChatMessageResult>> fetchMessagesBackwardFrom(int peer_id,
                                                                                          long msgid, long version_id, int contact_type) {
        IMChatMessageParam imChatMessageParam = new IMChatMessageParam();
        imChatMessageParam.contact_type = contact_type;
        imChatMessageParam.peer_id = peer_id;
        imChatMessageParam.version_id = version_id;
        imChatMessageParam.msgid = msgid;
        imChatMessageParam.type = "backword";
        return HttpWorker.request(imChatMessageParam,
                new ModelHttpResponse<>(IMChatMessageResult.class), null, (byte) 0);
    }

    public static Observable<ModelResponseHandler<IMChatSendResult>> sendMessage(
            String content, String nick, int type, int peer_id, long seq_id) {
        IMChatSendParam imChatSendParam = new IMChatSendParam();
        // content must be JSON for IMChatContent; it is parsed here and stored in the parameter
        // object as that object, not as the raw string.
        imChatSendParam.content = GsonUtils.fromJson(content, IMChatContent.class);
        imChatSendParam.type = type;
        imChatSendParam.peer_id = peer_id;
        imChatSendParam.seq_id = seq_id;
        imChatSendParam.nick = nick;
        // This is the only method that wraps the result in ModelResponseHandler instead of
        // ModelHttpResponse, so callers unwrap it differently.
        return HttpWorker.request(imChatSendParam, new ModelResponseHandler<>(IMChatSendResult.class),
                null, (byte) 0);
    }

    public static Observable<ModelHttpResponse<GiftSendModel>> sendGift(IMChatContent content, int peer_id, HttpCallback callback) {
        // Reads gift_id and repeat from the content's gift part, so content must carry gift
        // content.
        IMChatMessageGiftContent type = content.getGift_content();
        SendGiftParam sendGiftParam = new SendGiftParam();
        // The recipient goes into id, while type and bundle are fixed at 1 for every gift sent
        // through here.
        sendGiftParam.id = peer_id;
        sendGiftParam.type = 1;
        sendGiftParam.gift_id = type.gift_id;
        sendGiftParam.repeat = type.repeat;
        sendGiftParam.bundle = 1;
        // The caller's HttpCallback is handed to HttpWorker along with the Observable, unlike
        // every other request in this class.
        return HttpWorker.request(sendGiftParam, new ModelHttpResponse<GiftSendModel>(GiftSendModel.class), callback, (byte) 0);
    }

    /**
     * Removes the session with one peer through the session/del endpoint; deleteContactList sends
     * only a contact_type to session/del_list.
     */
    public static Observable<ModelHttpResponse<BaseModel>> deleteContact(int peer_id) {
        IMChatDelContactParam imChatDelContactParam = new IMChatDelContactParam();
        imChatDelContactParam.peer_id = peer_id;
        return HttpWorker.request(imChatDelContactParam, new ModelHttpResponse<BaseModel>(BaseModel.class), null, (byte) 0);
    }

    public static Observable<ModelHttpResponse<BaseModel>> deleteContactList(int contact_type) {
        DeleteListParam param = new DeleteListParam();
        param.contact_type = contact_type;
        return HttpWorker.request(param, new ModelHttpResponse<BaseModel>(BaseModel.class), null, (byte) 0);
    }

    /**
     * Identifies the message by its id plus sender and receiver ids; markMessageRead sends the
     * same three values to the read endpoint.
     */
    public static Observable<ModelHttpResponse<BaseModel>> deleteMessage(long msg_id,
                                                                    long send_id, long receive_id) {
        IMChatDelMessageParam imChatDelMessageParam = new IMChatDelMessageParam();
        imChatDelMessageParam.msg_id = msg_id;
        imChatDelMessageParam.send_id = send_id;
        imChatDelMessageParam.receive_id = receive_id;
        return HttpWorker.request(imChatDelMessageParam,
                new ModelHttpResponse<BaseModel>(BaseModel.class), null, (byte) 0);
    }

    /**
     * range_type and contact_type are sent as given; nothing here checks their range.
     */
    public static Observable<ModelHttpResponse<BaseModel>> setReceiveRange(int range_type, int contact_type) {
        SetReceiveRangeParam param = new SetReceiveRangeParam();
        param.range_type = range_type;
        param.contact_type = contact_type;
        return HttpWorker.request(param, new ModelHttpResponse<BaseModel>(BaseModel.class), null, (byte) 0);
    }

    /**
     * Same shape as setReceiveRange, but it sends a remind_type to the receive_remind endpoint.
     */
    public static Observable<ModelHttpResponse<BaseModel>> setRemind(int remind_type, int contact_type) {
        RemindParam param = new RemindParam();
        param.remind_type = remind_type;
        param.contact_type = contact_type;
        return HttpWorker.request(param, new ModelHttpResponse<BaseModel>(BaseModel.class), null, (byte) 0);
    }

    /**
     * Takes no arguments: the empty UserConfigParam only carries the endpoint annotation, and the
     * result is parsed as UserConfigEntity.
     */
    public static Observable<ModelHttpResponse<UserConfigEntity>> getUserConfig() {
        return HttpWorker.request(new UserConfigParam(), new ModelHttpResponse<UserConfigEntity>(UserConfigEntity.class), null, (byte) 0);
    }

    /**
     * Clears unread state for one peer within a contact type; cleanUnreadList sends only the
     * contact type to unread/clean_list.
     */
    public static Observable<ModelHttpResponse<BaseModel>> cleanUnread(int peer_id, int contact_type) {
        ContactUnreadCleanParam param = new ContactUnreadCleanParam();
        param.peer_id = peer_id;
        param.contact_type = contact_type;
        return HttpWorker.request(param, new ModelHttpResponse<BaseModel>(BaseModel.class), null, (byte) 0);
    }

    public static Observable<ModelHttpResponse<BaseModel>> cleanUnreadList(int contact_type) {
        ContactUnreadCleanListParam param = new ContactUnreadCleanListParam();
        param.contact_type = contact_type;
        return HttpWorker.request(param, new ModelHttpResponse<BaseModel>(BaseModel.class), null, (byte) 0);
    }

    /**
     * The parameter is msgId here but is stored as msg_id. Per its annotation, MessageReadParam is
     * signed and built with InkeURLBuilder, unlike most requests in this class, which use
     * InkeDefaultURLBuilder.
     */
    public static Observable<ModelHttpResponse<BaseModel>> markMessageRead(long msgId, long send_id, long receive_id) {
        MessageReadParam param = new MessageReadParam();
        param.msg_id = msgId;
        param.send_id = send_id;
        param.receive_id = receive_id;
        return HttpWorker.request(param, new ModelHttpResponse<BaseModel>(BaseModel.class), null, (byte) 0);
    }

    /**
     * The annotation's urlKey combines a host key with a path; version_id and update_time are the
     * values getContactList fills in.
     */
    @UrlBuilder.RequestInfo(urlKey = "App_HOST/api/v2/message/list", builder = InkeDefaultURLBuilder.class)
    private static class IMChatContactsParam extends ParamEntity {
        public long version_id;
        public long update_time;
    }

    @UrlBuilder.RequestInfo(urlKey = "App_HOST/api/v2/message/fetch", builder = InkeDefaultURLBuilder.class)
    private static class IMChatMessageParam extends ParamEntity {
        public int contact_type;
        public String type;
        public long peer_id;
        public long version_id;
        public long msgid;
    }

    @UrlBuilder.RequestInfo(urlKey = "App_HOST/api/v2/message/send", builder = InkeDefaultURLBuilder.class)
    private static class IMChatSendParam extends ParamEntity {
        public IMChatContent content;
        public int type;
        public int peer_id;
        public long seq_id;
        public String nick;
    }

    /**
     * Signed request; its fields have package access rather than the public access the other
     * parameter classes use.
     */
    @UrlBuilder.RequestInfo(urlKey = "App_HOST/api/message/send_gift", needSign = true, builder = InkeDefaultURLBuilder.class)
    private static class SendGiftParam extends ParamEntity {
        /**
         * Holds the peer id that sendGift receives.
         */
        int id;
        int type;
        int gift_id;
        int repeat;
        int bundle;
    }


    /**
     * Deletes one session; peer_id is the only value sent.
     */
    @UrlBuilder.RequestInfo(urlKey = "App_HOST/api/v2/message/session/del", builder = InkeDefaultURLBuilder.class)
    private static class IMChatDelContactParam extends ParamEntity {
        public int peer_id;
    }

    /**
     * Deletes sessions by contact type alone, without a peer id.
     */
    @UrlBuilder.RequestInfo(urlKey = "App_HOST/api/v2/message/session/del_list", builder = InkeDefaultURLBuilder.class)
    private static class DeleteListParam extends ParamEntity {
        public int contact_type;
    }

    /**
     * The message is identified by msg_id together with the send_id and receive_id of the two
     * parties.
     */
    @UrlBuilder.RequestInfo(urlKey = "App_HOST/api/v2/message/del", builder = InkeDefaultURLBuilder.class)
    private static class IMChatDelMessageParam extends ParamEntity {
        public long msg_id;
        public long send_id;
        public long receive_id;
    }

    /**
     * Carries the receive range setting for a contact type.
     */
    @UrlBuilder.RequestInfo(urlKey = "App_HOST/api/v2/message/receive_range", builder = InkeDefaultURLBuilder.class)
    private static class SetReceiveRangeParam extends ParamEntity {
        public int range_type;
        public int contact_type;
    }

    /**
     * Carries the remind setting for a contact type.
     */
    @UrlBuilder.RequestInfo(urlKey = "App_HOST/api/v2/message/receive_remind", builder = InkeDefaultURLBuilder.class)
    private static class RemindParam extends ParamEntity {
        public int remind_type;
        public int contact_type;
    }

    @UrlBuilder.RequestInfo(urlKey = "App_HOST/api/v2/message/user_config", builder = InkeDefaultURLBuilder.class)
    private static class UserConfigParam extends ParamEntity {
    }

    /**
     * Unread clearing for one peer within a contact type.
     */
    @UrlBuilder.RequestInfo(urlKey = "App_HOST/api/v2/message/unread/clean", builder = InkeDefaultURLBuilder.class)
    private static class ContactUnreadCleanParam extends ParamEntity {
        public int peer_id;
        public int contact_type;
    }

    /**
     * Unread clearing for a whole contact type, with no peer.
     */
    @UrlBuilder.RequestInfo(urlKey = "App_HOST/api/v2/message/unread/clean_list", builder = InkeDefaultURLBuilder.class)
    private static class ContactUnreadCleanListParam extends ParamEntity {
        public int contact_type;
    }

    @UrlBuilder.RequestInfo(urlKey = "App_HOST/api/v2/message/read", needSign = true, builder = InkeURLBuilder.class)
    private static class MessageReadParam extends ParamEntity {
        public long msg_id;
        public long send_id;
        public long receive_id;
    }

    /**
     * Uses a different host key from the other requests and carries a single key field; it is
     * signed and built with InkeURLBuilder.
     */
    @UrlBuilder.RequestInfo(urlKey = "Serviceik_HOST/api/appconfig/get_raw", needSign = true, builder = InkeURLBuilder.class)
    private static class ChatReminderConfigParam extends ParamEntity {
        public String key;
    }

    /**
     * Signed request with a count and an array of peer ids; the ids are boxed Integer elements.
     */
    @UrlBuilder.RequestInfo(urlKey = "App_HOST/api/v2/message/merge_data", needSign = true, builder = InkeURLBuilder.class)
    private static class UploadOldPeerIdsParam extends ParamEntity {
        public int num;
        public Integer[] peer_ids;
    }
}
