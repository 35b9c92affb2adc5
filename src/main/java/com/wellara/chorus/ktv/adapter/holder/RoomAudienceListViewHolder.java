/*
 * Shows one numbered audience member with portrait, nickname and gender icon, and on each bind
 * attaches a new click listener to the portrait, built with that user. postAudienceSelected posts
 * an AudienceSelectedEvent for a user on the default greenrobot EventBus, so a subscriber
 * elsewhere can react to the choice.
 */
package com.wellara.chorus.ktv.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wellara.chorus.R;
import com.wellara.chorus.ktv.event.room.AudienceSelectedEvent;
import com.wellara.chorus.user.UserModel;
import com.wellara.chorus.utils.FileUtils;
import com.wellara.chorus.utils.image.ChorusImageLoader;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;

public class RoomAudienceListViewHolder extends BaseRecycleViewHolder{
    private UserModel user;
    private TextView serialTv;
    private SimpleDraweeView portraitView;
    private TextView nameTv;
    private ImageView genderImv;

    public RoomAudienceListViewHolder(View itemView) {
        super(itemView);

        this.serialTv = (TextView) itemView.findViewById(R.id.serial_tv);
        this.portraitView = (SimpleDraweeView) itemView.findViewById(R.id.user_portrait_draw_view);
        this.nameTv = (TextView) itemView.findViewById(R.id.user_name_tv);
        this.genderImv = (ImageView) itemView.findViewById(R.id.user_gender_imv1);

    }

    @Override
    public final void bindData(Object data, int position) {


        // A null item leaves the views and the previous portrait listener as they were.
        this.user = (UserModel)data;
        if (this.user != null) {
            final UserModel user = this.user;
            // The serial number is 1-based: position 4 shows "5".
            this.serialTv.setText(String.valueOf(position+1));
            ChorusImageLoader.load(user.portrait,this.portraitView,R.drawable.default_head,58,58);
            this.nameTv.setText(user.nick);
            FileUtils.setGenderIcon(this.genderImv,user.gender);

            // A new listener is attached on every bind, so a recycled row always refers to the
            // user bound now, not the one it showed before.
            this.portraitView.setOnClickListener(new AudiencePortraitClickListener(user));

        }

    }

    /**
     * Static and package-private, so code in this package can post a selection without holding a
     * holder instance.
     */
    final static void postAudienceSelected(UserModel user) {
        de.greenrobot.event.EventBus.getDefault().post(new AudienceSelectedEvent(user));
    }
}
