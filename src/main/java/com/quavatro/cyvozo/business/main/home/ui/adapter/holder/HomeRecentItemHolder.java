/*
 * Binds a LiveModel to a compact recent-room card. The card shows the creator's head with three
 * frame URLs, the room name in fake bold, and an online count whose color and icon change at zero
 * users. Pk, game-mode and red-packet badges are switched from model flags. create inflates
 * home_recent_one_holder, and the constructor only hands the view to the base holder, because
 * every view field is looked up in its initializer. Tapping a bound card enters the room by id
 * with the source from FromRegistry getMy(), and three public methods pass animation calls through
 * to the head view.
 */
package com.quavatro.cyvozo.business.main.home.ui.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellara.chorus.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.main.home.format.CountFormatter;
import com.quavatro.cyvozo.business.user.portrait.widget.UserHeadView;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.fresco.widget.SafetySimpleDraweeView;
import com.quavatro.cyvozo.mechanism.image2.ImageLoader;
import com.quavatro.cyvozo.mechanism.font.TypefaceCache;
import com.quavatro.cyvozo.mechanism.route.DMGT;

public class HomeRecentItemHolder extends BaseRecycleViewHolder {
    /**
     * Field initializers run right after super(itemView) returns and before the constructor body,
     * so these findView lookups happen once per holder.
     */
    private UserHeadView headView = (UserHeadView) findView(R.id.iv_icon);
    private TextView descView = (TextView) findView(R.id.tv_desc);
    private TextView onlineNumView = (TextView) findView(R.id.tv_online_num);
    private SafetySimpleDraweeView liveImage = (SafetySimpleDraweeView) findView(com.quavatro.cyvozo.R.id
                                                                                  .iv_live);

    private ImageView pkStatusView = (ImageView) findView(com.quavatro.cyvozo.R.id.iv_pk_status);
    private ImageView gameModeView = (ImageView) findView(R.id.iv_game_mode);
    private View redPacketView = findView(R.id.iv_red_packet);

    public static HomeRecentItemHolder create(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(com.quavatro.cyvozo.R.layout.home_recent_one_holder, parent, false);
        return new HomeRecentItemHolder(view);
    }

    public HomeRecentItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindData(Object object, int position) {
        // Anything other than a LiveModel returns before any view is touched. A model without
        // creator hides the card.
        if (object instanceof LiveModel == false) {
            return;
        }

        final LiveModel liveModel = (LiveModel) object;
        if (liveModel.creator == null) {
            itemView.setVisibility(View.GONE);
            return;
        }
        // Set back to VISIBLE because a recycled holder may have been hidden by an earlier model
        // that had no creator.
        itemView.setVisibility(View.VISIBLE);

        // Each badge is set both ways on every full bind, so nothing carries over from the model
        // this holder showed before; only pk_status 1 and roomMode 1 show their icons.
        if (liveModel.pk_status == 1) {
            pkStatusView.setVisibility(View.VISIBLE);
        } else {
            pkStatusView.setVisibility(View.GONE);
        }

        if (liveModel.roomMode == 1) {
            gameModeView.setVisibility(View.VISIBLE);
        } else {
            gameModeView.setVisibility(View.GONE);
        }

        headView.setHeadUrls(liveModel.creator.getPortrait(), liveModel.creator.head_frame_url, liveModel.creator.head_frame_dy_url, liveModel.creator.head_frame_dy_diy_url);

        descView.getPaint().setFakeBoldText(true);
        descView.setText(liveModel.name);

        // Zero users gets the gray color, the static no-online drawable and 4dp top padding. Any
        // other count loads the pink online resource and puts the padding back to 0, which a
        // holder recycled from a zero-user card needs.
        if (liveModel.online_users == 0) {
            onlineNumView.setTextColor(getContext().getResources().getColor(com.quavatro.cyvozo.R.color.home_past_icon_border_no));
            liveImage.setImageResource(com.quavatro.cyvozo.R.drawable.home_pw_item_no_online);
            liveImage.setPadding(0, DensityUtil.dip2px(getContext(), 4), 0, 0);
        } else {
            onlineNumView.setTextColor(getContext().getResources().getColor(com.quavatro.cyvozo.R.color.inke_color_1));
            ImageLoader.loadResource(liveImage, com.quavatro.cyvozo.R.drawable.home_pw_item_pink_online, true);
            liveImage.setPadding(0, 0, 0, 0);
        }
        onlineNumView.setTypeface(TypefaceCache.getInstance().loadTypeface(getContext().getAssets(), "home_komet_pro_heavy_italic.otf"));
        onlineNumView.setText(CountFormatter.formatCount(liveModel.online_users));
        // A new listener replaces the old one on each bind and captures this bind's liveModel, so
        // the tap opens the room that is shown now.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DMGT.enterRoomById(getContext(), liveModel.id, FromRegistry.INSTANCE.getMy());
            }
        });

        // Here the red packet does not depend on pk_status, so the red-packet and pk badges can
        // show together.
        if (liveModel.has_red) {
            redPacketView.setVisibility(View.VISIBLE);
        } else {
            redPacketView.setVisibility(View.GONE);
        }

    }

    /**
     * Each of these three methods only forwards one dynamic-animation call to headView, guarded by
     * a null check on the field.
     */
    public void resumeHead() {
        if (headView != null) {
            headView.stopDyAnimation();
        }

    }

    public void pauseHead() {
        if (headView != null) {
            headView.startDyAnimation();
        }
    }

    public void releaseHead() {
        if (headView != null) {
            headView.pauseDyAnimation();
        }
    }
}
