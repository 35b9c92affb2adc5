package com.quavatro.cyvozo.business.imchat.view;

import android.app.Activity;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.imchat.manager.IMChatStatisticsManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.ralmevia.chatdata.entity.IChatContact;

import java.util.List;

import rx.functions.Action1;

/**
 * Header slot of the conversation list for the top function entries of the page named by
 * enterPage. IMChatListView adds it as a list header between the live follow row and the group
 * helper. Its entry is the greetings inbox (strangers' first messages, IMGreetActivity), shown while there are
 * greetings, with their unread count.
 */
public class IMChatTopFuncView extends FrameLayout {

    private final String enterPage;
    private final TextView greetEntry;
    private final Action1<List<IMChatStatisticsManager.ChatContactType>> greetListener = types -> showGreetings();

    public IMChatTopFuncView(Activity activity, String enterPage) {
        super(activity);
        this.enterPage = enterPage;
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        greetEntry = new TextView(activity);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        greetEntry.setPadding(padding, padding, padding, padding);
        greetEntry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        greetEntry.setOnClickListener(v -> DMGT.openIMGreet(activity, enterPage));
        addView(greetEntry, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        showGreetings();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IMChatStatisticsManager.getInstance().addViewDataListener(greetListener);
        showGreetings();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        IMChatStatisticsManager.getInstance().removeViewDataListener(greetListener);
    }

    private void showGreetings() {
        List<IChatContact> greetings = IMChatStatisticsManager.getInstance().getGreetContacts();
        int unread = 0;
        for (IChatContact contact : greetings) {
            unread += contact.getUnread_count();
        }
        String title = getResources().getString(R.string.chat3_greetings_title);
        greetEntry.setText(unread > 0 ? title + " (" + unread + ")" : title);
        greetEntry.setVisibility(greetings.isEmpty() ? GONE : VISIBLE);
    }
}
