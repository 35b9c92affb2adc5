/*
 * Lays out a RecyclerView where adapter position p maps to conversation index p minus the header
 * count, while positions before and after that range hold fixed header and footer Views.
 * Conversation rows take one of two view types, chosen by whether the model is a group chat. Each
 * header and footer gets its own view type, equal to a base plus its index, so onCreateViewHolder
 * can fetch the exact View back from that type. findPosition, removeItem and getItemId all
 * identify a conversation by the same stable id, built from its peer or group id. Private rows are
 * bound here and report taps to the ItemClickListener; group rows are bound by
 * GroupConversationHolder.
 */
package com.quavatro.cyvozo.business.imchat.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.groupchat.bean.GroupConversationBean;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContactEntity;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContentLastMsg;
import com.quavatro.cyvozo.business.imchat.model.ConversationModel;
import com.quavatro.cyvozo.business.imchat.util.ChatMessageFormatter;
import com.quavatro.cyvozo.business.user.portrait.widget.UserHeadView;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.view.BadgeView;
import com.quavatro.cyvozo.mechanism.helper.DateHelper;
import com.ralmevia.chatdata.entity.IChatContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversation list: header views (live follows, top functions, group helper) first, then the
 * conversations (private rows and group rows), then footer views. Positions given to the click
 * listener are adapter positions; findPosition/removeItem work on conversation indexes.
 */
