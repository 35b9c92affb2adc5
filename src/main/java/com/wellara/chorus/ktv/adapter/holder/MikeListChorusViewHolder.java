/*
 * Renders one chorus entry in the numbered mike queue: the song name, the main singer and an
 * optional second (vice) singer, each with portrait, name and gender icon. Tapping the row opens a
 * two-button dialog, but only when the current user is the main singer. Its right button calls
 * KtvNetManager.giveUpSong for the room in liveModel and shows a toast when the response carries a
 * result. liveModel must be set by the owner before such a tap.
 */
package com.wellara.chorus.ktv.adapter.holder;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wellara.chorus.R;
import com.wellara.chorus.dialog.DialogHelper;
import com.wellara.chorus.dialog.TopBottomDialog;
import com.wellara.chorus.ktv.entity.room.KtvMikeEntity;
import com.wellara.chorus.ktv.model.LiveModel;
import com.wellara.chorus.ktv.ui.room.KtvRoomListener;
import com.wellara.chorus.manager.KtvNetManager;
import com.wellara.chorus.user.UserManager;
import com.wellara.chorus.user.UserModel;
import com.wellara.chorus.utils.FileUtils;
import com.wellara.chorus.utils.ToastUtils;
import com.wellara.chorus.utils.image.ChorusImageLoader;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;

public class MikeListChorusViewHolder extends BaseRecycleViewHolder implements View.OnClickListener {
    private static final String TAG = MikeListSoloViewHolder.class.getSimpleName();
    public KtvRoomListener presenter;
    public LiveModel liveModel;
    /**
     * Last bound entry. onClick reads it to compare singer ids and to build the give-up request.
     */
    KtvMikeEntity mikeEntity;
    private LinearLayout itemLayout;
    private TextView serialTv;
    private SimpleDraweeView mainPortraitView;
    private SimpleDraweeView vicePortraitView;
    private TextView songNameTv;
    private TextView mainNameTv;
    private TextView viceNameTv;
    private ImageView mainGenderImv;
    private ImageView viceGenderImv;

    public MikeListChorusViewHolder(View itemView) {
        super(itemView);
        this.itemLayout = (LinearLayout) itemView.findViewById(R.id.item_view);
        this.serialTv = (TextView) itemView.findViewById(R.id.serial_tv);
        this.mainPortraitView = (SimpleDraweeView) itemView.findViewById(R.id.mike_singer1_portrait_draw_view);
        this.vicePortraitView = (SimpleDraweeView) itemView.findViewById(R.id.mike_singer2_portrait_draw_view);
        this.songNameTv = (TextView) itemView.findViewById(R.id.mike_song_name_tv);
        this.mainNameTv = (TextView) itemView.findViewById(R.id.mike_singer1_name_tv);
        this.viceNameTv = (TextView) itemView.findViewById(R.id.mike_singer2_name_tv);
        this.mainGenderImv = (ImageView) itemView.findViewById(R.id.mike_gender_imv1);
        this.viceGenderImv = (ImageView) itemView.findViewById(R.id.mike_gender_imv2);
        this.itemLayout.setOnClickListener(this);
    }


    @Override
    public final void bindData(Object data, int position) {

        this.mikeEntity = (KtvMikeEntity) data;

        if (this.mikeEntity != null) {
            KtvMikeEntity mikeEntity = this.mikeEntity;
            // main is read without a null check, so every bound entry must have a main singer.
            UserModel main = mikeEntity.main;
            // vice stays null when the entry has none, which selects the empty branch below.
            UserModel vice = null;
            if (mikeEntity.vice != null) {
                vice = mikeEntity.vice;
            }
            this.serialTv.setText(String.valueOf(position + 1));
            this.songNameTv.setText(mikeEntity.name);

            ChorusImageLoader.load(main.portrait, this.mainPortraitView, R.drawable.default_head, 58, 58);
            FileUtils.setGenderIcon(this.mainGenderImv, main.gender);
            this.mainNameTv.setText(main.nick);

            if (vice != null) {
                // The string resource is a format pattern that takes the vice singer's nickname as
                // its one argument.
                String viceName = String.format(itemView.getContext().getResources().getString(R.string.str_ktv_chorus_singer2_name), vice.nick);
                this.viceNameTv.setText(viceName);
                ChorusImageLoader.load(vice.portrait, this.vicePortraitView, R.drawable.default_head, 58, 58);
                FileUtils.setGenderIcon(this.viceGenderImv, vice.gender);
            } else {
                this.viceNameTv.setText("");
                ChorusImageLoader.load(null, this.vicePortraitView, R.drawable.default_head, 58, 58);
                this.viceGenderImv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the row layout is registered with this listener, so this is the only id handled.
        if (v.getId() == R.id.item_view) {
            // With no logged-in user (null), the tap does nothing.
            UserModel user = UserManager.getInstance().getCurrentUser();
            // Only the main singer may give up the song
            if (user != null && mikeEntity.main.id == user.id) {
                DialogHelper.showTopBottomDialog(itemView.getContext(), "", "", new TopBottomDialog.OnTopBottomClickListener() {
                    @Override
                    public final void onCancelClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public final void onRightClick(Dialog dialog) {
                        // The request sends the room id, the entry id and the main singer's id.
                        // The toast appears only when both the response and its result are
                        // non-null.
                        KtvNetManager.giveUpSong(liveModel.room_id,
                                mikeEntity.id, mikeEntity.main.id).subscribe(new rx.functions.Action1() {
                            @Override
                            public final void call(Object o) {
                                JsonHttpResponse response = (JsonHttpResponse) o;
                                if (response != null && response.getResult() != null) {
                                    ToastUtils.show("");
                                }
                            }

                        });
                        // The dialog closes right after the request is subscribed, without waiting
                        // for the reply.
                        dialog.dismiss();
                    }
                });
            }
        }
    }
}
