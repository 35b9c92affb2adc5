package com.quavatro.cyvozo.business.imchat.ui.messages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.business.imchat.ui.commons.message.UiMessage;

/**
 * The list of the private chat. setAdapter gives it a vertical LinearLayoutManager (reversed when
 * asked) and hands the adapter that manager and the list's MessageStyle.
 */
public class MessagesListView extends RecyclerView {

    private final MessageStyle messageStyle;

    public MessagesListView(Context context) {
        this(context, null);
    }

    public MessagesListView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessagesListView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        messageStyle = MessageStyle.create(context);
    }

    /**
     * @param reverseLayout true lays the items out from the bottom up (newest at position 0)
     */
    public <MESSAGE extends UiMessage> void setAdapter(MessagesListAdapter<MESSAGE> adapter, boolean reverseLayout) {
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, reverseLayout);
        setItemAnimator(itemAnimator);
        setLayoutManager(layoutManager);
        adapter.setLayoutManager(layoutManager);
        adapter.setStyle(messageStyle);
        super.setAdapter(adapter);
    }
}
