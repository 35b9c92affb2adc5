/*
 * Connects the chat screen to ChatManager's local message store and to IMChatNetManager's server
 * calls. To send, ChatManager stores or loads a message and passes it to a function here. That
 * function uploads any image or voice file, posts the content, and turns the reply into an
 * IMChatMessageEntity with status 0 or 5; gift sends bypass the store. Loads fetch server pages
 * backward or forward, return them to ChatManager, and update two shared cursors, nextMsgid and
 * latestVersionId. setPeerUser should run first, because its userJson gates sending and rendering.
 * setSenderUser supplies the outgoing name and author, and toUiMessage maps stored messages to UI
 * entities by type.
 */
package com.quavatro.cyvozo.business.imchat.model;

import android.text.TextUtils;
import android.util.Log;

import com.ralmevia.chatdata.ChatManager;
import com.ralmevia.chatdata.model.MessageQuery;
import com.ralmevia.chatdata.model.MessageRequest;
import com.ralmevia.chatdata.model.MessageSendRequest;
import com.ralmevia.chatdata.model.SyncResult;
import com.ralmevia.chatdata.entity.ChatMessage;
import com.ralmevia.chatdata.entity.IChatMessage;
import com.ralmevia.chatdata.entity.MessageSorter;
import com.cyvozo.gift.giftwall.holder.PlainHolder;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.imchat.IMChatContracts;
import com.quavatro.cyvozo.business.imchat.entity.ChatUser;
import com.quavatro.cyvozo.business.imchat.entity.GiftSendModel;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContent;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageAidEntity;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageEntity;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageImageContent;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageResult;
import com.quavatro.cyvozo.business.imchat.entity.IMChatSendEntity;
import com.quavatro.cyvozo.business.imchat.entity.IMChatSendResult;
import com.quavatro.cyvozo.business.imchat.entity.UiMessageEntity;
import com.quavatro.cyvozo.business.imchat.manager.IMChatNetManager;
import com.quavatro.cyvozo.business.imchat.manager.IMChatVoiceManager;
import com.quavatro.cyvozo.mechanism.image.BitmapUtils;
import com.quavatro.cyvozo.business.imchat.upload.ChatUploader;
import com.quavatro.cyvozo.business.request.params.ExtraParams;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.json.GsonUtils;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.http.ModelResponseHandler;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.network.http.response.UploadResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Chat model that serves as the presenter contract. It holds the peer set by setPeerUser, the
 * sender set by setSenderUser, and two paging cursors shared by the load methods.
 */
public class IMChatMessageModel implements IMChatContracts.ChatPresenter {
    /**
     * Peer id from the last non-null setPeerUser. loadOlderMessages uses it as the peer,
     * appendMessages and updateMessageStatus save under it, and getPeerId returns it.
     */
    private int userId;
    /**
     * Version id of the last message in the most recent latest or newer page, returned by
     * getLastMessageId. loadLatestMessages replaces 0 with 1 after any successful response that
     * carries data. loadNewerMessages may later overwrite it with the last sorted message's
     * version id.
     */
    private long latestVersionId = 0;
    /**
     * Backward paging cursor, written by loadLatestMessages and loadOlderMessages and read as a
     * fallback by loadOlderMessages.
     */
    private long nextMsgid;
    /**
     * Peer user serialized by setPeerUser and stored as contactUser on send requests and queries.
     * When it is empty, sendContent and sendChatMessage return an empty Observable, and
     * getSenderUser returns null while it is null.
     */
    private String userJson;
    /**
     * Peer user whose id, nick, portrait and head frame fields build the author of received
     * messages in getSenderUser.
     */
    private UserModel userModel;
    /**
     * Current user's profile built by setSenderUser. It supplies the name posted with each message
     * and the author of messages sent from this side.
     */
    private ChatUser chatUser;

    /**
     * Stores the content as a local message through ChatManager.loadMessage, then routes the
     * stored message by chatType. Type 2 uploads an image first and type 4 uploads voice first.
     * Type 99 is only converted locally with status 0 and never posted. Every other type is posted
     * as text using the JSON built here. indexCallback is passed through to ChatManager unchanged.
     */
    @Override
    public Observable<IChatMessage> sendContent(IMChatContent content, final int chatType, final int peerId,
                                                  final long seqId, final ChatManager.MessageIndexCallback indexCallback,
                                                  final IMChatContracts.SendResultCallback sendCallback) {

        // Content is serialized once up front and reused by the text path. The image and audio
        // paths serialize again after the upload has written the remote URL into the same content
        // object.
        final String json = SafeJsonUtils.toJson(content);
        AppLogger.info("IMChatMessageModel", "sendMessage: content=" + json + ",peer_id=" + peerId + ",type=" + chatType + ",content_user=" + userJson);

        // Nothing is stored or sent when the content cannot be serialized or no user JSON has been
        // set by setPeerUser.
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(userJson)) {
            return Observable.empty();
        }

        // gift messages are sent through the gift API instead of the local message store
        if (chatType == 6) {
            return sendGiftMessage(content, peerId, seqId, indexCallback, sendCallback);
        }

