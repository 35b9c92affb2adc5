package com.quavatro.cyvozo.business.imchat.ui.commons;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of the chat message list that shows one item of type DATA (a message or a date header).
 */
public abstract class ViewHolder<DATA> extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Shows data; the listeners are those of the message's content view.
     */
    public abstract void onBind(DATA data, View.OnClickListener onMessageViewClickListener,
                                View.OnLongClickListener onMessageViewLongClickListener);
}
