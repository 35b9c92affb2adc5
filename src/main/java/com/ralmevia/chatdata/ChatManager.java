/*
 * Generic facade that forwards chat operations to the ChatDataCenter singleton and passes the
 * caller's Rx loader functions and result callbacks through unchanged. Each of its contact,
 * message, draft and save methods maps to one ChatDataCenter call and returns that call's
 * Observable where there is one. releaseCache and close clear ChatDataCenter's cache and call
 * ChatMsgBlockManager.release; GreenDaoManager.init calls close after it opens a new database.
 */
package com.ralmevia.chatdata;

import com.ralmevia.chatdata.model.ContactResponse;
import com.ralmevia.chatdata.model.MessageQuery;
import com.ralmevia.chatdata.model.MessageRequest;
import com.ralmevia.chatdata.model.MessageSendRequest;
import com.ralmevia.chatdata.model.SortedContacts;
import com.ralmevia.chatdata.model.SyncResult;
import com.ralmevia.chatdata.entity.ChatMessage;
import com.ralmevia.chatdata.entity.IChatContact;
import com.ralmevia.chatdata.entity.IChatMessage;

import java.util.List;

import rx.Observable;

/*
 * Wrapper Manager for Chat
 *
 */
public class ChatManager<MESSAGE extends IChatMessage, CONTACT extends IChatContact> {

    /**
     * Callback that receives a single message.
     */
    public interface MessageCallback<MESSAGE extends IChatMessage> {
        void onMessage(MESSAGE message);
    }

    /**
     * Callback that receives a message together with an int position.
     */
    public interface MessageIndexCallback<MESSAGE extends IChatMessage> {
        void onMessageAt(MESSAGE message, int position);
    }

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile ChatManager instance;

    /**
     * Returns the raw type, so the MESSAGE and CONTACT parameters are unchecked at call sites.
     */
    public static ChatManager getInstance() {
        if (instance == null) {
            synchronized (ChatManager.class) {
                if (instance == null) {
                    instance = new ChatManager();
                }
            }
        }
        return instance;
    }

    public Observable<List<CONTACT>> loadContacts(rx.functions.Func1<SortedContacts, Observable<ContactResponse>> contactLoader,
                                           rx.functions.Action1<List<CONTACT>> returnFunc) {
        return ChatDataCenter.getInstance().loadAllContacts(contactLoader, returnFunc);
    }

    public Observable<List<MESSAGE>> loadMessages(int peer_id,
                                          rx.functions.Func1<List<MESSAGE>, Observable<List<MESSAGE>>> messageQuery,
                                          rx.functions.Action1<List<MESSAGE>> returnFunc,
                                          boolean isInit) {
        return ChatDataCenter.getInstance().refreshMessages(peer_id, messageQuery, returnFunc, isInit);
    }

    public Observable<MESSAGE> loadMessage(MessageSendRequest chatParamQuery,
                                   rx.functions.Func1<MESSAGE, Observable<MESSAGE>> chatMessageCall,
                                   MessageIndexCallback<MESSAGE> callback) {
        // Delegates to ChatDataCenter.sendMessage with false as the first argument.
        return ChatDataCenter.getInstance().sendMessage(false, chatParamQuery, chatMessageCall, callback);
    }

    public Observable<MESSAGE> loadMessageWithCallback(MessageRequest messageRequest,
                                               rx.functions.Func1<MESSAGE, Observable<MESSAGE>> messageCallback,
                                               MessageIndexCallback<MESSAGE> returnFunc,
                                               MessageCallback<MESSAGE> callback) {
        // Forwards both callbacks to ChatDataCenter.resendMessage.
        return ChatDataCenter.getInstance().resendMessage(messageRequest, messageCallback, returnFunc, callback);
    }


    public Observable<List<MESSAGE>> loadMessagesByType(MessageQuery messageQuery,
                                                rx.functions.Func1<List<MESSAGE>, Observable<List<MESSAGE>>> messageLoader,
                                                rx.functions.Action1<List<MESSAGE>> returnFunc) {
        return ChatDataCenter.getInstance().loadMessagesByType(messageQuery, messageLoader, returnFunc);
    }

    /**
     * @param peer_id       peer_id
     * @param messageLoader 同步消息加载器
     * @param returnFunc    返回结果
     */
    public Observable<List<MESSAGE>> loadMessagesForPeer(int peer_id,
                                                 rx.functions.Func1<SyncResult,
                                                         Observable<List<MESSAGE>>> messageLoader,
                                                 rx.functions.Action1<List<MESSAGE>> returnFunc) {
        // Routes to ChatDataCenter.loadOlderMessages.
        return ChatDataCenter.getInstance().loadOlderMessages(peer_id, messageLoader, returnFunc);
    }

    public void deletePeerMessages(int peer_id) {
        // Routes to ChatDataCenter.deleteChat.
        ChatDataCenter.getInstance().deleteChat(peer_id);
    }

    public void saveMessage(ChatMessage chatMessage) {
        ChatDataCenter.getInstance().saveMessage(chatMessage);
    }

    public void saveDraft(int peer_id, String draft) {
        // Passes the draft text to updateContactUser together with the peer id.
        ChatDataCenter.getInstance().updateContactUser(peer_id, draft);
    }

    public Observable<List<CONTACT>> saveContacts(List<CONTACT> contacts) {
        return ChatDataCenter.getInstance().saveContacts(contacts);
    }

    public Observable<List<MESSAGE>> saveMessages(int peer_id, List<MESSAGE> messages) {
        return ChatDataCenter.getInstance().saveMessages(peer_id, messages);
    }

    public Observable<ChatMessage> loadMessageBySeqId(int peer_id, long msg_id, long seq_id) {
        // Calls ChatDataCenter.loadMessage with the peer, msgid and seq_id.
        return ChatDataCenter.getInstance().loadMessage(peer_id, msg_id, seq_id);
    }

    public void releaseCache() {
        ChatDataCenter.getInstance().clearCache();
        ChatMsgBlockManager.getInstance().release();
    }

    public void close() {
        // Runs releaseCache (clearCache plus the block release) first, then makes the separate
        // ChatDataCenter.releaseCache call.
        releaseCache();
        ChatDataCenter.getInstance().releaseCache();
    }
}