        // Request for the local store: peer, sequence id, type, and the raw content JSON, with
        // contactUser carrying the peer JSON from setPeerUser.
        MessageSendRequest request = new MessageSendRequest();
        request.peerId = peerId;
        request.seqId = seqId;
        request.type = chatType;
        request.contactUser = userJson;
        request.content = json;

        return ChatManager.getInstance().loadMessage(request, new Func1<IChatMessage, Observable<IMChatMessageEntity>>() {
            @Override
            public Observable<IMChatMessageEntity> call(IChatMessage iChatMessage) {
                return dispatchMessage(iChatMessage);
            }

            public Observable<IMChatMessageEntity> dispatchMessage(IChatMessage sourceMessage) {
                switch (chatType) {
                    case 2:
                        return sendImageMessage(sourceMessage, content, chatType, peerId, seqId, sendCallback, 0);
                    case 4:
                        return sendAudioMessage(sourceMessage, content, chatType, peerId, seqId, sendCallback);
                    case 99:
                        return buildMessageEntity(sourceMessage, content);
                    default:
                        return sendTextMessage(sourceMessage, json, chatType, peerId, seqId, sendCallback);
                }
            }
        }, indexCallback);
    }

    /**
     * Converts the stored message to an entity with the serialized content and status 0, with no
     * network call. The mapped value is ignored and sourceMessage is cast to ChatMessage, so
     * ChatManager has to hand over a ChatMessage.
     */
    private Observable<IMChatMessageEntity> buildMessageEntity(final IChatMessage sourceMessage, final IMChatContent content) {

        return Observable.just(sourceMessage).map(new Func1<IChatMessage, IMChatMessageEntity>() {
            @Override
            public IMChatMessageEntity call(IChatMessage iChatMessage) {
                return toEntity(iChatMessage);
            }

            public IMChatMessageEntity toEntity(IChatMessage iChatMessage) {
                IMChatMessageEntity messageEntity = new IMChatMessageEntity((ChatMessage) sourceMessage);
                messageEntity.setContent(SafeJsonUtils.toJson(content));
                messageEntity.setStatus(0);
                return messageEntity;
            }
        });
    }

    /**
     * Uploads the local voice file. When the result carries a URL, writes it into the caller's
     * content object, then serializes that object again and posts it through sendTextMessage. If
     * the result or its URL is null, the message is still posted with whatever url the content
     * already held. The content passed to sendContent or sendChatMessage is modified in place.
     */
    private Observable<IMChatMessageEntity> sendAudioMessage(final IChatMessage sourceMessage, final IMChatContent content,
                                                            final int chatType, final int peerId, final long seqId,
                                                            final IMChatContracts.SendResultCallback sendCallback) {
        return IMChatVoiceManager.uploadVoice(content.getAudio_content().localurl).flatMap(new Func1<IMChatContent, Observable<IMChatMessageEntity>>() {
            @Override
            public Observable<IMChatMessageEntity> call(IMChatContent iMChatInfo) {
                return afterUpload(iMChatInfo);
            }

            public Observable<IMChatMessageEntity> afterUpload(IMChatContent result) {
                if (result != null && result.getAudio_content().url != null) {
                    content.getAudio_content().url = result.getAudio_content().url;
                }
                String jsonContent = SafeJsonUtils.toJson(content);
                return sendTextMessage(sourceMessage, jsonContent, chatType, peerId, seqId, sendCallback);
            }
        });
    }

    /**
     * Posts the JSON content with the sender name, then builds the entity returned to ChatManager
     * from the response. The entity starts from the local message, so it keeps local msgid, seq_id
     * and times when the reply carries no usable message.
     */
    private Observable<IMChatMessageEntity> sendTextMessage(final IChatMessage sourceMessage, final String jsonContent,
                                                          final int chatType, final int peerId, final long seqId,
                                                          final IMChatContracts.SendResultCallback sendCallback) {
        // The placeholder name is sent when setSenderUser has not set chatUser.
        String name = "昵称";
        if(chatUser != null){
            name = chatUser.getName();
        }
        return IMChatNetManager.sendMessage(jsonContent, name, chatType, peerId, seqId).map(new Func1<ModelResponseHandler<IMChatSendResult>, IMChatMessageEntity>() {
            @Override
            public IMChatMessageEntity call(ModelResponseHandler<IMChatSendResult> iMChatSendResultModelResponseHandler) {
                return toEntity(iMChatSendResultModelResponseHandler);
            }

            public IMChatMessageEntity toEntity(ModelResponseHandler<IMChatSendResult> response) {
                // 最终的Entity对象
                IMChatMessageEntity finalEntity = new IMChatMessageEntity((ChatMessage) sourceMessage);
                finalEntity.setContent(jsonContent);
                // Status 0 marks success and 5 marks failure. toUiMessage passes this status on to
                // the UI entity unchanged.
                finalEntity.setStatus(response.success ? 0 : 5);
                // Response code -1 swaps the error text for a no-network string resource. Other
                // failures keep the response's own message, which then goes both into the entity
                // and to sendCallback.
                if (!response.success && response.getCode() == -1)
                    response.errorMessage = ContextUtils.getString(com.quavatro.cyvozo.R.string.network_no_avaliable_sixin);
                finalEntity.setMsg_error(response.getErrorMsg());
                // Server values override local ones only when the reply holds a message with
                // non-empty content. msgid and seq_id are copied only when positive. Example: a
                // reply with msgid 0 and seq_id 42 keeps the local msgid and sets seq_id to 42.
                // Update time, version id and content are copied as they are.
                if (response.getModel() != null) {
                    IMChatSendEntity msg = response.getModel().msg;
                    if (msg != null && msg.content != null && !msg.content.isEmpty()) {
                        if (msg.msgid > 0)
                            finalEntity.setMsgid(msg.msgid);
                        if (msg.seq_id > 0)
                            finalEntity.setSeq_id(msg.seq_id);
                        finalEntity.setUpdate_time(msg.update_time);
                        finalEntity.setVersion_id(msg.version_id);
                        finalEntity.setContent(SafeJsonUtils.toJson(msg.content));
                    }
                }
                // The callback runs inside the map, before the entity is returned to ChatManager.
                // It receives the raw response model, which can be null.
                if (sendCallback != null) {
                    sendCallback.onSendResult(finalEntity, response.getModel(), response.getCode(), response.getErrorMsg());
                }
                return finalEntity;
            }
        });
    }

    /**
     * Uploads the local image, then posts the content as text. When the upload result has an image
     * part, that part replaces the content's image part and localUrl is copied back so the local
     * path is kept. When it has none, as uploadImage returns for a null response, the original
     * image part stays and the message is still posted.
     */
    private Observable<IMChatMessageEntity> sendImageMessage(final IChatMessage sourceMessage, final IMChatContent content,
                                                            final int chatType, final int peerId, final long seqId, final IMChatContracts.SendResultCallback sendCallback, int retried)
    {
        final String localUrl = content.getImage_content().localUrl;
        return uploadImage(localUrl).flatMap(new Func1<IMChatContent, Observable<IMChatMessageEntity>>() {
            @Override
            public Observable<IMChatMessageEntity> call(IMChatContent iMChatInfo) {
                return afterUpload( iMChatInfo);
            }

            public Observable<IMChatMessageEntity> afterUpload( IMChatContent result) {
                if (result != null && result.image_content != null) {
                    content.image_content = result.image_content;
                    content.image_content.localUrl = localUrl;
                }

                String jsonContent = SafeJsonUtils.toJson(content);
                // userJson is read again here, after the upload completes. If it or the JSON is
                // empty, the stream completes without posting and sendCallback is not called.
                if (TextUtils.isEmpty(jsonContent) || TextUtils.isEmpty(userJson)) {
                    return Observable.empty();
                }
                return sendTextMessage(sourceMessage, jsonContent, chatType, peerId, seqId, sendCallback);
            }
        });
    }

    /**
     * Uploads the file through ChatUploader and maps the response to content holding an image part
     * with the uploaded URL and the dimensions BitmapUtils reads from params.content. A null
     * response yields content with no image part, which sendImageMessage treats as keeping the
     * original.
     */
    private Observable<IMChatContent> uploadImage(final String localUrl) {
        final ExtraParams params = new ExtraParams(localUrl);
        return ChatUploader.getInstance().uploadImage(params)
                .map(new Func1<UploadResponse, IMChatContent>() {
                    @Override
                    public IMChatContent call(UploadResponse uploadResponse) {
                        return toContent(uploadResponse);
                    }

                    public IMChatContent toContent(final UploadResponse response) {
                        IMChatContent infoT = new IMChatContent();
                        IMChatMessageImageContent imageEntity = new IMChatMessageImageContent();
                        int[] size = BitmapUtils.getImageSize(params.content);
                        imageEntity.width = size[0];
                        imageEntity.height = size[1];
                        if (response == null) {
                            Log.d("IMChatMessageModel", "call: uploadImage failed ");
                            imageEntity.url = "";
                            return infoT;
                        }
                        imageEntity.url = ChatUploader.getInstance().getUploadedUrl(response);
                        AppLogger.debug("IMChatMessageModel", "call: uploadImage success，url=" + imageEntity.url);
                        infoT.image_content = imageEntity;
                        return infoT;
                    }
                });
    }

    /**
     * Sends the gift straight to the server without storing a local message, and emits a new empty
     * ChatMessage. sendCallback gets an empty entity and an empty IMChatSendResult plus the
     * response code and error, so only the code and error message carry the outcome. A PlainHolder
     * event is posted on the EventBus only when the data reports dm_error 0. Because results are
     * observed on the Android main thread, both the callback and the post run there.
     */
    public Observable<IChatMessage> sendGiftMessage(final IMChatContent content, final int peerId, final long seqId,
                                                        final ChatManager.MessageIndexCallback indexCallback,
                                                        final IMChatContracts.SendResultCallback sendCallback) {

        return IMChatNetManager.sendGift(content, peerId, null)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<ModelHttpResponse<GiftSendModel>, IChatMessage>() {
                    @Override
                    public IChatMessage call(ModelHttpResponse<GiftSendModel> response) {
                        return toChatMessage(response);
                    }

                    public IChatMessage toChatMessage(ModelHttpResponse<GiftSendModel> response) {
                        ChatMessage message = new ChatMessage();
                        IMChatMessageEntity finalEntity = new IMChatMessageEntity(message);
                        IMChatSendResult result = new IMChatSendResult();
                        result.msg = new IMChatSendEntity();
                        if (sendCallback != null) {
                            sendCallback.onSendResult(finalEntity, result, response.getCode(), response.getErrorMsg());
                        }

                        GiftSendModel data = response.getData();
                        if (data != null && data.dm_error == 0) {
                            EventBus.getDefault().post(new PlainHolder());
                        }

                        return message;
                    }
                });
    }

    /**
     * Pages backward for the peer set by setPeerUser. ChatManager supplies a SyncResult, and the
     * server is asked only when its flag is set. The fetched messages are converted, sorted with
     * MessageSorter and returned to ChatManager along with callback.
     */
    @Override
    public Observable<List<IChatMessage>> loadOlderMessages(final Action1<List<IChatMessage>> callback) {

        final int chatType = toChatType(userId);

        return ChatManager.getInstance().loadMessagesForPeer(userId, new Func1<SyncResult, Observable<List<IMChatMessageEntity>>>() {
            @Override
            public Observable<List<IMChatMessageEntity>> call(SyncResult syncResult) {
                return onSync(syncResult);
            }

            public Observable<List<IMChatMessageEntity>> onSync(SyncResult syncResult) {
                // A null or unflagged sync result means no server request; the stream completes
                // empty and nextMsgid is unchanged.
                if (syncResult == null || !syncResult.flag) {
                    return Observable.empty();
                }

                // Example: a sync msgid of 0 with nextMsgid 880 from the previous page fetches
                // backward from 880. A non-zero sync msgid is always used as it is.
                long msgid = syncResult.msgid != 0 ? syncResult.msgid : nextMsgid;
                return IMChatNetManager.fetchMessagesBackwardFrom(userId, msgid, syncResult.seqId, chatType)
                        .map(new Func1<ModelHttpResponse<IMChatMessageResult>, List<IMChatMessageEntity>>() {
                            @Override
                            public List<IMChatMessageEntity> call(ModelHttpResponse<IMChatMessageResult> response) {
                                return toEntityList(response);
                            }

                            public List<IMChatMessageEntity> toEntityList(ModelHttpResponse<IMChatMessageResult> response) {
                                List<IMChatMessageEntity> parsedList = new ArrayList<>();
                                // An unsuccessful response or missing data yields an empty list
                                // and leaves nextMsgid as it was.
                                if (!response.success) {
                                    return parsedList;
                                }

                                IMChatMessageResult data = response.getData();
                                if (data == null) {
                                    return parsedList;
                                }

                                // The server's next_msgid becomes the fallback cursor for the next
                                // loadOlderMessages call.
                                nextMsgid = data.next_msgid;
                                if (data.msgs != null) {
                                    for (IMChatMessageAidEntity entity : data.msgs) {
                                        parsedList.add(new IMChatMessageEntity(entity));
                                    }
                                }
                                Collections.sort(parsedList, new MessageSorter());
                                return parsedList;
                            }
                        });
            }
        }, callback);
    }

    /**
     * Loads local messages for the peer through ChatManager, then fetches a server page. The local
     * list is not used by the fetch. After sorting, the first entity's msgid becomes nextMsgid,
     * the fallback start for loadOlderMessages. The last entity's version id becomes
     * latestVersionId. The final argument tells ChatManager whether the chat type is 100.
     */
    @Override
    public Observable<List<IChatMessage>> loadLatestMessages(final int peerId, final Action1<List<IChatMessage>> callback) {

        final int chatType = toChatType(peerId);

        return ChatManager.getInstance().loadMessages(peerId, new Func1<List<IChatMessage>, Observable<List<IMChatMessageEntity>>>() {
            @Override
            public Observable<List<IMChatMessageEntity>> call(List<IChatMessage> iChatMessageList) {
                return fetchLatest(iChatMessageList);
            }

            public Observable<List<IMChatMessageEntity>> fetchLatest(List<IChatMessage> localMessageList) {

                return IMChatNetManager.fetchMessagesBackward(peerId, chatType)
                        .map(new Func1<ModelHttpResponse<IMChatMessageResult>, List<IMChatMessageEntity>>() {
                            @Override
                            public List<IMChatMessageEntity> call(ModelHttpResponse<IMChatMessageResult> response) {
                                return toEntityList(response);
                            }

                            public List<IMChatMessageEntity> toEntityList(ModelHttpResponse<IMChatMessageResult> response) {
                                List<IMChatMessageEntity> parsedList = new ArrayList<>();
                                if (!response.success) {
                                    return parsedList;
                                }

                                if (response.getData() == null) {
                                    return parsedList;
                                }

                                if (response.getData().msgs != null && response.getData().msgs.size() > 0) {
                                    for (IMChatMessageAidEntity entity : response.getData().msgs) {
                                        parsedList.add(new IMChatMessageEntity(entity));
                                    }

                                    // Indices 0 and size-1 refer to the sorted list. msgs and
                                    // parsedList have the same size because each server message
                                    // adds exactly one entity.
                                    Collections.sort(parsedList, new MessageSorter());
                                    IMChatMessageEntity messageEntity = parsedList.get(0);
                                    nextMsgid = messageEntity.getMsgid();
                                    latestVersionId = parsedList.get(response.getData().msgs.size() - 1).getVersion_id();
                                }

                                // Runs for every successful response with data, including an empty
                                // page, so after the first such load getLastMessageId never
                                // returns 0.
                                if (latestVersionId == 0) {
                                    latestVersionId = 1;
                                }

                                return parsedList;
                            }
                        });
            }
        }, callback, chatType == 100);
    }

    /**
     * Queries local messages for the peer through ChatManager, then fetches the server page that
     * follows msgid. A non-empty sorted page sets latestVersionId to its last entity's version id;
     * an empty page leaves it unchanged. nextMsgid is never touched here. The caller's transform
     * decides the list finally returned to ChatManager.
     */
    @Override
    public Observable<List<IChatMessage>> loadNewerMessages(final int peerId, final long msgid, final Action1<List<IChatMessage>> callback, final Func1<List<IMChatMessageEntity>, List<IMChatMessageEntity>> transform) {

        final int chatType = toChatType(peerId);

        MessageQuery query = new MessageQuery();
        query.peerId = peerId;
        query.contactUser = userJson;

        return ChatManager.getInstance().loadMessagesByType(query, new Func1<List<IChatMessage>, Observable<List<IMChatMessageEntity>>>() {
            @Override
            public Observable<List<IMChatMessageEntity>> call(List<IChatMessage> messageList) {
                return fetchHistory(messageList);
            }


            public Observable<List<IMChatMessageEntity>> fetchHistory( List<IChatMessage> localMessageList) {

                return IMChatNetManager.fetchMessagesForward(peerId, msgid, chatType)
                        .map(new Func1<ModelHttpResponse<IMChatMessageResult>, List<IMChatMessageEntity>>() {
                            @Override
                            public List<IMChatMessageEntity> call(ModelHttpResponse<IMChatMessageResult> response) {
                                return toEntityList(response);
                            }


                            public List<IMChatMessageEntity> toEntityList(ModelHttpResponse<IMChatMessageResult> response) {

                                List<IMChatMessageEntity> parsedList = new ArrayList<>();
                                IMChatMessageResult result = response.getData();
                                if (!response.success || result == null) {
                                    return parsedList;
                                }

                                if (result.msgs != null && !result.msgs.isEmpty()) {
                                    for (IMChatMessageAidEntity entity : response.getData().msgs) {
                                        parsedList.add(new IMChatMessageEntity(entity));
                                    }

                                    Collections.sort(parsedList, new MessageSorter());
                                    // result.msgs.size() - 1 equals the parsed list's last index,
                                    // since each server message adds exactly one entity.
                                    latestVersionId = parsedList.get(result.msgs.size() - 1).getVersion_id();
                                }
                                // transform is also called with an empty list when the response
                                // failed or had no data, so it has to accept empty input.
                                return transform.call(parsedList);
                            }
                        });
            }
        }, callback);

    }


    /**
     * Sends the message ChatManager returns for a request built from msgId and seqId, with
     * newSeqId equal to seqId and the current time. The stored content is parsed and routed by the
     * message's own type. There is no gift or type 99 branch here, so those types take the text
     * path. Content that does not parse ends the stream with nothing sent. Both callbacks are
     * passed through to ChatManager.
     */
    @Override
    public Observable sendChatMessage(int peerId, long msgId, final long seqId, final ChatManager.MessageIndexCallback indexCallback, final IMChatContracts.SendResultCallback sendCallback, final ChatManager.MessageCallback messageCallback) {
        if (TextUtils.isEmpty(userJson)) {
            return Observable.empty();
        }

        MessageRequest request = new MessageRequest();
        request.peerId = peerId;
        request.msgId = msgId;
        request.seqId = seqId;
        request.newSeqId = seqId;
        request.time = System.currentTimeMillis();
        request.contactUser = userJson;

        return ChatManager.getInstance().loadMessageWithCallback(request, new Func1<IChatMessage, Observable<IMChatMessageEntity>>() {
            @Override
            public Observable<IMChatMessageEntity> call(IChatMessage iChatMessage) {
                return dispatchChat(iChatMessage);
            }

            public Observable<IMChatMessageEntity> dispatchChat(IChatMessage sourceMessage) {
                // 在这里解析消息内容
                IMChatContent content = IMChatMessageEntity.getContentBean(sourceMessage);
                if (content == null) {
                    return Observable.empty();
                }
                int chatType = sourceMessage.getType();
                switch (chatType) {
                    case 2:
                        return sendImageMessage(sourceMessage, content, chatType, peerId, seqId, sendCallback, 0);
                    case 4:
                        return sendAudioMessage(sourceMessage, content, chatType, peerId, seqId, sendCallback);
                    default:
                        // The text path posts the stored content string as it is, instead of
                        // serializing the parsed bean again.
                        return sendTextMessage(sourceMessage, sourceMessage.getContent(), chatType, peerId, seqId, sendCallback);
                }
            }
        }, indexCallback, messageCallback);
    }

    @Override
    public void setPeerUser(UserModel userModel) {
        // A null user leaves userModel, userJson and userId as they were.
        if(userModel == null){
            return;
        }
        this.userModel = userModel;
        // userJson is a snapshot taken here, so later changes to the same UserModel object do not
        // reach send requests. getSenderUser reads the fields of userModel live.
        this.userJson = SafeJsonUtils.toJson(userModel);
        this.userId = userModel.id;
    }

    /**
     * Builds the outgoing author from the given profile, but takes the id from UserManager's uid
     * rather than userModel.id. A null model leaves the previous chatUser in place.
     */
    @Override
    public void setSenderUser(UserModel userModel){
        if(userModel != null){
            chatUser = new ChatUser(String.valueOf(UserManager.getInstance().getUid()), userModel.nick, userModel.getPortrait(),
                    userModel.head_frame_url, userModel.head_frame_dy_url, userModel.head_frame_dy_diy_url, true);
        }
    }

    /**
     * Returns null whenever userJson is null, so nothing renders before setPeerUser. Received
     * messages get a new ChatUser built from userModel on every call.
     */
    public ChatUser getSenderUser(IChatMessage message){
        if(userJson != null){
            // Received messages are attributed to userModel, and sent ones to chatUser. If
            // setSenderUser was never called, sent messages get null, and toUiMessage then drops
            // them.
            if(!message.getIs_sender()){
                return new ChatUser(String.valueOf(userModel.id), userModel.nick, userModel.getPortrait(), userModel.head_frame_url,
                        userModel.head_frame_dy_url, userModel.head_frame_dy_diy_url, true);
            } else {
                return chatUser;
            }
        }
        return null;
    }

    /**
     * Converts one stored message into the UI entity for its type. It returns null for a null
     * message, an unresolved author, or a type with no branch here. Every branch passes the local
     * id, msgid as a string, lastMessageSeq, author, create time through toDate, status and error;
     * branches differ only in the payload setter they call.
     */
    @Override
    public UiMessageEntity toUiMessage(IChatMessage message, long lastMessageSeq) {
        if(message == null){
            return null;
        }

        // A null local id is set to 0 on the caller's message object itself, so msgId below
        // becomes 0 for such messages.
        if(message.getId() == null){
            message.setId(0L);
        }

        ChatUser user = getSenderUser(message);
        if(user == null){
            return null;
        }
        int chatType = message.getType();
        IMChatContent messageContent = IMChatMessageEntity.getContentBean(message);
        long msgId = message.getId() == null ? -1L : message.getId();
        // Types 1 and 8 share text rendering. Without parsed content, the raw content string is
        // the text and tips are empty. The tips variant is used only for non-empty tips, except
        // that a type 8 message sent from this side always takes the plain variant. Example: a
        // received type 8 message with tips gets tips and highlight; the same message sent from
        // this side does not.
        if(chatType == 1 || chatType == 8){
            String text = (messageContent==null ? message.getContent() : messageContent.getText_content().content);
            String tips = (messageContent == null ? "" : messageContent.tips);
            List<String> highlight = (messageContent != null ? messageContent.highlight : Collections.<String>emptyList());

            UiMessageEntity chatMessage;
            if(TextUtils.isEmpty(tips) || (chatType == 8 && message.getIs_sender())){
                chatMessage = new UiMessageEntity(msgId, String.valueOf(message.getMsgid()), lastMessageSeq, user, text, toDate(message.getCreate_time()), message.getStatus(), message.getMsg_error());
            } else {
                chatMessage = new UiMessageEntity(msgId, String.valueOf(message.getMsgid()), lastMessageSeq, user, text, tips, highlight, toDate(message.getCreate_time()), message.getStatus(), message.getMsg_error());
            }

            // The quick-reply type defaults to 0 and the end flag to false when the content did
            // not parse.
            int quickReplyType = messageContent != null ? messageContent.text_content.quick_reply_type : 0;
            boolean quickReplyEnd = messageContent != null && messageContent.text_content.is_quick_reply_last;
            chatMessage.setMsgQuickReplyType(quickReplyType);
            chatMessage.setMsgQuickReplyEnd(quickReplyEnd);
            return chatMessage;
        } else if(chatType == 11){
            UiMessageEntity chatMessage = new UiMessageEntity(msgId, String.valueOf(message.getMsgid()), lastMessageSeq, user, null, toDate(message.getCreate_time()), message.getStatus(), message.getMsg_error());
            if(messageContent != null){
                chatMessage.setUiRichText(new UiMessageEntity.UiRichText(messageContent.getRichTextContent().content, messageContent.getRichTextContent().highlight));
            }
            return chatMessage;
        } else if(chatType == 12){
            UiMessageEntity chatMessage = new UiMessageEntity(msgId, String.valueOf(message.getMsgid()), lastMessageSeq, user, null, toDate(message.getCreate_time()), message.getStatus(), message.getMsg_error());
            if(messageContent != null){
                chatMessage.setUiTip(new UiMessageEntity.UiTip(messageContent.getTipTextContent().content, messageContent.getTipTextContent().highlight));
            }
            return chatMessage;
        } else if(chatType == 10){
            UiMessageEntity chatMessage = new UiMessageEntity(msgId, String.valueOf(message.getMsgid()), lastMessageSeq, user, null, toDate(message.getCreate_time()), message.getStatus(), message.getMsg_error());
            if(messageContent != null){
                // Parsed content is only checked here; the link payload is built from the raw
                // content string.
                chatMessage.setUiLink(new UiMessageEntity.UiWithLink(message.getContent()));
            }
            return chatMessage;
        } else if(chatType == 3) {
            UiMessageEntity chatMessage = new UiMessageEntity(msgId, String.valueOf(message.getMsgid()), lastMessageSeq, user, null, toDate(message.getCreate_time()), message.getStatus(), message.getMsg_error());
            String tips = (messageContent != null ? messageContent.tips : "");
            chatMessage.setUiBusinessCard(new UiMessageEntity.BusinessCard(message.getContent(), tips));
            return chatMessage;
        } else if(chatType == 6){
            UiMessageEntity chatMessage = new UiMessageEntity(msgId, String.valueOf(message.getMsgid()), lastMessageSeq, user, null, toDate(message.getCreate_time()), message.getStatus(), message.getMsg_error());
            if(messageContent != null){
                chatMessage.setGift(new UiMessageEntity.Gift(message.getContent()));
            }
            return chatMessage;
        } else if(chatType == 2){
            UiMessageEntity chatMessage = new UiMessageEntity(msgId, String.valueOf(message.getMsgid()), lastMessageSeq, user, null, toDate(message.getCreate_time()), message.getStatus(), message.getMsg_error());
            if(messageContent != null){
                // The image payload is the parsed image part serialized again, so fields outside
                // image_content are not included.
                chatMessage.setImage(new UiMessageEntity.Image(SafeJsonUtils.toJson(messageContent.getImage_content())));
            }
            return chatMessage;
        } else if(chatType == 4){
            UiMessageEntity chatMessage = new UiMessageEntity(msgId, String.valueOf(message.getMsgid()), lastMessageSeq, user, null, toDate(message.getCreate_time()), message.getStatus(), message.getMsg_error());
            // The voice payload carries the raw content and the has_read flag that
            // updateMessageStatus sets to 1.
            chatMessage.setVoice(new UiMessageEntity.Voice(message.getContent(), message.getHas_read()));
            return chatMessage;
        } else if(chatType == 7){
            UiMessageEntity chatMessage = new UiMessageEntity(msgId, String.valueOf(message.getMsgid()), lastMessageSeq, user, null, toDate(message.getCreate_time()), message.getStatus(), message.getMsg_error());
            chatMessage.setUiCard(new UiMessageEntity.Card(message.getContent()));
            return chatMessage;
        } else if(chatType == 99){
            UiMessageEntity chatMessage = new UiMessageEntity(msgId, String.valueOf(message.getMsgid()), lastMessageSeq, user, null, toDate(message.getCreate_time()), message.getStatus(), message.getMsg_error());
            if(messageContent != null){
                chatMessage.setUiGiftRemind(new UiMessageEntity.GiftRemind(messageContent.getGiftRemind_content().content));
            }
            return chatMessage;
        } else if (chatType == 13){
           UiMessageEntity chatMessage = new UiMessageEntity(msgId, String.valueOf(message.getMsgid()), lastMessageSeq, user, null, toDate(message.getCreate_time()), message.getStatus(), message.getMsg_error());
           if(messageContent != null){
               chatMessage.setUiGroupInvite(new UiMessageEntity.UiGroupInvite(messageContent.getGroupInviteContent().group_id, messageContent.getGroupInviteContent().group_cover, messageContent.getGroupInviteContent().group_name));
           }
           return chatMessage;
        }
        return null;
    }

    /**
     * 根据时间戳获取时间对象
     * @param timestamp
     *            时间戳
     */
    private Date toDate(long timestamp) {
        // scale timestamps with fewer than 13 digits up to milliseconds
        int missingDigits =  13 - String.valueOf(timestamp).length();
        // Example: a 10-digit value such as 1234567890 has 3 missing digits and becomes
        // 1234567890000. A 13-digit value is used unchanged, and longer values are never scaled
        // down.
        if (missingDigits > 0) {
            timestamp = (long) (timestamp * (Math.pow(10, missingDigits)));
        }
        // Formatting and parsing again with a seconds pattern, in the default locale and time
        // zone, drops the milliseconds, so the Date is truncated to the second. A parse failure
        // returns null.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String timesString = sdf.format(timestamp);
        Date date = null;
        try {
            date = sdf.parse(timesString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Returns the peer id from the last non-null setPeerUser, or 0 before any such call.
     */
    @Override
    public int getPeerId() {
        return this.userId;
    }

    /**
     * Returns latestVersionId, the version id kept by loadLatestMessages and loadNewerMessages,
     * not a msgid.
     */
    @Override
    public long getLastMessageId() {
        return latestVersionId;
    }

    /**
     * Peer id 1 maps to chat type 100 and every other id to 0. The result is sent with each page
     * request, and in loadLatestMessages it sets the flag passed to ChatManager.
     */
    private int toChatType(int userId) {
        switch (userId) {
            case 1:
                return 100;
            default:
                return 0;
        }
    }

    /**
     * Forwards actionType and roomId to IMChatNetManager.cleanUnread without any local change.
     */
    @Override
    public Observable<ModelHttpResponse<BaseModel>> requestRoomAction(int actionType, int roomId) {
        return IMChatNetManager.cleanUnread(actionType, roomId);
    }

    /**
     * Saves a ChatMessage holding only the msgid and seqId through ChatManager. concatMap keeps
     * the server call after that save. Only when is_follow is true is the server asked to delete
     * that msgid, with 0 for both user ids. When it is false, the stream completes after the save
     * and emits nothing. A msgid that is not a decimal long makes Long.parseLong throw inside the
     * map, so the stream errors before anything is saved.
     */
    @Override
    public Observable<ModelHttpResponse<BaseModel>> requestFollow(final long seqId, final String msgid, final boolean is_follow){
        return Observable.just(msgid).map(new Func1<String, Object>() {
            @Override
            public Object call(String s) {
                return markMessage(s);
            }

            public Object markMessage(String data) {
                ChatMessage message = new ChatMessage();
                message.setMsgid(Long.parseLong(msgid));
                message.setSeq_id(seqId);
                ChatManager.getInstance().saveMessage(message);
                return message;
            }
        }).concatMap(new Func1<Object, Observable<ModelHttpResponse<BaseModel>>>() {
            @Override
            public Observable<ModelHttpResponse<BaseModel>> call(Object o) {
                return requestFollowAction(o);
            }

            public Observable<ModelHttpResponse<BaseModel>> requestFollowAction(final Object iChatMessage) {
                return is_follow ? IMChatNetManager.deleteMessage(Long.parseLong(msgid), 0L, 0L) : Observable.<ModelHttpResponse<BaseModel>>empty();
            }
        });
    }

    /**
     * Same sequence as requestFollow, but the delete call carries fromUd and toUid parsed as
     * longs. They are parsed only when is_follow is true, so non-numeric user ids fail only on
     * that path.
     */
    @Override
    public Observable<ModelHttpResponse<BaseModel>> requestFollowExtended(final long seqId, final String msgid, final boolean is_follow, final String fromUd, final String toUid) {
        return Observable.just(msgid).map(new Func1<String, Object>() {
            @Override
            public Object call(String s) {
                return markMessage(s);
            }

            public Object markMessage(String data) {
                ChatMessage message = new ChatMessage();
                message.setMsgid(Long.parseLong(msgid));
                message.setSeq_id(seqId);
                ChatManager.getInstance().saveMessage(message);
                return message;
            }
        }).concatMap(new Func1<Object, Observable<ModelHttpResponse<BaseModel>>>() {
            @Override
            public Observable<ModelHttpResponse<BaseModel>> call(Object o) {
                return requestFollowAction(o);
            }

            public Observable<ModelHttpResponse<BaseModel>> requestFollowAction(final Object iChatMessage) {
                return is_follow ? IMChatNetManager.deleteMessage(Long.parseLong(msgid), Long.parseLong(fromUd), Long.parseLong(toUid)) : Observable.<ModelHttpResponse<BaseModel>>empty();
            }
        });
    }

    /**
     * Looks up the message by the userId argument, the version parsed as a long and msgSeq, sets
     * has_read to 1 and saves it. The save goes under the field userId, not the argument. An empty
     * version does nothing. A non-numeric one throws NumberFormatException to the caller before
     * the lookup starts, and later errors go to the DefaultSubscriber.
     */
    @Override
    public void updateMessageStatus(int userId, String version, long msgSeq) {
        if (!TextUtils.isEmpty(version)) {
            ChatManager.getInstance().loadMessageBySeqId(userId, Long.parseLong(version), msgSeq).flatMap(new Func1<ChatMessage, Observable>() {
                @Override
                public Observable call(ChatMessage chatMessage) {
                    return markRead(chatMessage);
                }

                public Observable markRead(ChatMessage message) {
                    message.setHas_read(1);
                    List<IChatMessage> list = new ArrayList<>();
                    list.add(message);
                    // IMChatMessageModel.this is required because the userId parameter shadows the
                    // field of the same name.
                    return ChatManager.getInstance().saveMessages(IMChatMessageModel.this.userId, list);
                }
            }).subscribe(new DefaultSubscriber("voiceReading error"));
        }
    }

    /**
     * Saves the list under the current peer userId and subscribes at once, so errors are handled
     * only by the DefaultSubscriber. A null or empty list is ignored.
     */
    @Override
    public void appendMessages(List<IChatMessage> messageList) {
        if(CollectionUtils.isEmpty(messageList)){
            return;
        }
        ChatManager.getInstance().saveMessages(userId, messageList).subscribe(new DefaultSubscriber("updateMessage error"));
    }

    /**
     * Stores the whole model as Gson JSON keyed by model.id; a null model throws
     * NullPointerException.
     */
    @Override
    public void saveDraft(UserModel model) {
        ChatManager.getInstance().saveDraft(model.id, GsonUtils.toJson(model));
    }
}
