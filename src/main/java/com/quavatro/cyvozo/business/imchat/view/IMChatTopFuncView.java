package com.quavatro.cyvozo.business.imchat.view;

import android.app.Activity;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Header slot of the conversation list for the top function entries of the page named by
 * enterPage. IMChatListView adds it as a list header between the live follow row and the group
 * helper; it holds no entries of its own.
 */
public class IMChatTopFuncView extends FrameLayout {

    private final String enterPage;

    public IMChatTopFuncView(Activity activity, String enterPage) {
        super(activity);
        this.enterPage = enterPage;
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
    }
}
