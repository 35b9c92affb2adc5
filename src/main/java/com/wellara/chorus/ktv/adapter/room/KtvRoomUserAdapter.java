/*
 * Shows room users as avatar rows with a role badge. Each AudienceUserModel is bound by the inner
 * holder, which chooses singer, owner or plain styling. The singer check comes first, so a user
 * who is both singer and owner gets the singer badge, rotation and mute icon.
 */
package com.wellara.chorus.ktv.adapter.room;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wellara.chorus.R;
import com.wellara.chorus.ktv.model.AudienceUserModel;
import com.wellara.chorus.ktv.ui.room.card.KtvUserHeadView;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;

/**
 * KTV房间用户信息适配器
 */
public class KtvRoomUserAdapter extends BaseRecyclerAdapter<AudienceUserModel> {

    public KtvRoomUserAdapter(Context context) {
        super(context);
    }

    @Override
    public final BaseRecycleViewHolder createItemHolder(ViewGroup viewGroup, int viewType) {
        return new KtvUserInfoHolder(inflater.inflate(R.layout.item_ktv_user_view, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseRecycleViewHolder viewHolder = (BaseRecycleViewHolder) holder;
        // The list is indexed without a null or size check, so getItems must return a list that
        // covers every position RecyclerView binds.
        AudienceUserModel model = getItems().get(position);
        viewHolder.bindData(model, position);
    }

    private class KtvUserInfoHolder extends BaseRecycleViewHolder {
        private KtvUserHeadView headView;
        private ImageView roleIcon;

        public KtvUserInfoHolder(View itemView) {
            super(itemView);
            headView = (KtvUserHeadView) itemView.findViewById(R.id.item_user_head);
            roleIcon = (ImageView) itemView.findViewById(R.id.user_role);
        }

        @Override
        public final void bindData(Object data, int position) {
            AudienceUserModel model = (AudienceUserModel) data;
            headView.setImage(model.uinf);
            // Every bind starts by hiding the mute icon, so only the singer branch shows it again
            // on a recycled row.
            headView.hideMuteIcon();

            if (model.isSing()) {
                headView.startRotation();
                roleIcon.setImageResource(R.drawable.icon_ktv_role_singer);
                roleIcon.setVisibility(View.VISIBLE);
                headView.showMuteIcon();

                // setMuteState gets true when isMute holds and false otherwise, so the icon always
                // reflects the current model rather than a previous row.
                if (model.isMute()) {
                    headView.setMuteState(true);
                } else {
                    headView.setMuteState(false);
                }

            } else if(model.isOwner()){
                // Non-singer rows stop the rotation explicitly, since a recycled holder may still
                // be spinning from a singer row.
                headView.stopRotation();
                roleIcon.setImageResource(R.drawable.icon_ktv_role_owner);
                roleIcon.setVisibility(View.VISIBLE);
            }else{
                headView.stopRotation();
                roleIcon.setVisibility(View.GONE);
            }
        }
    }
}
