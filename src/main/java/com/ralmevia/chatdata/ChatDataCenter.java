/*
 * Keeps an in-memory, sorted cache of one conversation's messages and a list of failed sends, and
 * keeps both in step with database writes, message-block bookkeeping and caller-supplied loaders
 * through RxJava 1 pipelines. Most pipelines do cache and database work on the io scheduler and
 * run callbacks on the Android main thread, and each loader or sender passed in as a Func1 is
 * spliced in with flatMap. A fair ReentrantLock guards compound changes to messageCache.
 * refreshMessages resets the cache for a peer, and loadOlderMessages, loadMessagesByType and
 * sendMessage then grow it. Contacts take a separate path: fetchAllContacts reads local contacts,
 * asks the loader for changes past the first contact's version, merges the answer into insert,
 * update and delete lists and writes them, and loadAllContacts repeats this while the server
 * reports more.
 */
package com.ralmevia.chatdata;

import android.text.TextUtils;
import android.util.Log;

import com.ralmevia.chatdata.model.ContactResponse;
import com.ralmevia.chatdata.model.MessageQuery;
import com.ralmevia.chatdata.model.MessageRequest;
import com.ralmevia.chatdata.model.MessageSendRequest;
import com.ralmevia.chatdata.model.SortedContacts;
import com.ralmevia.chatdata.model.SyncResult;
import com.ralmevia.chatdata.entity.ChatContact;
import com.ralmevia.chatdata.entity.ChatMessage;
import com.ralmevia.chatdata.entity.ContactSorter;
import com.ralmevia.chatdata.entity.IChatContact;
import com.ralmevia.chatdata.entity.IChatMessage;
import com.ralmevia.chatdata.entity.MessageSorter;
import com.ralmevia.chatdata.entity.VersionIdSorter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.locks.ReentrantLock;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;

/**
 * Values of CONTACT that reach the database are cast to ChatContact, and values of MESSAGE to
 * ChatMessage, so the type arguments must be those entity classes or their subclasses for the
 * casts to hold.
 */
public class ChatDataCenter<MESSAGE extends IChatMessage, CONTACT extends IChatContact> {
    /**
     * Only gates the Log.i calls in buildContact, fetchAllContacts and mergeContacts; isDebug
     * exposes it, and nothing in this class sets it to true.
     */
    private boolean debug = false;
    /**
     * Chooses, when a contact is written in sendMessage, loadMessagesByType and
     * saveMessageAndUpdateContact, between insertOrReplaceContact and fillContactIdIfExists;
     * updateContactUser ignores it.
     */
    private boolean saveLocally = true;

    /**
     * Volatile so that double-checked locking in getInstance never hands another thread a
     * reference to a partly built object.
     */
    private volatile static ChatDataCenter instance;

    /**
     * Turns a message into the preview text stored on a contact through setLast_msg.
     */
    private LastMessageFormatter lastMsgFormatter = new ChatMessageSerializer();
    /**
     * Static and shared by every instance; pipeline steps report a caught exception here and then
     * rethrow it, so the subscriber still gets onError.
     */
    public static ExceptionHandler exceptionHandler = new ExceptionHandler() {
        @Override
        public void postCatchedException(Throwable ex) {
            ex.printStackTrace();
        }
    };

    public static interface ExceptionHandler {
        void postCatchedException(Throwable ex);
    }

    /**
     * The handler must be non-null, because every catch block calls it before rethrowing; a null
     * here would make each report throw NullPointerException in place of the caught exception.
     */
    public static void setExceptionHandler(ExceptionHandler handler) {
        ChatDataCenter.exceptionHandler = handler;
    }

