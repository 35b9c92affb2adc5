/*
 * Keeps the chat rows in one list of wrappers, each holding either a message or a Date header, and
 * hands them to MessageHolders, which picks the view type from the item and senderId and creates
 * and binds the rows. Every add path goes through appendWithHeader, so the header rule lives in
 * one place, and each change is followed by the notify call for the same list indexes.
 * onCreateViewHolder passes whatever style setStyle stored, and scrolling does nothing until
 * setLayoutManager has run; business card rows also get their attach, detach and recycle calls
 * forwarded.
 */
package com.quavatro.cyvozo.business.imchat.ui.messages;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.quavatro.cyvozo.business.imchat.entity.ChatUser;
import com.quavatro.cyvozo.business.imchat.entity.UiMessageEntity;
import com.quavatro.cyvozo.business.imchat.ui.commons.ImageLoader;
import com.quavatro.cyvozo.business.imchat.ui.commons.ViewHolder;
import com.quavatro.cyvozo.business.imchat.ui.commons.message.UiMessage;
import com.quavatro.cyvozo.business.imchat.ui.utils.DateFormatter;
import com.quavatro.cyvozo.business.imchat.ui.utils.DateProximityChecker;
import com.quavatro.cyvozo.business.imchat.ui.utils.FiveMinuteChecker;
import com.quavatro.cyvozo.business.imchat.ui.utils.MessageDateFormatter;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adapter of the private chat list. Items run from the oldest (position 0) to the newest; a date
 * header (a Date item) goes before every message that is not within five minutes of the one above
 * it. Rows are made and bound by MessageHolders; senderId tells the own messages (outgoing) from
 * the peer's.
 */
public class MessagesListAdapter<MESSAGE extends UiMessage> extends RecyclerView.Adapter<ViewHolder> {

    /** Read by the holders: while true, links in a text do not take taps. Nothing sets it yet. */
    protected static boolean selectionModeEnabled;

    private final MessageHolders holders;
    private final String senderId;
    private final ImageLoader imageLoader;
    /**
     * Rows in display order, oldest at 0; each Date header is placed directly above the message it
     * starts.
     */
    private final List<Wrapper> items = new ArrayList<>();
    /**
     * Child view id to listener, handed to every bind so that holders can wire taps on those ids.
     */
    private final SparseArray<OnMessageViewClickListener> viewClickListeners = new SparseArray<>();
    /**
     * Decides whether two neighbouring messages are close enough in time to share one header.
     */
    private final DateProximityChecker proximityChecker = new FiveMinuteChecker();
    private final DateFormatter.DateHeadersFormatter dateHeadersFormatter = new MessageDateFormatter();

