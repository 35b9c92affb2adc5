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
import com.quavatro.cyvozo.business.imchat.manager.IMChatStatisticsManager;
import com.quavatro.cyvozo.business.imchat.model.ConversationModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.ralmevia.chatdata.entity.IChatContact;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * Greeting conversations (strangers' first messages, contact type greet) for IMGreetActivity:
 * the greet contacts of the synced contact store, newest first as the store sorts them; a tap
 * opens the chat as a greeting (peer type 2). Built in onViewHidden like the other list pages;
 * onRetry syncs the contacts again.
 */
public class IMGreetListView extends CyvoZoBaseView implements IMChatListAdapter.ItemClickListener {

    private static final int PEER_TYPE_GREET = 2;

    private IMChatListAdapter adapter;
    private View emptyView;
    private String enterPage = "";

    private final Action1<List<IMChatStatisticsManager.ChatContactType>> greetListener = types -> showGreetContacts();

    public IMGreetListView(Context context) {
        super(context);
    }

    @Override
    public void onViewHidden() {
        super.onViewHidden();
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
        showGreetContacts();
    }

    @Override
    public void onRetry() {
        super.onRetry();
        IMChatDataManager.getInstance().startSyncImChatContacts2();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IMChatStatisticsManager.getInstance().addViewDataListener(greetListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        IMChatStatisticsManager.getInstance().removeViewDataListener(greetListener);
    }

    private void showGreetContacts() {
        if (adapter == null) {
            return;
        }
        List<ConversationModel> models = new ArrayList<>();
        List<IChatContact> greet = IMChatStatisticsManager.getInstance().getGreetContacts();
        if (greet != null) {
            for (IChatContact contact : new ArrayList<>(greet)) {
                models.add(ConversationModel.Companion.ofPrivateChat(contact));
            }
        }
        adapter.setItems(models);
        emptyView.setVisibility(models.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(View view, IChatContact contact, int position, int id) {
        if (contact == null) {
            return;
        }
        UserModel user = IMChatContactEntity.getContact_user_bean(contact);
        if (user == null) {
            user = new UserModel();
            user.nick = String.valueOf(contact.getPeer_id());
        }
        user.id = contact.getPeer_id();
        DMGT.openChat(getActivity(), user, PEER_TYPE_GREET, false, "", enterPage, "greet", false);
    }

    @Override
    public void onItemLongClick(View view, IChatContact contact, int position, int id) {
    }

    private Activity getActivity() {
        return ContextActivityKt.findFragmentActivity(getContext());
    }
}
