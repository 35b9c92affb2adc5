/*
 * Declares the contracts between the one-to-one chat screen, its message list, its presenter and
 * the conversation list, plus a mute request API and a send-result callback. Most presenter calls
 * return an rx Observable and also take callback arguments, so results can reach the caller both
 * by subscription and through those callbacks. Messages exist as IChatMessage in the chat store
 * and as UiMessageEntity or UiMessage on screen. The presenter's toUiMessage and the view's
 * buildUiMessage convert between the two. Network actions return ModelHttpResponse wrapping
 * BaseModel.
 */
package com.quavatro.cyvozo.business.imchat;

import android.content.Context;
import android.view.View;

import com.ralmevia.chatdata.ChatManager;
import com.ralmevia.chatdata.entity.IChatMessage;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContent;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageEntity;
import com.quavatro.cyvozo.business.imchat.entity.IMChatSendResult;
import com.quavatro.cyvozo.business.imchat.entity.UiMessageEntity;
import com.quavatro.cyvozo.business.imchat.model.ConversationModel;
import com.quavatro.cyvozo.business.imchat.ui.commons.message.UiMessage;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.user.room.model.entity.UserRelationRoomModel;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;
import rx.Subscription;

public interface IMChatContracts {

    /**
     * Presenter operations for a single chat. businessType and peerId select the conversation, and
     * most calls take callbacks alongside the returned Observable.
     */
    interface ChatPresenter {
        /**
         * Takes a ChatManager.MessageIndexCallback and a SendResultCallback alongside the returned
         * Observable, so the caller supplies both kinds of callback for one send.
         */
        Observable sendContent(IMChatContent chatContent, int chatType, int peerId, long seqId, ChatManager.MessageIndexCallback messageIndexCallback, SendResultCallback callback);

        /**
         * A resend identifies the message by its ids rather than by its content.
         */
        Observable sendChatMessage(int peerId, long msgId, long seqId, ChatManager.MessageIndexCallback messageIndexCallback, SendResultCallback callback, ChatManager.MessageCallback messageCallback);

        /**
         * parser maps one IMChatMessageEntity list to another, while messageHandler receives the
         * IChatMessage list.
         */
        Observable<List<IChatMessage>> loadNewerMessages(int peerId, long msgid, Action1<List<IChatMessage>> messageHandler, Func1<List<IMChatMessageEntity>, List<IMChatMessageEntity>> parser);

        /** 将DB<IChatMessage> 转化为 UI<UIMessageEntity> **/
        UiMessageEntity toUiMessage(IChatMessage message, long lastMessageSeq);

        Observable<List<IChatMessage>> loadOlderMessages(Action1<List<IChatMessage>> callback);

        /**
         * Identifies the message by user id, a version string and a sequence number rather than by
         * a local message id.
         */
        void updateMessageStatus(int userId, String version, long msgSeq);

        void setPeerUser(UserModel targetUser);

        void setSenderUser(UserModel userModel);

        void saveDraft(UserModel userModel);

        Observable<ModelHttpResponse<BaseModel>> requestRoomAction(int method, int targetId);

        int getPeerId();

        long getLastMessageId();

        /**
         * Unlike loadNewerMessages, takes only the peer id and a subscriber action, with no
         * message id or parser.
         */
        Observable<List<IChatMessage>> loadLatestMessages(int peerId, Action1<List<IChatMessage>> subscriber);

        void appendMessages(List<IChatMessage> list);

        /**
         * Takes the same first three arguments as requestFollow plus cls and refid strings. Here
         * the peer id is a long, while other calls use int.
         */
        Observable<ModelHttpResponse<BaseModel>> requestFollowExtended(long peer_id, String from, boolean isFollow, String cls, String refid);

        Observable<ModelHttpResponse<BaseModel>> requestFollow(long peer_id, String from, boolean isFollow);
    }

    /**
     * Conversation list screen. refreshItem redraws the row at a position, or every row for -1.
     */
    interface ConversationListView {
        void setData(List<ConversationModel> data);

        void removeConversation(ConversationModel model);

        /**
         * Group helper row state arrives as three separate values: unread count, last update time
         * and enabled flag.
         */
        void updateGroupHelperStatus(int unread, long lastUpdateTime, boolean enabled);

        void refreshItem(int position);
    }

    /**
     * Screen-level contract. setMessageView hands it the ChatMessageView that receives list
     * updates.
     */
    interface ChatView {
        void setMessageView(ChatMessageView chatMessageView);

        UiMessageEntity buildUiMessage(IChatMessage chatMessage, long myId);

        void clearUnread(int peerId);

        void resendMessage(Context context, UiMessageEntity chatMessageEntity);

        void markVoiceRead(String version, long msgSeq);

        void sendContent(IMChatContent content, int businessType);

        void appendMessage(UiMessage message);

        void openImageViewer(Context context, View view, UiMessageEntity msgEntity, List<UiMessageEntity> uiMessageEntities);

        void refreshView();

        /**
         * The answer comes back asynchronously as a Boolean through confirmCallback, not as a
         * return value.
         */
        void queryBlockedByPeer(int peerId, Action1<Boolean> confirmCallback);

        void addSubscription(Subscription subscription);

        void updateUserRelation(UserModel targetUser, UserModel selfUser);

        void loadOlderMessages();

        void loadPeerInfo(int peerId);

        void loadNewerMessages();

        void release();

        void pruneSubscriptions();

        void deleteMessage(UiMessageEntity message);
    }

    /**
     * Message-list contract. Callbacks report the send, store, update and removal outcome of
     * single messages, and three methods add whole lists.
     */
    interface ChatMessageView {
        void appendMessage(UiMessage message);

        /**
         * The send outcome carries a success flag, a numeric code, a request id and a message
         * index. The store and update outcomes carry the local message id instead.
         */
        void onMessageSent(IChatMessage chatMessage, boolean isSuccess, int code, String requestId, long messageIndex);

        void onMessageStored(IChatMessage chatMessage, boolean isSuccess, long localMessageId);

        void onMessageRemoved(long localMsgId);

        void onMessageUpdated(IChatMessage newMsg, boolean isSuccess, long localMsgId);

        void onUserUpdated(UserModel userModel);

        void showRelationRoom(UserRelationRoomModel.UserRelationRoomData relationRoomData);

        void showUserProfile(UserModel userModel);

        void addMessages(List<IChatMessage> list);

        void insertMessages(List<IChatMessage> list);

        void prependOlderMessages(List<IChatMessage> messages);

        /**
         * Returns ArrayList rather than List, so callers get the concrete list type.
         */
        ArrayList<UiMessageEntity> getMessages();

        void setGiftListModels(ArrayList<GiftModel> giftModels);
    }

    /**
     * Mute controls for one peer. requestMuteDuration adds a time argument.
     */
    interface ChatRequestApi {
        Observable<ModelHttpResponse<BaseModel>> requestMuteStatus(int peerId);

        Observable<ModelHttpResponse<BaseModel>> requestMuteDuration(int peerId, int time);

        Observable<ModelHttpResponse<BaseModel>> requestUnmute(int peerId);
    }

    /**
     * One callback per send, combining an IMChatSendResult with a type code and a message string.
     */
    interface SendResultCallback {
        void onSendResult(IChatMessage message, IMChatSendResult result, int type, String msg);
    }
}