    /**
     * Lazily builds one shared instance with double-checked locking: the unsynchronized first test
     * keeps later calls cheap, and the second test inside the lock stops two threads from both
     * creating one.
     */
    protected static ChatDataCenter getInstance() {
        if (instance == null) {
            synchronized (ChatDataCenter.class) {
                if (instance == null) {
                    instance = new ChatDataCenter<>();
                }
            }
        }
        return instance;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * Empties both lists without taking the lock; refreshMessages calls it first, so each refresh
     * starts from an empty cache.
     */
    public void clearCache() {
        pendingMessages.clear();
        messageCache.clear();
    }

    /**
     * Returns at once and does the work on the io scheduler, subscribing itself; contacts, then
     * messages, then blocks for the peer are deleted, and an error is only printed, never sent to
     * exceptionHandler. The in-memory cache is left as it is.
     */
    public void deleteChat(final int peerId) {
        Observable.just(peerId)
                .observeOn(rx.schedulers.Schedulers.io())
                .doOnNext(new Action1<Integer>() {
                    @Override
                    public void call(Integer targetPeerId) {
                        ChatDBManager.deleteContactsByPeer(targetPeerId);
                        ChatDBManager.deletePeerMessages(targetPeerId);
                        ChatMsgBlockManager.getInstance().deletePeerBlocks(targetPeerId);
                    }
                }).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        })
                .subscribe();
    }

    /**
     * Same effect as clearCache, with a null test on each list before clearing it.
     */
    public void releaseCache() {
        if (pendingMessages != null) pendingMessages.clear();
        if (messageCache != null) messageCache.clear();
    }

    /**
     * Reentrant, so a step that already holds it can call replaceMessages or appendMessages, which
     * lock again; fair, so waiting threads get it in arrival order.
     */
    private ReentrantLock lock = new ReentrantLock(true);
    /**
     * messageSorter gives the order that sortMessages keeps messageCache in; versionSorter is used
     * only by loadOlderMessages to pick element 0 by version.
     */
    private MessageSorter messageSorter = new MessageSorter();
    private VersionIdSorter versionSorter = new VersionIdSorter();
    /**
     * Failed sends for the current peer: filled by sendMessage's failure branches and by
     * refreshMessages from the database, searched by findCachedMessage and removeStaleMessages.
     * The synchronized wrapper makes single calls atomic, but loops over it are not locked.
     */
    private volatile List<MESSAGE> pendingMessages = Collections.synchronizedList(new ArrayList<MESSAGE>());
    /**
     * The current conversation's messages, re-sorted by messageSorter after every change made
     * through replaceMessages, appendMessages or addMessage, so sendMessage can read the last
     * element as the newest.
     */
    private volatile List<MESSAGE> messageCache = Collections.synchronizedList(new ArrayList<MESSAGE>());

    /**
     * A null list leaves the cache untouched, so refreshMessages can pass a loader's null result
     * straight through without wiping what is shown.
     */
    private void replaceMessages(List<MESSAGE> messages) {
        if (messages != null) {
            lock.lock();
            messageCache.clear();
            messageCache.addAll(messages);
            sortMessages(messageCache);
            lock.unlock();
        }
    }
    /**
     * Adds without any deduplication; loadOlderMessages and loadMessagesByType filter with
     * removeDuplicateMessages first.
     */
    private void appendMessages(List<MESSAGE> messages) {
        if (messages != null) {
            lock.lock();
            messageCache.addAll(messages);
            sortMessages(messageCache);
            lock.unlock();
        }
    }

    /**
     * Used by sendMessage to put a successfully sent message into the cache; a null message is
     * ignored.
     */
    private void addMessage(MESSAGE msg) {
        if (msg != null) {
            lock.lock();
            messageCache.add(msg);
            sortMessages(messageCache);
            lock.unlock();
        }
    }

    /**
     * Copies the list at call time, so the caller may change its own list afterwards; a null list
     * throws at once from the ArrayList constructor. Nothing is written until the returned
     * Observable is subscribed, and the result is delivered on the main thread.
     */
    public Observable<List<MESSAGE>> saveMessages(final int peerId, List<MESSAGE> messages) {
        return Observable.just((List<MESSAGE>) new ArrayList<MESSAGE>(messages))
                .observeOn(rx.schedulers.Schedulers.io())
                .doOnNext(new Action1<List<MESSAGE>>() {
                    @Override
                    public void call(List<MESSAGE> messages) {
                        ChatDBManager.saveMessages(peerId, (List) messages);
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * The empty string only starts the chain; the lookup runs on io and, with no hop back, the
     * result is also delivered on io, including a null when no row matches.
     */
    public Observable<ChatMessage> loadMessage(final int peerId, final long msgId, final long seqId) {
        return Observable.just("")
                .observeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<String, ChatMessage>() {
                    @Override
                    public ChatMessage call(String id) {
                        return ChatDBManager.findMessageBySeqId(peerId, msgId, seqId);
                    }
                });
    }

    /**
     * Looks the message up synchronously on the calling thread and, only when a stored copy is
     * found, hands that copy, not the argument, to saveMessageAndUpdateContact.
     */
    public void saveMessage(ChatMessage message) {
        ChatMessage msg = ChatDBManager.findMessage(message);
        if (msg != null) {
            saveMessageAndUpdateContact(msg);
        }
    }

    /**
     * Runs on io and subscribes itself: deletes the stored row matching msg, then rebuilds the
     * peer's contact preview from whatever message is now the latest. Errors are only printed.
     */
    public void saveMessageAndUpdateContact(IChatMessage msg) {
        Observable.just(msg)
                .observeOn(rx.schedulers.Schedulers.io())
                .doOnNext(new Action1<IChatMessage>() {
                    @Override
                    public void call(IChatMessage msg) {
                        // A copy carrying only id, peer id, msgid and seq id is what deleteMessage
                        // receives, rather than msg itself.
                        ChatMessage toDeleteMsg = new ChatMessage();
                        toDeleteMsg.setId(msg.getId());
                        toDeleteMsg.setPeer_id(msg.getPeer_id());
                        toDeleteMsg.setMsgid(msg.getMsgid());
                        toDeleteMsg.setSeq_id(msg .getSeq_id());
                        ChatDBManager.deleteMessage(toDeleteMsg);

                        ChatContact chatContact = ChatDBManager.findContactByPeerId(msg.getPeer_id());
                        if (chatContact != null) {
                            // When no message is left for the peer, the preview is cleared to an
                            // empty string and the last msgid reset to 0.
                            ChatMessage latestMsg = ChatDBManager.getLatestMessage(msg.getPeer_id());
                            if (latestMsg != null) {
                                String lastMsgInfo = lastMsgFormatter.format(latestMsg);
                                chatContact.setLast_msgid(latestMsg.getMsgid());
                                chatContact.setLast_msg(lastMsgInfo);
                            } else {
                                chatContact.setLast_msg("");
                                chatContact.setLast_msgid(0L);
                            }

                            // With saveLocally false the contact is not written, only matched to
                            // an existing row by fillContactIdIfExists.
                            if (saveLocally) {
                                ChatDBManager.insertOrReplaceContact(chatContact);
                            } else {
                                ChatDBManager.fillContactIdIfExists(chatContact);
                            }
                        }
                    }
                }).doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }).subscribe();
    }

    /**
     * Loads the page before the oldest cached message. Under the lock it tries the local database
     * first, passes the outcome as a SyncResult to loadFunc, then deduplicates the loader's list
     * against the cache, appends it, hands it to olderObsCallback on the main thread, and finally
     * stores it and registers it with the block manager on io. The local page, when found, reaches
     * the callback before loadFunc runs.
     */
    protected Observable<List<MESSAGE>> loadOlderMessages(final int peerId, Func1<SyncResult, Observable<List<MESSAGE>>> loadFunc, final Action1<List<MESSAGE>> olderObsCallback) {
        // One-element array so the anonymous steps can share it; set to cachedOldest only when the
        // database could not supply the page, so the last step registers it together with the
        // fetched messages.
        final IChatMessage[] fetchedOldestMsg = new IChatMessage[1];
        return Observable
                .just(peerId)
                .observeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<Integer, SyncResult>() {
                    @Override
                    public SyncResult call(Integer s) {
                        try {
                            ChatDataCenter.this.lock.lock();
                            if (!messageCache.isEmpty()) {
                                // Sorting by version and then back by messageSorter both happen
                                // under the lock, so no other locked step ever sees the cache in
                                // version order; localOldest is element 0 by version, cachedOldest
                                // element 0 by display order.
                                ChatDataCenter.this.sortMessagesByVersion(messageCache);
                                MESSAGE localOldest = messageCache.get(0);
                                ChatDataCenter.this.sortMessages(messageCache);
                                MESSAGE cachedOldest = messageCache.get(0);
                                // The database is read only when the block manager holds a block
                                // for cachedOldest's msgid; otherwise the code goes straight to
                                // the fallback result below.
                                boolean haveBlock = ChatMsgBlockManager.getInstance().findBlock(peerId, cachedOldest.getMsgid()) != null;
                                if (haveBlock) {
                                    List<ChatMessage> messages = ChatDBManager.getMessageHistory(
                                            10, peerId, cachedOldest.getMsgid());
                                    // sortMessages accepts null, so this runs before the null
                                    // test.
                                    ChatDataCenter.this.sortMessages((List<MESSAGE>) (List) messages);
                                    if (messages != null && !messages.isEmpty()) {
                                        ChatDataCenter.this.appendMessages((List<MESSAGE>) (List) messages);
                                        sortMessages((List<MESSAGE>) (List) messages);
                                        // A database hit yields flag false with the page attached,
                                        // and the page is already in the cache; the result still
                                        // flows on to loadFunc.
                                        return buildSyncResult(false, cachedOldest, (List<MESSAGE>) (List) messages);
                                    }
                                }

                                fetchedOldestMsg[0] = cachedOldest;
                                // Fallback: flag true, msgid and versionId from cachedOldest,
                                // nextVersionId from localOldest. With an empty cache below, flag
                                // is true and msgid and versionId are 0, with nextVersionId unset.
                                return buildSyncResult(true, cachedOldest, null, localOldest);
                            } else {
                                return buildSyncResult(true, null, null);
                            }

                        } catch (Exception ex) {
                            exceptionHandler.postCatchedException(ex);
                            // Rethrowing turns the failure into onError for the subscriber; the
                            // finally block still releases the lock.
                            throw ex;
                        } finally {
                            lock.unlock();
                        }
                    }
                }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).doOnNext(new Action1<SyncResult>() {
                    @Override
                    public void call(SyncResult result) {
                        try {
                            // Nothing to deliver when the step got no result or the caller gave no
                            // callback; only a database page is delivered here.
                            if (result == null || olderObsCallback == null) return;
                            if (result.messages != null) {
                                List<ChatMessage> list = result.messages;
                                olderObsCallback.call((List<MESSAGE>) (List) list);
                            }
                        } catch (Exception ex) {
                            exceptionHandler.postCatchedException(ex);
                            throw ex;
                        }
                    }
                }).flatMap(loadFunc).observeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<List<MESSAGE>, List<MESSAGE>>() {
                    @Override
                    public List<MESSAGE> call(List<MESSAGE> list) {
                        List<MESSAGE> filtered = null;
                        try {
                            ChatDataCenter.this.lock.lock();
                            // A null or empty page from the loader becomes null, and every later
                            // step checks for null and does nothing.
                            if (list == null || list.isEmpty()) return null;
                            // Removes in place from the loader's list every message already in the
                            // cache; if all are duplicates the list comes back empty, so the
                            // callback below receives an empty list.
                            filtered = ChatDataCenter.this.removeDuplicateMessages(messageCache, list);
                            ChatDataCenter.this.appendMessages(filtered);
                            // The cache is sorted inside appendMessages; this sorts the returned
                            // list so the callback also gets it in display order.
                            ChatDataCenter.this.sortMessages(filtered);
                            return filtered;
                        } catch (Exception ex) {
                            exceptionHandler.postCatchedException(ex);
                            throw ex;
                        } finally {
                            lock.unlock();
                        }
                    }
                }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).doOnNext(new Action1<List<MESSAGE>>() {
                    @Override
                    public void call(List<MESSAGE> list) {
                        try {
                            if (list != null && olderObsCallback != null) {
                                olderObsCallback.call(list);
                            }
                        } catch (Exception ex) {
                            exceptionHandler.postCatchedException(ex);
                            throw ex;
                        }
                    }
                })
                .observeOn(rx.schedulers.Schedulers.io())
                .doOnNext(new Action1<List<MESSAGE>>() {
                    @Override
                    public void call(List<MESSAGE> list) {
                        try {
                            if (list == null || list.isEmpty()) return;
                            // Stored only after the callback, so the user sees the page before the
                            // database write finishes.
                            ChatDBManager.insertOrUpdateMessages((List) list, peerId);

                            List<IChatMessage> validMessages = new ArrayList<>();
                            validMessages.addAll(list);
                            // Adding the cached oldest message lets the block manager join the new
                            // page to messages already held.
                            if (fetchedOldestMsg[0] != null) {
                                validMessages.add(fetchedOldestMsg[0]);
                            }
                            ChatMsgBlockManager.getInstance().addMessages(peerId, (List) validMessages);
                        } catch (Exception ex) {
                            exceptionHandler.postCatchedException(ex);
                            throw ex;
                        }
                    }
                });
    }

    /**
     * Same as the three-argument form, plus nextVersionId from localOldest, or 0 when it is null.
     */
    private SyncResult buildSyncResult(boolean isLocalEmpty, MESSAGE oldest, List<MESSAGE> messages, MESSAGE localOldest) {
        SyncResult syncResult = buildSyncResult(isLocalEmpty, oldest, messages);
        syncResult.nextVersionId = localOldest != null ? localOldest.getVersion_id() : 0;
        return syncResult;
    }

    /**
     * flag mirrors isLocalEmpty; msgid and versionId fall back to 0 without an oldest message.
     * Example: buildSyncResult(true, null, null) gives flag true, msgid 0, versionId 0, messages
     * null.
     */
    private SyncResult buildSyncResult(boolean isLocalEmpty, MESSAGE oldest, List<MESSAGE> messages) {
        SyncResult syncResult = new SyncResult();
        syncResult.flag = isLocalEmpty;
        syncResult.msgid = oldest != null ? oldest.getMsgid() : 0;
        syncResult.messages = (List) messages;
        syncResult.versionId = oldest != null ? oldest.getVersion_id() : 0;
        return syncResult;
    }

    /**
     * Hands the live messageCache, not a copy, to loadFunc, then deduplicates and sorts the loaded
     * list under the lock, delivers it to loadedCallback on the main thread, and on io appends it
     * to the cache, rewrites the contact from its last message, stores the messages and registers
     * them, with query.extraMessage, as blocks.
     */
    protected Observable<List<MESSAGE>> loadMessagesByType(final MessageQuery query,
                                                    Func1<List<MESSAGE>, Observable<List<MESSAGE>>> loadFunc,
                                                    final Action1<List<MESSAGE>> loadedCallback) {

        return Observable.just(messageCache)
                .flatMap(loadFunc)
                .observeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<List<MESSAGE>, List<MESSAGE>>() {
                    @Override
                    public List<MESSAGE> call(List<MESSAGE> messages) {
                        try {
                            ChatDataCenter.this.lock.lock();
                            // The return value is ignored because duplicates are removed from
                            // messages in place; a null or empty list passes through unchanged.
                            removeDuplicateMessages(messageCache, messages);
                            ChatDataCenter.this.sortMessages(messages);
                            return messages;
                        } catch (Exception ex) {
                            exceptionHandler.postCatchedException(ex);
                            throw ex;
                        } finally {
                            lock.unlock();
                        }
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(new Action1<List<MESSAGE>>() {
                    @Override
                    public void call(List<MESSAGE> messages) {
                        try {
                            if (loadedCallback != null) {
                                loadedCallback.call(messages);
                            }
                        } catch (Exception ex) {
                            exceptionHandler.postCatchedException(ex);
                            throw ex;
                        }
                    }
                }).observeOn(rx.schedulers.Schedulers.io())
                .doOnNext(new Action1<List<MESSAGE>>() {
                    @Override
                    public void call(List<MESSAGE> messages) {
                        try {
                            if (messages == null || messages.isEmpty()) return;
                            // The append happens after the callback has run on the main thread, so
                            // the cache catches up slightly later than the UI.
                            ChatDataCenter.this.appendMessages(messages);

                            // The list was sorted in the locked step, so its last element in
                            // messageSorter order becomes the contact's last message.
                            MESSAGE lastMsg = messages.get(messages.size() - 1);
                            // Version id and sort key come from the newest stored contact, not
                            // from the loaded messages.
                            long latestVersionId = ChatDataCenter.this.getLatestVersionId();
                            long latestSortKey = ChatDataCenter.this.getLatestSortKey();
                            IChatContact contact = buildContact(lastMsg.getMsgid(), query.peerId, query.contactUser, query.contact, lastMsg, latestVersionId, latestSortKey);
                            if (saveLocally) {
                                ChatDBManager.insertOrReplaceContact((ChatContact) contact);
                            } else {
                                ChatDBManager.fillContactIdIfExists((ChatContact) contact);
                            }

                            ChatDBManager.insertOrUpdateMessages((List) messages, query.peerId);
                            List<IChatMessage> validMessages = new ArrayList<>();
                            validMessages.addAll(messages);
                            if (query.extraMessage != null) {
                                validMessages.add(query.extraMessage);
                            }
                            ChatMsgBlockManager.getInstance().addMessages(query.peerId, (List) validMessages);
                        } catch (Exception ex) {
                            exceptionHandler.postCatchedException(ex);
                            throw ex;
                        }
                    }
                });
    }

    /**
     * Iterates a copy of oldList so changes to the shared cache cannot disturb the loop. For each
     * old message, findMessageBySeq searches newList, where the rule depends on the newList item:
     * old {msgid 5, seq 0} against new [{5, seq 7}] finds nothing, since item seq 7 is nonzero and
     * 7 differs from 0. Returns null for a null or empty newList, else newList itself, changed in
     * place.
     */
    protected List<MESSAGE> removeDuplicateMessages(List<MESSAGE> oldList, List<MESSAGE> newList) {
        if (newList == null || newList.isEmpty()) return null;
        if (oldList == null || oldList.isEmpty()) return newList;
        ArrayList<MESSAGE> msgListCopy = new ArrayList<>(oldList);
        for (int i = 0; i < msgListCopy.size(); i++) {
            MESSAGE message = msgListCopy.get(i);
            MatchResult<MESSAGE> match = findMessageBySeq(newList, message);
            if (match.found) {
                // remove(Object) drops the first element of newList equal to the matched one.
                newList.remove(match.message);
            }
        }
        return newList;
    }

    /**
     * Finds the original message in pendingMessages, then in the database, deletes its row,
     * reports a key-only copy to callback, and resends its content and type through sendMessage
     * with request.newSeqId. When no original is found it emits null and calls indexCallback with
     * null and 4, so both callbacks must be non-null.
     */
    protected Observable<MESSAGE> resendMessage(final MessageRequest request
            , Func1<MESSAGE, Observable<MESSAGE>> sendFunc
            , final ChatManager.MessageIndexCallback<MESSAGE> indexCallback
            , final ChatManager.MessageCallback<MESSAGE> callback
    ) {
        // A null request yields an Observable that completes without emitting.
        if (request == null) return Observable.empty();
        return Observable.just("")
                .observeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<String, MESSAGE>() {
                    @Override
                    public MESSAGE call(String s) {
                        IChatMessage msg = findCachedMessage(request.peerId, request.msgId, request.seqId);
                        if (msg == null) {
                            return (MESSAGE) ChatDBManager.findMessageBySeqId(request.peerId, request.msgId, request.seqId);
                        } else {
                            return (MESSAGE) msg;
                        }
                    }
                })
                .flatMap(new Func1<MESSAGE, Observable<MESSAGE>>() {
                    @Override
                    public Observable<MESSAGE> call(MESSAGE message) {
                        if (message != null) {
                            MessageSendRequest resendRequest = new MessageSendRequest();
                            resendRequest.contact = request.contact;
                            resendRequest.contactUser = request.contactUser;
                            resendRequest.peerId = request.peerId;
                            resendRequest.seqId = request.newSeqId;
                            resendRequest.content = message.getContent();
                            resendRequest.type = message.getType();

                            ChatMessage msgToDelete = new ChatMessage();
                            msgToDelete.setId(message.getId());
                            msgToDelete.setPeer_id(message.getPeer_id());
                            msgToDelete.setMsgid(message.getMsgid());
                            msgToDelete.setSeq_id(message.getSeq_id());
                            ChatDBManager.deleteMessage(msgToDelete);
                            // This runs on the io thread, and callback receives the key-only copy,
                            // not the full message.
                            callback.onMessage((MESSAGE) msgToDelete);
                            return sendMessage(true, resendRequest, sendFunc, indexCallback);
                        } else {
                            return Observable.just((MESSAGE) null);
                        }
                    }
                }).doOnNext(new Action1<MESSAGE>() {
                    @Override
                    public void call(MESSAGE message) {
                        // Only the not-found path emits null here; on the resend path
                        // sendMessage's own steps have already called indexCallback.
                        if (message == null) indexCallback.onMessageAt(null, 4);
                    }
                });
    }

    /**
     * Linear scan of the failed sends; peer id, msgid and seq id must all match. Returns null when
     * the list is empty or nothing matches.
     */
    private MESSAGE findCachedMessage(int peerId, long msgId, long seqId) {
        if (pendingMessages == null || pendingMessages.isEmpty()) return null;
        for (int i = 0; i < pendingMessages.size(); i++) {
            IChatMessage msg = pendingMessages.get(i);
            if (msg.getMsgid() == msgId && msg.getSeq_id() == seqId && msg.getPeer_id() == peerId) {
                return (MESSAGE) msg;
            }
        }

        return null;
    }

    /**
     * Builds a local outgoing message, reports it, stores it and its contact, sends it through
     * sendFunc, then settles the outcome. Each stage alternates between io for database work and
     * the main thread for indexCallback, and the result is delivered on the main thread. Status 5
     * from sendFunc or a null result counts as failure, and the local copy then goes to
     * pendingMessages.
     */
    protected Observable<MESSAGE> sendMessage(final boolean isResend
            , final MessageSendRequest request
            , Func1<MESSAGE, Observable<MESSAGE>> sendFunc
            , final ChatManager.MessageIndexCallback<MESSAGE> indexCallback) {
        // A null request yields an Observable that completes without emitting.
        if (request == null) return Observable.empty();

        // One-element arrays let the anonymous steps share the locally built message and its
        // contact across scheduler hops; they belong to this call and are shared by every
        // subscription to the returned Observable.
        final ChatMessage[] sentMsgWrapper = new ChatMessage[1];
        final ChatContact[] contactWrapper = new ChatContact[1];

        return Observable.just("")
                .observeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<String, MESSAGE>() {
                    @Override
                    public MESSAGE call(String s) {
                        MESSAGE message;
                        long localLatestId;
                        long latestVersionId;
                        long latestSortKey;
                        // The cache is read without the lock; its last element in messageSorter
                        // order supplies msgid, version id and sort key.
                        if (!messageCache.isEmpty()) {
                            MESSAGE lastMessage = messageCache.get(messageCache.size() - 1);
                            localLatestId = lastMessage.getMsgid();
                            latestVersionId = lastMessage.getVersion_id();
                            latestSortKey = lastMessage.getSort_Key();
                        } else {
                            // An empty cache falls back to the newest stored message, and to zeros
                            // when the peer has none.
                            ChatMessage latestMessage = ChatDBManager.getLatestMessage(request.peerId);
                            localLatestId = latestMessage != null ? latestMessage.getMsgid() : 0;
                            latestVersionId = latestMessage != null ? latestMessage.getVersion_id() : 0;
                            latestSortKey = latestMessage != null ? latestMessage.getSort_key() : 0;
                        }
                        // The new message reuses the latest msgid, so its request seq id tells it
                        // apart. Example: newest msgid 120 and request seq 9 give a local message
                        // with msgid 120, seq 9 and status 4.
                        message = buildMessage(localLatestId, request.seqId, request.peerId, request.type, request.content,
                                latestVersionId, latestSortKey);
                        return message;
                    }
                }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(new Action1<MESSAGE>() {
                    @Override
                    public void call(MESSAGE msg) {
                        if (indexCallback != null) {
                            // indexCallback gets the new message with 2 for a resend and 0
                            // otherwise.
                            indexCallback.onMessageAt(msg, isResend ? 2 : 0);
                        }
                    }
                }).observeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<MESSAGE, MESSAGE>() {
                    @Override
                    public MESSAGE call(MESSAGE msg) {
                        long latestVersionId = ChatDataCenter.this.getLatestVersionId();
                        long latestSortKey = ChatDataCenter.this.getLatestSortKey();
                        IChatContact contact = ChatDataCenter.this.buildContact(msg.getMsgid(), msg.getPeer_id(), request.contactUser,
                                request.contact, msg, latestVersionId, latestSortKey);
                        // The returned row id is set on the contact so the final write in this
                        // pipeline targets the same row.
                        long contactId = ChatDataCenter.this.saveLocally
                                ? ChatDBManager.insertOrReplaceContact((ChatContact) contact)
                                : ChatDBManager.fillContactIdIfExists((ChatContact) contact);

                        contact.setId(contactId);
                        contactWrapper[0] = (ChatContact) contact;
                        // The database id is kept so the later map can copy it onto the message
                        // sendFunc returns, making updateMessage hit the same row.
                        msg.setId(ChatDBManager.insertOrUpdateMessage(isResend, (ChatMessage) msg, request.peerId));
                        sentMsgWrapper[0] = (ChatMessage) msg;
                        // Arrays.asList gives a fixed-size one-element list, enough for the block
                        // manager call.
                        ChatMsgBlockManager.getInstance().addMessages(request.peerId, (List) Arrays.asList(msg));

                        return msg;
                    }
                }).flatMap(sendFunc)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(new Action1<MESSAGE>() {
                    @Override
                    public void call(MESSAGE msg) {
                        // status 5 marks a failed send
                        if (msg != null && msg.getStatus() != 5) {
                            // Success: the returned message enters the cache, the local copy is
                            // set to status 0, and indexCallback gets the returned message with 1.
                            ChatDataCenter.this.addMessage(msg);
                            sentMsgWrapper[0].setStatus(0);

                            if (indexCallback != null) {
                                indexCallback.onMessageAt(msg, 1);
                            }
                        } else if (msg != null && msg.getStatus() == 5) {
                            // Failure reported by sendFunc: the local copy is queued as pending
                            // with status 5 and the returned error text, plus the returned content
                            // when it is non-empty.
                            pendingMessages.add((MESSAGE) sentMsgWrapper[0]);
                            sentMsgWrapper[0].setStatus(5);
                            sentMsgWrapper[0].setMsg_error(msg.getMsg_error());
                            if (!TextUtils.isEmpty(msg.getContent())) {
                                sentMsgWrapper[0].setContent(msg.getContent());
                            }
                            if (indexCallback != null) {
                                indexCallback.onMessageAt((MESSAGE) sentMsgWrapper[0], 1);
                            }
                        } else {
                            // A null result from sendFunc is handled like a failure, without error
                            // text or content.
                            pendingMessages.add((MESSAGE) sentMsgWrapper[0]);
                            sentMsgWrapper[0].setStatus(5);
                            if (indexCallback != null) {
                                indexCallback.onMessageAt((MESSAGE) sentMsgWrapper[0], 1);
                            }
                        }
                    }
                }).observeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<MESSAGE, MESSAGE>() {
                    @Override
                    public MESSAGE call(MESSAGE msg) {
                        // sentMsg was set in the storing step, so on success the returned message
                        // takes over the local row id.
                        ChatMessage sentMsg = sentMsgWrapper[0];
                        if (sentMsg != null && msg != null) {
                            msg.setId(sentMsg.getId());
                        }

                        // On failure the contact preview comes from the local copy; on success
                        // from the returned message.
                        if (msg == null || msg.getStatus() == 5) {
                            ChatContact currentChatContact = contactWrapper[0];
                            if (currentChatContact != null) {
                                currentChatContact.setLast_msgid(sentMsg.getMsgid());
                                currentChatContact.setLast_msg(lastMsgFormatter.format(sentMsg));
                                contactWrapper[0] = currentChatContact;
                            }
                        } else {
                            ChatContact currentChatContact = contactWrapper[0];
                            if (currentChatContact != null && msg.getStatus() != 5) {
                                currentChatContact.setLast_msgid(msg.getMsgid());
                                currentChatContact.setLast_msg(lastMsgFormatter.format(msg));
                                contactWrapper[0] = currentChatContact;
                            }
                        }

                        return msg;
                    }
                }).doOnNext(new Action1<MESSAGE>() {
                    @Override
                    public void call(MESSAGE msg) {
                        // The contact is written on every outcome, including a null result.
                        if (ChatDataCenter.this.saveLocally) {
                            ChatDBManager.insertOrReplaceContact(contactWrapper[0]);
                        } else {
                            ChatDBManager.fillContactIdIfExists(contactWrapper[0]);
                        }
                        // A failed message only has its row updated; it is not registered with the
                        // block manager again.
                        if (msg != null && msg.getStatus() == 5) {
                            ChatDBManager.updateMessage((ChatMessage) msg);
                            return;
                        }

                        // With a null result nothing but the contact is written.
                        if (msg != null) {
                            ChatDBManager.updateMessage((ChatMessage) msg);
                            ChatMsgBlockManager.getInstance().addMessages(request.peerId, (List) Arrays.asList(msg));
                        }
                    }
                }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Each call queries the newest stored contact; sendMessage and loadMessagesByType call this
     * and getLatestSortKey back to back, so that is two queries.
     */
    private long getLatestVersionId() {
        ChatContact latestContact = ChatDBManager.getLatestContact();
        if (latestContact != null) return latestContact.getVersion_id();
        else return 0;
    }

    /**
     * Returns the newest stored contact's sort key, or 0 when there is no contact.
     */
    private long getLatestSortKey() {
        ChatContact latestContact = ChatDBManager.getLatestContact();
        if (latestContact != null) return latestContact.getSort_key();
        else return 0;
    }

    /**
     * Builds an outgoing message stamped with the current time, is_sender true and status 4;
     * msgid, version id and sort key are copied from the latest known message, not newly made.
     */
    private MESSAGE buildMessage(long msgId, long seqId, int peerId, int type, String content,
                                 long lastVersionId, long lastSortKey) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setPeer_id(peerId);
        chatMessage.setIs_sender(true);
        chatMessage.setContent(content);
        chatMessage.setCreate_time(System.currentTimeMillis());
        chatMessage.setSeq_id(seqId);
        chatMessage.setStatus(4);
        chatMessage.setType(type);
        chatMessage.setMsgid(msgId);
        chatMessage.setVersion_id(lastVersionId);
        chatMessage.setSort_key(lastSortKey);
        return (MESSAGE) chatMessage;
    }

    /**
     * Fills the given contact in place, or a new ChatContact when it is null, so a request's
     * contact object is changed by this call; keyId is stored as the version id.
     */
    private CONTACT buildContact(long msgId, int peerId, String userId, ChatContact contact,
                                 MESSAGE message, long keyId, long lastSortKey) {
        String lastMsgInfo = lastMsgFormatter.format(message);
        if (debug) Log.i("ChatDataCenter", "buildChatContact lastMsgInfo: " + lastMsgInfo);
        if (contact == null) contact = new ChatContact();
        contact.setLast_msgid(msgId);
        contact.setLast_msg(lastMsgInfo);
        contact.setPeer_id(peerId);
        contact.setContact_user(userId);
        contact.setLocal_update_time(System.currentTimeMillis());
        contact.setVersion_id(keyId);
        contact.setSort_key(lastSortKey);
        return (CONTACT) contact;
    }

    /**
     * Reloads a peer's conversation: shows up to 10 stored messages, loads failed sends into
     * pendingMessages, runs loadFunc, then reconciles remote and local lists and shows the result.
     * loadedCallback may therefore be called several times, first with local data and then with
     * the merged list.
     */
    protected Observable<List<MESSAGE>> refreshMessages(final int peerId, Func1<List<MESSAGE>, Observable<List<MESSAGE>>> loadFunc,
                                                 final Action1<List<MESSAGE>> loadedCallback, final boolean isPullRefresh) {
        // Runs synchronously when the method is called, before any subscription, so the cache is
        // empty even if the session test below returns early.
        clearCache();
        if (GreenDaoManager.getSession() == null) return Observable.empty();
        // Snapshot of the local messages for this call; later steps compare against it, and
        // removeStaleMessages may shrink it.
        final List<MESSAGE> cachedMessages = new ArrayList<>();

        return Observable.just("")
                .observeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<String, List<MESSAGE>>() {
                    @Override
                    public List<MESSAGE> call(String str) {
                        try {
                            ChatMsgBlockManager.getInstance().switchPeer(peerId);
                            ChatDBManager.resetUnread(peerId);
                            // switchPeer and resetUnread come first so the block manager and
                            // unread count match the peer before anything is shown.
                            List<MESSAGE> messages = (List) ChatDBManager.getRecentMessages(10, peerId);
                            cachedMessages.clear();
                            if (messages != null) {
                                sortMessages(messages);
                                cachedMessages.addAll(messages);
                            }
                            ChatDataCenter.this.replaceMessages(messages);
                            return messages;
                        } catch (Exception ex) {
                            exceptionHandler.postCatchedException(ex);
                            throw ex;
                        }
                    }
                }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(new Action1<List<MESSAGE>>() {
                    @Override
                    public void call(List<MESSAGE> messages) {
                        try {
                            // The callback receives the snapshot list itself, which later steps
                            // may still change.
                            if (loadedCallback != null)
                                loadedCallback.call(cachedMessages);
                        } catch (Exception ex) {
                            exceptionHandler.postCatchedException(ex);
                            throw ex;
                        }
                    }
                })
                .observeOn(rx.schedulers.Schedulers.io())
                .doOnNext(new Action1<List<MESSAGE>>() {
                    @Override
                    public void call(List<MESSAGE> messages) {
                        try {
                            List<ChatMessage> list = ChatDBManager.getFailedMessages(peerId);
                            if (list != null) {
                                for (int i = 0; i < list.size(); i++) {
                                    // Every stored failed message is marked status 5 in memory,
                                    // whatever status it was stored with.
                                    list.get(i).setStatus(5);
                                }
                                ChatDataCenter.this.pendingMessages.clear();
                                ChatDataCenter.this.pendingMessages.addAll((List<MESSAGE>) (List) list);
                            }
                        } catch (Exception ex) {
                            exceptionHandler.postCatchedException(ex);
                            throw ex;
                        }
                    }
                })
                .flatMap(loadFunc)
                .observeOn(rx.schedulers.Schedulers.io())
                .doOnNext(new Action1<List<MESSAGE>>() {
                    @Override
                    public void call(List<MESSAGE> messages) {
                        try {
                            if (messages != null) {
                                ChatDBManager.resetUnread(peerId);
                            }
                            // addMessages is called even when the loader returned null.
                            ChatMsgBlockManager.getInstance().addMessages(peerId, (List) messages);
                        } catch (Exception ex) {
                            exceptionHandler.postCatchedException(ex);
                            throw ex;
                        }
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map(new Func1<List<MESSAGE>, List<MESSAGE>>() {
                    @Override
                    public List<MESSAGE> call(List<MESSAGE> messages) {
                        try {
                            ChatDataCenter.this.lock.lock();
                            // Cases: remote null restores the local snapshot; no local snapshot
                            // shows the remote list. With both null and empty, the first branch
                            // shows the empty snapshot and the second calls replaceMessages(null),
                            // a no-op, then the callback with null.
                            if (messages == null) {
                                ChatDataCenter.this.replaceMessages(cachedMessages);
                                if (loadedCallback != null) loadedCallback.call(cachedMessages);
                            }
                            if (cachedMessages.isEmpty()) {
                                ChatDataCenter.this.replaceMessages(messages);
                                if (loadedCallback != null) loadedCallback.call(messages);
                            }
                            return messages;
                        } catch (Exception ex) {
                            exceptionHandler.postCatchedException(ex);
                            throw ex;
                        } finally {
                            lock.unlock();
                        }
                    }
                }).observeOn(rx.schedulers.Schedulers.io()).map(new Func1<List<MESSAGE>, List<MESSAGE>>() {
                    @Override
                    public List<MESSAGE> call(List<MESSAGE> messages) {
                        try {
                            // Each remote message sent by this user whose seq id matches a pending
                            // one causes that pending row to be deleted and, when found, its copy
                            // dropped from the snapshot.
                            ChatDataCenter.this.removeStaleMessages(pendingMessages, cachedMessages, messages);
                            if (messages == null) return null;
                            if (cachedMessages.isEmpty()) {
                                // With no local history the remote list is stored whole and shown
                                // as is.
                                ChatDBManager.insertMessages((List) messages, peerId);
                                return messages;
                            }

                            boolean needMerge = false;
                            ChatDataCenter.this.sortMessages(cachedMessages);
                            // Value of the last element in messageSorter order; a value of 0
                            // forces a merge.
                            long cachedOldest = cachedMessages.get(cachedMessages.size() - 1).getMsgid();
                            if (cachedOldest == 0) needMerge = true;
                            for (int i = 0; i < messages.size(); i++) {
                                IChatMessage message = messages.get(i);
                                MatchResult<MESSAGE> syncMessageWrapper = findMessageByMsgid(cachedMessages, (MESSAGE) message);
                                if (syncMessageWrapper.found) {
                                    needMerge = true;
                                } else {
                                    // Remote messages not in the snapshot and with a msgid above
                                    // that value are stored now.
                                    if (message.getMsgid() > cachedOldest) {
                                        ChatDBManager.insertOrUpdateMessage(true, (ChatMessage) message, peerId);
                                    }
                                }
                            }

                            // With no overlap and no pull refresh, the remote list replaces the
                            // local one outright.
                            if (!needMerge && !isPullRefresh) return messages;

                            return ChatDataCenter.this.mergeMessages(cachedMessages, messages);
                        } catch (Exception ex) {
                            exceptionHandler.postCatchedException(ex);
                            throw ex;
                        }
                    }
                }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(new Action1<List<MESSAGE>>() {
                    @Override
                    public void call(List<MESSAGE> list) {
                        try {
                            ChatDataCenter.this.lock.lock();
                            // replaceMessages ignores null, but the callback still receives it;
                            // with a merged list the callback gets it in merge order while the
                            // cache copy is sorted.
                            ChatDataCenter.this.replaceMessages(list);
                            if (loadedCallback != null) loadedCallback.call(list);
                        } catch (Exception ex) {
                            exceptionHandler.postCatchedException(ex);
                            throw ex;
                        } finally {
                            lock.unlock();
                        }
                    }
                });
    }

    /**
     * Sorts in place by messageSorter; null is ignored.
     */
    private void sortMessages(List<MESSAGE> messages) {
        if (messages != null)
            Collections.sort(messages, messageSorter);
    }

    /**
     * Sorts in place by versionSorter; null is ignored.
     */
    private void sortMessagesByVersion(List<MESSAGE> messages) {
        if (messages != null)
            Collections.sort(messages, versionSorter);
    }

    /**
     * For each remote message, finds a pending message with the same seq id where both are sender
     * messages, then deletes that pending row in the database and drops it from cachedList.
     * pendingList itself is not changed here.
     */
    private void removeStaleMessages(List<MESSAGE> pendingList, List<MESSAGE> cachedList, List<MESSAGE> messages) {
        if (messages == null) return;
        for (int i = 0; i < messages.size(); i++) {
            MESSAGE message = messages.get(i);
            MatchResult<MESSAGE> pendingMessageWrapper = findSameSenderMessage(pendingList, message);
            if (pendingMessageWrapper.found) {
                int removeIdx = -1;
                MatchResult<MESSAGE> cachedMessageWrapper = findMessageBySeq(cachedList, pendingMessageWrapper.message);
                // indexOf uses equals, so if the match found by seq is not equal to the pending
                // object, removeIdx stays -1 and only the database delete happens.
                if (cachedMessageWrapper.found)
                    removeIdx = cachedList.indexOf(pendingMessageWrapper.message);
                if (removeIdx != -1) cachedList.remove(removeIdx);
                ChatDBManager.deleteMessage((ChatMessage) pendingMessageWrapper.message);
            }
        }
    }

    /**
     * Matches on seq id alone, and only when both the list item and the probe are sender messages;
     * msgid is ignored.
     */
    private MatchResult<MESSAGE> findSameSenderMessage(List<MESSAGE> list, MESSAGE message) {
        for (int i = 0; i < list.size(); i++) {
            MESSAGE item = list.get(i);
            long seqId = item.getSeq_id();
            boolean isMe = item.getIs_sender();
            if (seqId == message.getSeq_id() && isMe && message.getIs_sender()) {
                return new MatchResult<>(true, item);
            }
        }
        return new MatchResult<>(false, null);
    }

    /**
     * Drops from cachedList each local message that a remote one matches, then appends the
     * remaining locals after the remote list. Example: cached [{10, seq 0}, {0, seq 3}], remote
     * [{10, seq 0}] gives [remote {10}, local {0, seq 3}]. The result is not sorted here.
     */
    private List<MESSAGE> mergeMessages(List<MESSAGE> cachedList, List<MESSAGE> remoteList) {
        if (cachedList == null || cachedList.isEmpty()) return remoteList;
        if (remoteList == null || remoteList.isEmpty()) return cachedList;
        for (int k = 0; k < remoteList.size(); k++) {
            MESSAGE message = remoteList.get(k);
            MatchResult<MESSAGE> syncMessageWrapper = findMessageBySeq(cachedList, message);
            if (syncMessageWrapper.found) {
                cachedList.remove(syncMessageWrapper.message);
            }
        }

        remoteList.addAll(cachedList);
        return remoteList;
    }

    /**
     * The rule follows the list item: a nonzero seq id needs both msgid and seq id to match, a
     * zero seq id needs only msgid. The one-argument MatchResult leaves message null.
     */
    private MatchResult<MESSAGE> findMessageBySeq(List<MESSAGE> cachedList, MESSAGE message) {
        for (int i = 0; i < cachedList.size(); i++) {
            MESSAGE item = cachedList.get(i);

            if (item.getSeq_id() != 0) {
                if (item.getMsgid() == message.getMsgid() && item.getSeq_id() == message.getSeq_id()) {
                    return new MatchResult<>(true, item);
                }
            } else {
                if (item.getMsgid() == message.getMsgid()) {
                    return new MatchResult<>(true, item);
                }
            }
        }

        return new MatchResult<>(false);
    }

    /**
     * Matches on msgid only and skips null items; a null list or probe gives not found.
     */
    private MatchResult<MESSAGE> findMessageByMsgid(List<MESSAGE> cachedList, MESSAGE syncMessage) {
        if (cachedList == null || syncMessage == null) return new MatchResult<>(false, null);
        for (int i = 0; i < cachedList.size(); i++) {
            MESSAGE item = cachedList.get(i);
            if (item == null) continue;
            if (item.getMsgid() == syncMessage.getMsgid()) {
                return new MatchResult<>(true, item);
            }
        }

        return new MatchResult<>(false, null);
    }

    /**
     * Orders contacts for sortContacts and mergeContacts; element 0 after sorting supplies the
     * version id sent to the loader.
     */
    private ContactSorter contactSorter = new ContactSorter();

    /**
     * found tells whether a match exists; message is the matched element from the searched list,
     * not the probe.
     */
    private static class MatchResult<MESSAGE extends IChatMessage> {
        boolean found;
        MESSAGE message;

        MatchResult(boolean found, MESSAGE message) {
            this.found = found;
            this.message = message;
        }

        MatchResult(boolean found) {
            this.found = found;
        }
    }

    /**
     * Sorts the list in place and takes the version id of its first contact; a null or empty list
     * gives versionId 0. Only versionId is set.
     */
    private SortedContacts sortContactsAndGetVersion(List<CONTACT> contacts) {
        SortedContacts sortedContacts = new SortedContacts();
        if (contacts == null || contacts.isEmpty()) {
            sortedContacts.versionId = 0;
            return sortedContacts;
        }

        sortContacts(contacts);

        sortedContacts.versionId = contacts.get(0).getVersion_id();
        return sortedContacts;
    }

    private void sortContacts(List<CONTACT> contacts) {
        if (contacts != null)
            Collections.sort(contacts, contactSorter);
    }


    /**
     * Copies the list at call time, writes it on io when subscribed, and delivers it on the main
     * thread; a null list throws at once.
     */
    public Observable<List<CONTACT>> saveContacts(List<CONTACT> contacts) {
        return Observable.just((List<CONTACT>) new ArrayList<CONTACT>(contacts))
                .observeOn(rx.schedulers.Schedulers.io())
                .doOnNext(new Action1<List<CONTACT>>() {
                    @Override
                    public void call(List<CONTACT> contacts) {
                        ChatDBManager.saveContacts((List) contacts);
                    }
                }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Runs on io and subscribes itself; the contact is written with insertOrReplaceContact whether
     * or not one was found, and saveLocally is not consulted.
     */
    public void updateContactUser(final int peerId, final String userId) {
        Observable.just(peerId)
                .observeOn(rx.schedulers.Schedulers.io())
                .doOnNext(new Action1<Integer>() {
                    @Override
                    public void call(Integer peer_id) {
                        ChatContact currentChatContact = ChatDBManager.findContactByPeerId(peerId);
                        if (currentChatContact != null) {
                            currentChatContact.setContact_user(userId);
                        }
                        ChatDBManager.insertOrReplaceContact(currentChatContact);
                    }
                }).subscribe();
    }

    /**
     * Written from each contact response on io and read by the repeat logic in loadAllContacts,
     * hence volatile; moreContactCount counts empty responses and is only logged.
     */
    private volatile boolean haveMoreContact = false;
    private volatile int moreContactCount;

    /**
     * Resets the flags, then resubscribes the whole fetch each time a round completes while
     * haveMoreContact is true. Each round re-reads the database, so the version sent to the loader
     * comes from contacts written by the previous round.
     */
    protected Observable<List<CONTACT>> loadAllContacts(Func1<SortedContacts, Observable<ContactResponse>> loadFunc
            , final Action1<List<CONTACT>> loadedCallback) {
        haveMoreContact = true;
        moreContactCount = 0;

        // repeats the fetch as long as the server reports more contacts
        Observable<List<CONTACT>> contactObs = fetchAllContacts(loadFunc, loadedCallback).repeatWhen(
                new Func1<Observable<? extends Void>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Void> observable) {
                        // Checked on each completion; once haveMoreContact is false the repeat
                        // completes.
                        return observable.takeWhile(new Func1<Void, Boolean>() {
                            @Override
                            public Boolean call(Void aVoid) {
                                return haveMoreContact;
                            }
                        });
                    }
                });

        return contactObs;
    }

    /**
     * One round: read local contacts on io, hide locally deleted ones and show them on the main
     * thread, send the first contact's version to loadFunc, merge the response on io, show the
     * merged list on the main thread, then write deletes, updates and inserts on io.
     */
    protected Observable<List<CONTACT>> fetchAllContacts(Func1<SortedContacts, Observable<ContactResponse>> loadFunc
            , final Action1<List<CONTACT>> loadedCallback) {
        if (debug) Log.i("ChatDataCenter", "getAllContactData: haveMoreContact :" + haveMoreContact);

        // Created once per call and reused by every repeated round, which is why the first step
        // clears them.
        final List<CONTACT> netContacts = new ArrayList<>();
        final List<CONTACT> cachedContacts = new ArrayList<>();
        final List<ChatContact> updatingContacts = new ArrayList<>();
        final List<ChatContact> insertingContacts = new ArrayList<>();
        final List<ChatContact> deletingContacts = new ArrayList<>();

        return Observable.just("")
                .observeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<String, List<ChatContact>>() {
                    @Override
                    public List<ChatContact> call(String s) {
                        if (debug) Log.i("ChatDataCenter", "getAllContactData: start");
                        netContacts.clear();
                        insertingContacts.clear();
                        updatingContacts.clear();
                        cachedContacts.clear();

                        return ChatDBManager.loadAllContacts();
                    }
                }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(new Action1<List<ChatContact>>() {
                    @Override
                    public void call(List<ChatContact> chatContacts) {
                        if (chatContacts != null) {
                            Iterator<ChatContact> chatContactIterator = chatContacts.iterator();
                            ChatContact contact;
                            while (chatContactIterator.hasNext()) {
                                contact = chatContactIterator.next();
                                // Locally deleted contacts are neither shown nor used for the
                                // version sent to the loader.
                                if (contact.isLocalDelete()) chatContactIterator.remove();
                            }
                        }

                        if (chatContacts != null) {
                            cachedContacts.clear();
                            cachedContacts.addAll((List) chatContacts);
                        }

                        if (loadedCallback != null && chatContacts != null) {
                            // The local list is shown before the loader runs.
                            loadedCallback.call(cachedContacts);
                        }
                    }
                })
                .map(new Func1<List<ChatContact>, SortedContacts>() {
                    @Override
                    public SortedContacts call(List<ChatContact> chatContacts) {
                        // Sorts the database list in place; cachedContacts is a separate copy made
                        // before sorting, so it keeps database order.
                        return ChatDataCenter.this.sortContactsAndGetVersion((List) chatContacts);
                    }
                })
                .flatMap(loadFunc)
                .observeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<ContactResponse, List<CONTACT>>() {
                    @Override
                    public List<CONTACT> call(ContactResponse contactResponse) {
                        List<CONTACT> contactList = null;
                        // A null or empty response emits null so the shown list is left alone, yet
                        // the write step below still runs with whatever the lists hold.
                        if (contactResponse == null || contactResponse.contacts == null || contactResponse.contacts.isEmpty()) {
                            haveMoreContact = contactResponse != null && contactResponse.hasMore;
                            moreContactCount++;
                        } else {
                            haveMoreContact = contactResponse.hasMore;
                            netContacts.clear();
                            netContacts.addAll((List) contactResponse.contacts);
                            contactList = ChatDataCenter.this.mergeContacts(cachedContacts, netContacts, updatingContacts, insertingContacts, deletingContacts);
                        }
                        return contactList;
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(new Action1<List<CONTACT>>() {
                    @Override
                    public void call(List<CONTACT> contactList) {
                        // A null list means nothing new to show for this round.
                        if (contactList == null) return;
                        if (loadedCallback != null) {
                            ChatDataCenter.this.sortContacts(contactList);
                            loadedCallback.call((List) contactList);
                        }
                    }
                }).observeOn(rx.schedulers.Schedulers.io())
                .doOnNext(new Action1<List<CONTACT>>() {
                    @Override
                    public void call(List<CONTACT> list) {
                        // Writes go in the order delete, update, insert.
                        ChatDBManager.deleteContacts(deletingContacts);
                        ChatDBManager.updateContacts(updatingContacts);
                        ChatDBManager.insertContacts(insertingContacts);
                    }
                }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * True when any local contact equals item on peer id, last msgid, contact type, last message
     * text and version id; a net-deleted item is never unchanged, and an empty list gives false.
     */
    private boolean isContactUnchanged(List<CONTACT> contacts, CONTACT item) {
        for(int i=0; i<contacts.size(); i++) {
            IChatContact contact = contacts.get(i);
            if (item.isNetDelete()) {
                return false;
            }

            if (contact.getPeer_id() == item.getPeer_id()
                    && contact.getLast_msgid() == item.getLast_msgid()
                    && contact.getContact_type() == item.getContact_type()
                    && TextUtils.equals(contact.getLast_msg(), item.getLast_msg())
                    && contact.getVersion_id() == item.getVersion_id()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Merges a page of server contacts into the local list and fills the three output lists for
     * the database step. Without local contacts, every server contact not net-deleted is inserted.
     * Otherwise each changed server contact is added when new, replaces the local one when its
     * version is higher (keeping the local id), or removes it when net-deleted; a final sweep
     * drops flagged contacts and sorts.
     */
    private List<CONTACT> mergeContacts(List<CONTACT> localContacts, List<CONTACT> netContacts,
                                        List<ChatContact> updatingContacts, List<ChatContact> insertingContacts, List<ChatContact> deletingContacts) {

        updatingContacts.clear();
        deletingContacts.clear();
        insertingContacts.clear();

        if (debug) Log.i("ChatDataCenter", "syncContactData: morecnt: " + moreContactCount);

        // With no server list, locally deleted contacts are removed and queued for deletion.
        if (netContacts == null) {
            if (localContacts != null) {
                ListIterator<CONTACT> chatContactIterator = localContacts.listIterator();
                IChatContact contact;
                while (chatContactIterator.hasNext()) {
                    contact = chatContactIterator.next();
                    if (contact.isLocalDelete()) {
                        chatContactIterator.remove();
                        deletingContacts.add((ChatContact) contact);
                    }
                }
            }
            return localContacts;
        }

        if (localContacts == null || localContacts.isEmpty()) {
            Iterator<CONTACT> chatContactIterator = netContacts.iterator();
            IChatContact contact;
            while (chatContactIterator.hasNext()) {
                contact = chatContactIterator.next();
                if (contact.isNetDelete()) chatContactIterator.remove();
            }
            insertingContacts.addAll((List) netContacts);
            return netContacts;
        }

        for (int i = 0; i < netContacts.size(); i++) {
            CONTACT contact = netContacts.get(i);
            // Unchanged contacts are skipped, so they cause no database write.
            if (isContactUnchanged(localContacts, contact)) {
                continue;
            }

            CONTACT item = findContactByPeerId(contact.getPeer_id(), localContacts);
            if (item == null) {
                if (contact.isNetDelete()) continue;
                localContacts.add(contact);
                insertingContacts.add((ChatContact) contact);
            } else {
                // Example: local peer 7 at version 3 and server peer 7 at version 5 put the server
                // object in its slot with the local id, queued for update; version 5 against 5
                // changes nothing.
                if (contact.getVersion_id() > item.getVersion_id()) {
                    int idx = localContacts.indexOf(item);
                    localContacts.set(idx, contact);
                    contact.setId(item.getId());
                    updatingContacts.add((ChatContact) contact);
                }

                // If the newer version was already swapped in, item is no longer in the list, and
                // the sweep below removes the swapped-in contact.
                if (contact.isNetDelete()) {
                    localContacts.remove(item);
                    deletingContacts.add((ChatContact) item);
                }
            }
        }

        Iterator<CONTACT> chatContactIterator = localContacts.iterator();
        while (chatContactIterator.hasNext()) {
            IChatContact contact = chatContactIterator.next();
            // Net-deleted contacts are queued for deletion; locally deleted ones are only hidden
            // from the returned list.
            boolean toDelete = contact.isNetDelete() || contact.isLocalDelete();
            if (toDelete) {
                chatContactIterator.remove();
                if (contact.isNetDelete()) deletingContacts.add((ChatContact) contact);
            }
        }

        Collections.sort(localContacts, contactSorter);
        return localContacts;
    }

    /**
     * Linear scan returning the first contact with that peer id, or null.
     */
    private CONTACT findContactByPeerId(int peerId, List<CONTACT> contacts) {
        for (int i = 0; i < contacts.size(); i++) {
            if (peerId == contacts.get(i).getPeer_id()) {
                return contacts.get(i);
            }
        }
        return null;
    }

}