public class IMChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Private rows call this with the row's current adapter position, which counts the headers,
     * and with id 0.
     */
    public interface ItemClickListener {
        void onItemClick(View view, IChatContact contact, int position, int id);

        void onItemLongClick(View view, IChatContact contact, int position, int id);
    }

    private static final int TYPE_PRIVATE = 1;
    private static final int TYPE_GROUP = 2;
    /**
     * Header view types are 1000 plus the header index and footer types are 2000 plus the footer
     * index; the conversation types 1 and 2 stay below both bases.
     */
    private static final int TYPE_HEADER_BASE = 1000;
    private static final int TYPE_FOOTER_BASE = 2000;

    private final Activity activity;
    private final ItemClickListener clickListener;
    private final String enterPage;
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    /**
     * setItems copies data into this list, but getItems hands out the list itself, so a caller
     * that changes it must also send the matching notify call.
     */
    private final List<ConversationModel> items = new ArrayList<>();

    public IMChatListAdapter(Activity activity, ItemClickListener clickListener, String enterPage) {
        this.activity = activity;
        this.clickListener = clickListener;
        // A null page name is stored as an empty string before it is handed to each group holder.
        this.enterPage = enterPage == null ? "" : enterPage;
    }

    public void addHeaderView(View view) {
        headers.add(view);
        // The new header is the last header, so its adapter position is the header count minus
        // one; every conversation and footer moves down one position.
        notifyItemInserted(headers.size() - 1);
    }

    public void addFooterView(View view) {
        footers.add(view);
        // Footers end the list, so the new footer takes the last adapter position.
        notifyItemInserted(getItemCount() - 1);
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public List<ConversationModel> getItems() {
        return items;
    }

    public void setItems(List<ConversationModel> data) {
        // A null list leaves the adapter with no conversations, and the whole list is then
        // rebound.
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void clearAll() {
        items.clear();
        notifyDataSetChanged();
    }

    /** Index of the conversation with the same peer (private) or group id, or -1. */
    public int findPosition(ConversationModel model) {
        if (model == null) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            // Rows are matched by stable id rather than by equality, so a fresh model of the same
            // peer or group finds the old row; the result is a conversation index, not an adapter
            // position.
            if (stableId(items.get(i)) == stableId(model)) {
                return i;
            }
        }
        return -1;
    }

    public void removeItem(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        items.remove(index);
        // The removed row's adapter position is its conversation index shifted past the headers.
        notifyItemRemoved(headers.size() + index);
    }

    @Override
    public int getItemCount() {
        return headers.size() + items.size() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return TYPE_HEADER_BASE + position;
        }
        // Example: with 2 headers, 3 conversations and 1 footer, positions 0 and 1 give types 1000
        // and 1001, positions 2 to 4 give type 1 or 2, and position 5 gives index 3, so its type
        // is 2000 + 3 - 3 = 2000.
        int index = position - headers.size();
        if (index < items.size()) {
            return items.get(index).isGroupChat() ? TYPE_GROUP : TYPE_PRIVATE;
        }
        return TYPE_FOOTER_BASE + index - items.size();
    }

    @Override
    public long getItemId(int position) {
        if (position < headers.size()) {
            // Header and footer ids start at Long.MIN_VALUE, far below any conversation id; footer
            // ids start 1000 past the first header id.
            return Long.MIN_VALUE + position;
        }
        int index = position - headers.size();
        if (index < items.size()) {
            return stableId(items.get(index));
        }
        return Long.MIN_VALUE + 1000 + index - items.size();
    }

    private static long stableId(ConversationModel model) {
        if (model.isGroupChat() && model.getGroupChatConversation() != null) {
            // Group ids are shifted by 2^40 (1,099,511,627,776) so that a group and a peer with
            // the same number get different ids: group 5 gives 1,099,511,627,781, while peer 5
            // gives 5.
            return (1L << 40) + model.getGroupChatConversation().getGroupId();
        }
        IChatContact contact = model.getPrivateChatConversation();
        // A private model without a contact gets -1, so all such models share one id.
        return contact == null ? -1 : contact.getPeer_id();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Footer types are checked first because they are also at least the header base.
        if (viewType >= TYPE_FOOTER_BASE) {
            return new FixedHolder(detach(footers.get(viewType - TYPE_FOOTER_BASE)));
        }
        if (viewType >= TYPE_HEADER_BASE) {
            return new FixedHolder(detach(headers.get(viewType - TYPE_HEADER_BASE)));
        }
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_GROUP) {
            return new GroupConversationHolder(inflater.inflate(R.layout.item_imchat_group_conversation, parent, false), enterPage);
        }
        return new PrivateHolder(inflater.inflate(R.layout.item_imchat_conversation, parent, false));
    }

    private static View detach(View view) {
        // RecyclerView refuses a new holder whose item View still has a parent, so a header or
        // footer View handed to a second holder must first leave its old parent.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // A View built without layout params is given full width and its own height.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return view;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int index = position - headers.size();
        // Header and footer positions fall outside the conversation range, so their Views are
        // shown as they are.
        if (index < 0 || index >= items.size()) {
            return;
        }
        ConversationModel model = items.get(index);
        // Group rows also receive the adapter position.
        if (holder instanceof GroupConversationHolder) {
            ((GroupConversationHolder) holder).bindData(model, position);
        } else if (holder instanceof PrivateHolder) {
            ((PrivateHolder) holder).bind(model.getPrivateChatConversation());
        }
    }

    private static class FixedHolder extends RecyclerView.ViewHolder {
        FixedHolder(View itemView) {
            super(itemView);
        }
    }

    private class PrivateHolder extends RecyclerView.ViewHolder {
        private final UserHeadView portrait;
        private final TextView name;
        private final TextView time;
        private final TextView content;
        private final BadgeView unread;

        PrivateHolder(View itemView) {
            super(itemView);
            portrait = itemView.findViewById(R.id.user_portrait);
            name = itemView.findViewById(R.id.user_name);
            time = itemView.findViewById(R.id.time);
            content = itemView.findViewById(R.id.tv_chat_content);
            unread = itemView.findViewById(R.id.unread);
        }

        /**
         * This runs on every bind, so the text, visibility and listeners are set again for the new
         * contact each time a recycled row is reused.
         */
        void bind(final IChatContact contact) {
            if (contact == null) {
                return;
            }
            UserModel user = IMChatContactEntity.getContact_user_bean(contact);
            portrait.setPortraitUrl(user == null ? "" : user.portrait);
            // When there is no user bean or no nick, the peer id is shown as the name.
            name.setText(user == null || TextUtils.isEmpty(user.nick) ? String.valueOf(contact.getPeer_id()) : user.nick);

            IMChatContentLastMsg lastMsg = IMChatContactEntity.getLast_msg_bean(contact);
            content.setText(lastMsg == null ? "" : ChatMessageFormatter.getLastMsgSummary(lastMsg));

            long updateTime = contact.getUpdate_time();
            // A time of 0 or less hides the time view.
            if (updateTime > 0) {
                // Server times are in seconds; anything already in milliseconds is kept.
                long millis = updateTime < 100000000000L ? updateTime * 1000 : updateTime;
                // Example: 1,600,000,000 is below 100,000,000,000 and becomes 1,600,000,000,000
                // ms, while a value that is already 1,600,000,000,000 is used as it is.
                time.setText(DateHelper.formatTime(System.currentTimeMillis(), millis));
                time.setVisibility(View.VISIBLE);
            } else {
                time.setVisibility(View.GONE);
            }

            int count = contact.getUnread_count();
            if (count > 0) {
                // Counts from 1 to 99 are shown as numbers; anything above 99 shows the string
                // resource instead.
                if (count > 99) {
                    unread.setText(R.string.sixin_unread_more);
                } else {
                    unread.setText(String.valueOf(count));
                }
                unread.show();
            } else {
                unread.hide();
            }

            // The position is read when the tap happens, so it reflects any moves since the bind;
            // while the row is being removed it can be RecyclerView.NO_POSITION.
            itemView.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onItemClick(v, contact, getAdapterPosition(), 0);
                }
            });
            itemView.setOnLongClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onItemLongClick(v, contact, getAdapterPosition(), 0);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            });
        }
    }
}
