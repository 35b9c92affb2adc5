/*
 * Shows one applicant in a numbered list of users asking to join a chorus, with portrait, nickname
 * and gender icon. The constructor stores an ApplyAcceptListener and attaches an
 * ApplyAcceptClickListener built from this holder to the accept button.
 */
package com.wellara.chorus.ktv.adapter.holder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wellara.chorus.R;
import com.wellara.chorus.user.UserModel;
import com.wellara.chorus.utils.FileUtils;
import com.wellara.chorus.utils.image.ChorusImageLoader;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;

public class MikeChorusApplyUserViewHolder extends BaseRecycleViewHolder {

    private static final String TAG = MikeChorusApplyUserViewHolder.class.getSimpleName();
    /**
     * Set by every bind, so a null item also clears it.
     */
    ApplyAcceptListener listener;
    UserModel user;
    private TextView serialTv;
    private SimpleDraweeView portraitView;
    private TextView nameTv;
    private ImageView genderImv;
    private SimpleDraweeView levelView;
    private Button acceptBtn;

    public MikeChorusApplyUserViewHolder(View itemView, ApplyAcceptListener listener) {
        super(itemView);
        this.listener = listener;
        this.serialTv = (TextView) itemView.findViewById(R.id.serial_tv);
        this.portraitView = (SimpleDraweeView) itemView.findViewById(R.id.user_portrait_draw_view);
        this.nameTv = (TextView) itemView.findViewById(R.id.user_name_tv);
        this.genderImv = (ImageView) itemView.findViewById(R.id.user_gender_imv1);
        this.levelView = (SimpleDraweeView) itemView.findViewById(R.id.user_level_draw_view);
        this.acceptBtn = (Button) itemView.findViewById(R.id.accept_btn);
        this.acceptBtn.setOnClickListener(new ApplyAcceptClickListener(this));
    }


    @Override
    public final void bindData(Object data, int position) {
        UserModel userModel = (UserModel) data;
        this.user = userModel;
        if (userModel != null) {
            UserModel user = this.user;
            // The serial number is 1-based: position 0 shows "1".
            this.serialTv.setText(String.valueOf(position + 1));
            // The portrait uses default_head as its default image. The size arguments match the
            // other list holders.
            ChorusImageLoader.load(user.portrait, this.portraitView, R.drawable.default_head, 58, 58);
            this.nameTv.setText(user.nick);
            FileUtils.setGenderIcon(this.genderImv, user.gender);
        }
    }

    public interface ApplyAcceptListener {
        void onAccept(UserModel user);
    }
}
