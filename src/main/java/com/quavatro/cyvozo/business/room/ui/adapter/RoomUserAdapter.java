/*
 * Binds a list of users to portrait items in a RecyclerView and opens a user info dialog when a
 * real user's item is tapped. Creation and binding go through createUserViewHolder and
 * bindUserItem, each wrapped in a trace section. The bound UserModel reaches onClick as the item
 * view's tag. Clicks act only when clickEnabled is true and an activity is set.
 */
package com.quavatro.cyvozo.business.room.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.os.TraceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.ui.dialog.RoomUserInfoDialog;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;

import java.util.ArrayList;

/**
 * 观众头像adapter
 */
public class RoomUserAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private ArrayList<UserModel> users;
    protected LiveModel liveModel;
    protected Activity activity;
    private boolean clickEnabled;

    class UserViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public SimpleDraweeView portraitView;
        UserViewHolder(View v) {
            super(v);
            itemView = v;
            portraitView = (SimpleDraweeView)v.findViewById(com.wellara.chorus.R.id.user_portrait);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindUserItem((UserViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createUserViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty instead of failing.
        if(users == null)
            return 0;
        return users.size();
    }

    @Override
    public long getItemId(int position) {
        UserModel user = users.get(position);
        // A null entry reports id 0 rather than throwing.
        return user == null ? 0 : user.id;
    }

    public void bindUserItem(UserViewHolder holder, int position) {
        // The section is closed in finally so it stays balanced even when binding throws.
        TraceCompat.beginSection("RoomUserAdapter.onBind");
        try{
        final UserModel user = users.get(position);
        // Null users and ids below 1 are treated as empty slots. The portrait is hidden but keeps
        // its space, and any listener left from a recycled holder is removed so the slot cannot be
        // tapped.
        if (user == null || user.id < 1) {
            holder.portraitView.setVisibility(View.INVISIBLE);
            holder.itemView.setTag(user);
            holder.itemView.setOnClickListener(null);
        } else {
            holder.portraitView.setVisibility(View.VISIBLE);
            ImageLoader.display(user.getPortrait(), holder.portraitView, R.drawable.user_avatar_circle_place_holder, 33, 33);
            holder.itemView.setTag(user);
            holder.itemView.setOnClickListener(this);
        }
        } finally {
            TraceCompat.endSection();
        }
    }

    public UserViewHolder createUserViewHolder(ViewGroup parent, int viewType) {
        TraceCompat.beginSection("RooUserAdapter.onCreateViewHolder");
        try{
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_user_item_normal, parent, false);
        return new UserViewHolder(v);
        } finally {
            TraceCompat.endSection();
        }
    }

    @Override
    public void onClick(View v) {
        final UserModel user = (UserModel) v.getTag();
        if(!clickEnabled) return;
        if(activity == null) return;
        // The current room's live type is passed as the relation; with no live model an empty
        // string is sent.
        String creatorRelation = liveModel != null ? liveModel.live_type : "";
        RoomUserInfoDialog.Companion.show(activity, user, creatorRelation);
    }

}
