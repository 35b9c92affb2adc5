/*
 * Lists the greet contacts held by IMChatStatisticsManager and rebuilds the list from them
 * whenever the manager's view-data listener fires while the view is attached. The layout and
 * adapter are built once, on the first onViewHidden call. Until then showGreetContacts does
 * nothing, so listener callbacks that arrive earlier are dropped. A tap opens the chat with the
 * contact's user. The long-press actions change the contact store, the server and the manager's
 * greet list, then redraw from the manager.
 */
package com.quavatro.cyvozo.business.imchat.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.ContextActivityKt;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.imchat.adapter.IMChatListAdapter;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContactEntity;
import com.quavatro.cyvozo.business.imchat.manager.IMChatDataManager;
import com.quavatro.cyvozo.business.imchat.manager.IMChatNetManager;
import com.quavatro.cyvozo.business.imchat.manager.IMChatStatisticsManager;
import com.quavatro.cyvozo.business.imchat.model.ConversationModel;
import com.quavatro.cyvozo.business.imchat.ui.dialogs.IMChatListConfirmDialog;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.ralmevia.chatdata.ChatManager;
import com.ralmevia.chatdata.entity.IChatContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Greeting conversations (strangers' first messages, contact type greet) for IMGreetActivity:
 * the greet contacts of the synced contact store, newest first as the store sorts them; a tap
 * opens the chat as a greeting (peer type 2), a long press offers, as on the chat list, to mark it read (when it
 * has unread messages) and to delete it. Built in onViewHidden like the other list pages; onRetry syncs the
 * contacts again.
 */
public class IMGreetListView extends CyvoZoBaseView implements IMChatListAdapter.ItemClickListener {

    private static final String TAG = "IMGreetListView";
    /**
     * Passed to DMGT.openChat as the peer type, so the chat opens as a greeting rather than a
     * normal private chat.
     */
    private static final int PEER_TYPE_GREET = 2;

    /**
     * Stays null until the first onViewHidden. It is both the built-once flag for the page and the
     * guard in showGreetContacts.
     */
    private IMChatListAdapter adapter;
    private View emptyView;
    /**
     * Comes from the view param's pv_enter extra, with null turned into an empty string so it
     * never holds null. It goes to the adapter and to every chat opened from here.
     */
    private String enterPage = "";

    /**
     * Kept in a field so the instance removed in onDetachedFromWindow is the one added in
     * onAttachedToWindow. The reported types are ignored and the whole list is rebuilt.
     */
    private final Action1<List<IMChatStatisticsManager.ChatContactType>> greetListener = types -> showGreetContacts();

    public IMGreetListView(Context context) {
        super(context);
    }

    @Override
    public void onViewHidden() {
        super.onViewHidden();
        // Returns on every call after the first, so the layout is inflated and the adapter created
        // only once.
        if (adapter != null) {
            return;
        }
        setContentView(R.layout.view_imgreet_list);
        if (getViewParam() != null && getViewParam().extras != null) {
            String pvEnter = getViewParam().extras.getString("pv_enter");
            enterPage = pvEnter == null ? "" : pvEnter;
        }
        emptyView = findViewById(R.id.greet_empty);
        RecyclerView list = findViewById(R.id.greet_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new IMChatListAdapter(getActivity(), this, enterPage);
        list.setAdapter(adapter);
        // Fills the list from the current greet contacts right away instead of waiting for a
        // listener callback.
        showGreetContacts();
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // Only starts a contact sync. Nothing in this method redraws the list itself.
        IMChatDataManager.getInstance().startSyncImChatContacts();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, so changes reported while the view is detached are not
        // seen here.
        IMChatStatisticsManager.getInstance().addViewDataListener(greetListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        IMChatStatisticsManager.getInstance().removeViewDataListener(greetListener);
    }

    private void showGreetContacts() {
        // Covers listener callbacks and markRead/delete calls that come before the first
        // onViewHidden has built the adapter.
        if (adapter == null) {
            return;
        }
        List<ConversationModel> models = new ArrayList<>();
        List<IChatContact> greet = IMChatStatisticsManager.getInstance().getGreetContacts();
        if (greet != null) {
            // Loops over a copy, so this pass never reads the manager's own list while it is
            // walked.
            for (IChatContact contact : new ArrayList<>(greet)) {
                models.add(ConversationModel.Companion.ofPrivateChat(contact));
            }
        }
        adapter.setItems(models);
        // The empty view also shows when the manager returns null, because models stays empty
        // then.
        emptyView.setVisibility(models.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(View view, IChatContact contact, int position, int id) {
        if (contact == null) {
            return;
        }
        // If the contact has no stored user bean, a placeholder user is made with the peer id as
        // its nick. For example, peer 1024 gets the nick "1024".
        UserModel user = IMChatContactEntity.getContact_user_bean(contact);
        if (user == null) {
            user = new UserModel();
            user.nick = String.valueOf(contact.getPeer_id());
        }
        // Always set from the contact, overriding any id the stored bean held.
        user.id = contact.getPeer_id();
        DMGT.openChat(getActivity(), user, PEER_TYPE_GREET, false, "", enterPage, "greet", false);
    }

    @Override
    public void onItemLongClick(View view, IChatContact contact, int position, int id) {
        if (contact == null) {
            return;
        }
        List<IMChatListConfirmDialog.ConfirmItem> items = new ArrayList<>();
        // Mark-read is offered only for a positive unread count, while delete is always added, so
        // the dialog has one or two entries.
        if (contact.getUnread_count() > 0) {
            IMChatListConfirmDialog.ConfirmItem readItem = new IMChatListConfirmDialog.ConfirmItem();
            readItem.label = "已读";
            readItem.callback = (dialog, data) -> {
                markRead(contact);
                dialog.dismiss();
            };
            items.add(readItem);
        }
        IMChatListConfirmDialog.ConfirmItem deleteItem = new IMChatListConfirmDialog.ConfirmItem();
        deleteItem.label = "删除";
        deleteItem.callback = (dialog, data) -> {
            delete(contact);
            dialog.dismiss();
        };
        items.add(deleteItem);
        new IMChatListConfirmDialog(getActivity(), items.toArray(new IMChatListConfirmDialog.ConfirmItem[0])).show();
    }

    /** Clears the greeting's unread count in the store and on the server. */
    private void markRead(IChatContact contact) {
        // Cleared on the in-memory contact first, so the redraw at the end shows it as read before
        // the store save or server call finishes.
        contact.setUnread_count(0);
        // Saved on the io scheduler. A failure is only logged, and the in-memory count stays zero.
        ChatManager.getInstance().saveContacts(Collections.singletonList(contact))
                .subscribeOn(Schedulers.io())
                .subscribe(list -> { }, throwable -> AppLogger.error(TAG, "save contact failed: " + throwable));
        // Clears the count on the server by peer id and contact type. A failure is only logged and
        // not retried.
        IMChatNetManager.cleanUnread(contact.getPeer_id(), contact.getContact_type())
                .subscribe(rsp -> { }, throwable -> AppLogger.error(TAG, "clean unread failed: " + throwable.getMessage()));
        showGreetContacts();
    }

    /** Deletes the greeting on the server and locally, and takes it off the inbox. */
    private void delete(IChatContact contact) {
        int peerId = contact.getPeer_id();
        // The server delete runs without waiting for its result. The local messages and the inbox
        // entry are removed whatever its outcome.
        IMChatNetManager.deleteContact(peerId)
                .subscribe(rsp -> { }, throwable -> AppLogger.error(TAG, "delete contact failed: " + throwable.getMessage()));
        ChatManager.getInstance().deletePeerMessages(peerId);
        List<IChatContact> greet = IMChatStatisticsManager.getInstance().getGreetContacts();
        // Removes, by index, only the first entry with this peer id from the manager's greet list,
        // then stops.
        for (int i = 0; i < greet.size(); i++) {
            if (greet.get(i).getPeer_id() == peerId) {
                IMChatStatisticsManager.getInstance().removeGreetContact(i);
                break;
            }
        }
        showGreetContacts();
    }

    private Activity getActivity() {
        // Resolves the hosting activity from the view's context through findFragmentActivity.
        return ContextActivityKt.findFragmentActivity(getContext());
    }
}