    private OnMessageLongClickListener<MESSAGE> onMessageLongClickListener;
    private RecyclerView.LayoutManager layoutManager;
    private MessageStyle messageStyle;

    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
        this.imageLoader = imageLoader;
    }

    /**
     * Rows created before setStyle has been called receive a null style.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return holders.createViewHolder(parent, viewType, messageStyle);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Wrapper wrapper = items.get(position);
        // The long-click listener closes over this wrapper, so a press acts on the item bound now
        // and not on one the holder showed earlier.
        holders.onBindViewHolder(holder, wrapper.item, wrapper.isSelected, imageLoader,
                getMessageClickListener(wrapper), getMessageLongClickListener(wrapper),
                dateHeadersFormatter, viewClickListeners);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return holders.getViewType(items.get(position).item, senderId);
    }

    /**
     * Only business card holders get the recycle, attach and detach calls passed on; other holders
     * keep the default behaviour.
     */
    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof MessageHolders.BusinessCardMessageViewHolder) {
            ((MessageHolders.BusinessCardMessageViewHolder) holder).onRecycled();
        }
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof MessageHolders.BusinessCardMessageViewHolder) {
            ((MessageHolders.BusinessCardMessageViewHolder) holder).onAttached();
        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof MessageHolders.BusinessCardMessageViewHolder) {
            ((MessageHolders.BusinessCardMessageViewHolder) holder).onDetached();
        }
    }

    /** The messages without the date headers, oldest first; a new list the caller may change. */
    @SuppressWarnings("unchecked")
    public ArrayList<MESSAGE> getItems() {
        ArrayList<MESSAGE> messages = new ArrayList<>();
        for (Wrapper wrapper : items) {
            if (wrapper.item instanceof UiMessage) {
                messages.add((MESSAGE) wrapper.item);
            }
        }
        return messages;
    }

    /** Shows these messages (oldest first) instead of the current ones. */
    public void setMessages(List<MESSAGE> messages, boolean scroll) {
        // The list is rebuilt from scratch, so headers are worked out again for the whole sequence
        // and a full refresh is needed.
        items.clear();
        for (MESSAGE message : messages) {
            appendWithHeader(message);
        }
        notifyDataSetChanged();
        if (scroll) {
            scrollToBottom();
        }
    }

    public void addMessage(MESSAGE message) {
        addMessage(message, true);
    }

    /** Appends a newer message at the bottom, after a date header when the gap asks for one. */
    public void addMessage(MESSAGE message, boolean scroll) {
        // One or two rows are inserted: with 10 items and a gap too wide to share a header, the
        // header and message land at 10 and 11 and the range is (10, 2).
        int start = items.size();
        appendWithHeader(message);
        notifyItemRangeInserted(start, items.size() - start);
        if (scroll) {
            scrollToBottom();
        }
    }

    /** Puts older messages (oldest first) above the current ones; headers are laid out anew. */
    public void prependMessages(List<MESSAGE> messages, boolean scroll) {
        // Null or empty input changes nothing and does not scroll.
        if (messages == null || messages.isEmpty()) {
            return;
        }
        // Older messages first, then the current ones stripped of their headers, so
        // appendWithHeader can lay out every header again in order.
        List<MESSAGE> all = new ArrayList<>(messages);
        all.addAll(getItems());
        int oldCount = items.size();
        items.clear();
        for (MESSAGE message : all) {
            appendWithHeader(message);
        }
        // Growth is reported as rows inserted at the top and the rest as changed, so moved or
        // dropped headers get rebound: from 4 rows to 9, rows 0 to 4 are inserted and rows 5 to 8
        // changed.
        notifyItemRangeInserted(0, items.size() - oldCount);
        notifyItemRangeChanged(items.size() - oldCount, oldCount);
        if (scroll) {
            scrollToBottom();
        }
    }

    public MESSAGE findMessage(long seqId) {
        int index = indexOf(seqId);
        // Null when no message has this seq id.
        return index < 0 ? null : (MESSAGE) items.get(index).item;
    }

    /** Replaces the message with this seq id in place; nothing happens when it is not listed. */
    public void updateMessage(long seqId, MESSAGE message) {
        int index = indexOf(seqId);
        if (index >= 0) {
            // A new wrapper drops the selection flag, and the headers around the row are not
            // worked out again even if the new message has another date.
            items.set(index, new Wrapper(message));
            notifyItemChanged(index);
        }
    }

    /** Drops the message with this seq id, and its date header when no message is left under it. */
    public void removeMessage(long seqId) {
        int index = indexOf(seqId);
        if (index < 0) {
            return;
        }
        // The message row goes first; its header, if any, sits at index - 1, which this removal
        // does not shift.
        items.remove(index);
        notifyItemRemoved(index);
        int headerIndex = index - 1;
        // The header is orphaned when the row now at index is another header or the end of the
        // list: in [Date, A, Date, B], removing A leaves a Date at index 1, so the Date at 0 goes
        // too.
        if (headerIndex >= 0 && items.get(headerIndex).item instanceof Date
                && (index >= items.size() || items.get(index).item instanceof Date)) {
            items.remove(headerIndex);
            notifyItemRemoved(headerIndex);
        }
    }

    /** New avatar, name and frame for the messages of this user. */
    public void updateUser(UserModel user) {
        if (user == null) {
            return;
        }
        // User ids are compared as strings against the id of each message's author.
        String id = String.valueOf(user.id);
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i).item;
            // Only UiMessageEntity rows can take the new user; rows of other UiMessage types are
            // left as they are.
            if (item instanceof UiMessageEntity) {
                UiMessageEntity message = (UiMessageEntity) item;
                if (message.getMsgUiUser() != null && id.equals(message.getMsgUiUser().getId())) {
                    // The online flag is kept from the old author; everything else comes from the
                    // model.
                    message.setMsgUiUser(new ChatUser(id, user.nick, user.getPortrait(), user.head_frame_url,
                            user.head_frame_dy_url, user.head_frame_dy_diy_url, message.getMsgUiUser().isOnline()));
                    notifyItemChanged(i);
                }
            }
        }
    }

    public void setGiftModels(ArrayList<GiftModel> giftModels) {
        holders.setGiftModels(giftModels);
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void setOnMessageLongClickListener(OnMessageLongClickListener<MESSAGE> listener) {
        this.onMessageLongClickListener = listener;
    }

    /** Taps on the child view with this id, in any row that has one. */
    public void addViewClickListener(int viewId, final OnViewClickListener<MESSAGE> listener) {
        // SparseArray append acts like put for a key already present, so a second listener for the
        // same view id replaces the first.
        viewClickListeners.append(viewId, new OnMessageViewClickListener<MESSAGE>() {
            @Override
            public void onMessageViewClick(View view, MESSAGE message) {
                listener.onViewClick(view, message);
            }
        });
    }

    void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    void setStyle(MessageStyle style) {
        this.messageStyle = style;
    }

    private void appendWithHeader(MESSAGE message) {
        Date date = message.getMsgUiCreatedAt();
        UiMessage last = lastMessage();
        // A header is added when the message has a date and there is no dated message above it or
        // the previous one is not close; a message without a date never gets a header.
        if (date != null && (last == null || last.getMsgUiCreatedAt() == null
                || !proximityChecker.isCloseTo(last.getMsgUiCreatedAt(), date))) {
            items.add(new Wrapper(date));
        }
        items.add(new Wrapper(message));
    }

    private UiMessage lastMessage() {
        // Walks up from the bottom, skipping headers, to find the newest message already listed.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).item instanceof UiMessage) {
                return (UiMessage) items.get(i).item;
            }
        }
        return null;
    }

    /**
     * Linear scan from the top; with duplicate seq ids the oldest match wins.
     */
    private int indexOf(long seqId) {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i).item;
            if (item instanceof UiMessage && ((UiMessage) item).getMsgUiSeqId() == seqId) {
                return i;
            }
        }
        return -1;
    }

    private void scrollToBottom() {
        // Does nothing before setLayoutManager or on an empty list; the last position is the
        // newest message.
        if (layoutManager != null && !items.isEmpty()) {
            layoutManager.scrollToPosition(items.size() - 1);
        }
    }

    private View.OnClickListener getMessageClickListener(final Wrapper wrapper) {
        return null;
    }

    @SuppressWarnings("unchecked")
    private View.OnLongClickListener getMessageLongClickListener(final Wrapper wrapper) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false for headers, or when no listener is set, leaves the long press
                // unconsumed.
                if (onMessageLongClickListener == null || !(wrapper.item instanceof UiMessage)) {
                    return false;
                }
                onMessageLongClickListener.onMessageLongClick((MESSAGE) wrapper.item);
                return true;
            }
        };
    }

    /**
     * Row item, a MESSAGE or a Date header, plus the selection flag passed to the holders at bind;
     * isSelected starts false.
     */
    private static class Wrapper {
        final Object item;
        boolean isSelected;

        Wrapper(Object item) {
            this.item = item;
        }
    }

    public interface OnMessageLongClickListener<MESSAGE extends UiMessage> {
        void onMessageLongClick(MESSAGE message);
    }

    public interface OnViewClickListener<MESSAGE extends UiMessage> {
        void onViewClick(View view, MESSAGE message);
    }

    /** What MessageHolders calls for a registered child view id. */
    public interface OnMessageViewClickListener<MESSAGE extends UiMessage> {
        void onMessageViewClick(View view, MESSAGE message);
    }
}
