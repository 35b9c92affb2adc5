/*
 * Binds a list of verification badges into rows created by UserVerifySelectHolder and reports taps
 * as adapter positions to a VerifySelectListener. Row creation and binding are exposed through
 * public createHolder and bindHolder, which the RecyclerView overrides call.
 */
package com.quavatro.cyvozo.business.user.portrait.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.ArrayList;

/**
 * Description : 认证徽章选择适配器
 */
public class UserVerifySelectAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private ArrayList<UserModel.VerifyInfo> verifyInfos;
    private VerifySelectListener listener;

    public UserVerifySelectAdapter(Context context, ArrayList<UserModel.VerifyInfo> verifyInfos) {
        inflater = LayoutInflater.from(context);
        this.verifyInfos = verifyInfos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is passed along but not used.
        return createHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((UserVerifySelectHolder) holder, position);
    }

    public UserVerifySelectHolder createHolder(ViewGroup parent, int viewType) {
        final UserVerifySelectHolder holder = new UserVerifySelectHolder(inflater.inflate(R.layout.cell_select_verify, parent, false));
        // The click listener is attached once per created holder, not on every bind. It asks for
        // getAdapterPosition at tap time, so the value reflects moves since binding and can be
        // RecyclerView.NO_POSITION while the row is being removed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelect(holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    public void bindHolder(UserVerifySelectHolder holder, int position) {
        // Casting in onBindViewHolder means this adapter only works with holders made by
        // createHolder.
        holder.bind(verifyInfos.get(position));
    }

    @Override
    public int getItemCount() {
        return verifyInfos.size();
    }

    public void setOnItemClickListener(VerifySelectListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // The item ID is the position, so IDs are not tied to a particular badge.
        return position;
    }

    public interface VerifySelectListener {
        void onSelect(int pos);
    }
}
