/*
 * Renders one live room in the home feed: its cover state, online count or seat count, tag-based
 * background, super-admin entry and up to five seat avatars. create inflates the row and the
 * constructor caches the child views. bindData rewrites every view for each LiveModel so recycled
 * rows carry no stale state, and it wires the row tap to enter the room with the current label's
 * id and name. The static toggle flags form a separate piece of shared state: resetToggles sets
 * both back to -1, and toggleFlagA and toggleFlagB flip them between 0 and 1.
 */
package com.quavatro.cyvozo.business.main.home.ui.adapter.holder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.home.format.CountFormatter;
import com.quavatro.cyvozo.business.main.home.model.HomeFeedLabelCache;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeFeedLabelModel;
import com.quavatro.cyvozo.business.superadmin.model.SuperAdminStore;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.MacUserModel;
import com.quavatro.cyvozo.fresco.widget.SafetySimpleDraweeView;
import com.quavatro.cyvozo.mechanism.image2.ImageLoader;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.font.TypefaceCache;
import com.quavatro.cyvozo.mechanism.user.UserManager;

/**
 * 直播间列表项
 * holder
 */
public class HomeFeedHolder extends BaseRecycleViewHolder {

    // A、B切换控制
    public static volatile int sToggleFlagA = -1, sToggleFlagB = -1;

    private View contentLayout;
    private View topLine;

    private ImageView pkStatusIcon;
    private SafetySimpleDraweeView liveImage;
    private TextView labelText;
    private TextView descText;
    private TextView onlineNumText;
    private TextView adminMgrText;
    private int avatarSizePx;
    private SimpleDraweeView seatIcon1;
    private SimpleDraweeView seatIcon2;
    private SimpleDraweeView seatIcon3;
    private SimpleDraweeView seatIcon4;
    private SimpleDraweeView seatIcon5;
    private TextView gameDescText;
    private TextView actionText;
    private View redPacketView;

    public static HomeFeedHolder create(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.home_feed_one_holder, parent, false);

        HomeFeedHolder holder = new HomeFeedHolder(v);
        return holder;
    }

    public HomeFeedHolder(View view) {
        super(view);

        contentLayout = findView(R.id.ll_item_content);
        topLine = findView(R.id.top_line);
        pkStatusIcon = (ImageView) findView(R.id.iv_pk_status);
        liveImage = (SafetySimpleDraweeView) findView(R.id.iv_live);
        descText = (TextView) findView(com.wellara.chorus.R.id.tv_desc);
        onlineNumText = (TextView) findView(com.wellara.chorus.R.id.tv_online_num);
        adminMgrText = (TextView) findView(R.id.super_admin_mgr_feed);
        // A 35dp avatar size converted to pixels for this device.
        avatarSizePx = DensityUtil.dip2px(getContext(), 35);
        labelText = (TextView) findView(com.wellara.chorus.R.id.tv_label);
        // Hidden by default; bindData decides per item whether the label is shown.
        labelText.setVisibility(View.GONE);

        seatIcon1 = (SimpleDraweeView) findView(R.id.iv_icon_seat_1);
        seatIcon2 = (SimpleDraweeView) findView(R.id.iv_icon_seat_2);
        seatIcon3 = (SimpleDraweeView) findView(R.id.iv_icon_seat_3);
        seatIcon4 = (SimpleDraweeView) findView(R.id.iv_icon_seat_4);
        seatIcon5 = (SimpleDraweeView) findView(R.id.iv_icon_seat_5);
        gameDescText = (TextView) findView(R.id.tv_game_desc);
        actionText = (TextView) findView(com.wellara.chorus.R.id.tv_action);
        redPacketView = findView(com.wellara.chorus.R.id.iv_red_packet);
    }

    @Override
    public void bindData(Object item, int position) {
        if (!(item instanceof LiveModel)) {
            return;
        }

        LiveModel data = (LiveModel) item;

        // A live without a share_user leaves the row invisible and is otherwise skipped, because
        // gender, the admin check and openLive all read it.
        if (data.share_user == null) {
            itemView.setVisibility(View.INVISIBLE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);

        // The label text shows only when the currently selected feed label has tagid 0; under any
        // other label it is cleared and hidden, along with its background.
        HomeFeedLabelModel currentLabel = HomeFeedLabelCache.getInstance().getCurrentLabel();
        if (currentLabel != null && currentLabel.tagid == 0) {
            labelText.setVisibility(!TextUtils.isEmpty(data.tag_name) ? View.VISIBLE : View.GONE);
            labelText.setText(TextUtils.isEmpty(data.tag_name) ? "" : data.tag_name);
        } else {
            labelText.setText("");
            labelText.setVisibility(View.GONE);
            labelText.setBackground(null);// 清除掉背景图,尼玛
        }

        // The tag name picks a matching pair of row and label backgrounds. An empty tag, the
        // voice-chat tag and any unknown tag fall back to the gender-based pair, where gender 1
        // selects the _3 variants.
        if (TextUtils.isEmpty(data.tag_name) || "语音交友".equals(data.tag_name)) {
            // 无标签或语音交友使用默认的
            contentLayout.setBackgroundResource(
                    data.share_user.gender == 1 ? R.drawable.home_feed_item_bg_3 : R.drawable.home_feed_item_bg);

            labelText.setBackgroundResource(
                    data.share_user.gender == 1 ? R.drawable.shape_home_label_bg_3 : R.drawable.shape_home_label_bg);
        } else if ("王者荣耀".equals(data.tag_name)) {
            contentLayout.setBackgroundResource(R.drawable.home_feed_item_bg_1);
            labelText.setBackgroundResource(R.drawable.shape_home_label_bg_1);
        } else if ("和平精英".equals(data.tag_name)) {
            contentLayout.setBackgroundResource(R.drawable.home_feed_item_bg_2);
            labelText.setBackgroundResource(R.drawable.shape_home_label_bg_2);
        } else if ("英雄联盟".equals(data.tag_name) || "LOL手游".equalsIgnoreCase(data.tag_name)) {
            contentLayout.setBackgroundResource(R.drawable.home_feed_item_bg_4);
            labelText.setBackgroundResource(R.drawable.shape_home_label_bg_4);
        } else {
            // 其他风格使用默认的
            contentLayout.setBackgroundResource(
                    data.share_user.gender == 1 ? R.drawable.home_feed_item_bg_3 : R.drawable.home_feed_item_bg);

            labelText.setBackgroundResource(
                    data.share_user.gender == 1 ? R.drawable.shape_home_label_bg_3 : R.drawable.shape_home_label_bg);
        }

        descText.getPaint().setFakeBoldText(true); // 设置加粗
        descText.setText(data.share_desc);

        // With zero online users, a static image and a muted count color are used, plus 4dp of top
        // padding. Otherwise the online image is loaded through ImageLoader and the padding is
        // reset to 0, so a recycled row does not keep the offset.
        if (data.online_users == 0) {
            liveImage.setImageResource(R.drawable.home_pw_item_no_online);
            onlineNumText.setTextColor(getContext().getResources().getColor(R.color.home_past_icon_border_no));

            liveImage.setPadding(0, DensityUtil.dip2px(getContext(), 4), 0, 0);
        } else {
            ImageLoader.loadResource(liveImage, R.drawable.home_pw_item_pink_online, true);

            onlineNumText.setTextColor(getContext().getResources().getColor(R.color.inke_color_1));

            liveImage.setPadding(0, 0, 0, 0);
        }

        onlineNumText.setTypeface(
                TypefaceCache.getInstance().loadTypeface(getContext().getAssets(), "home_komet_pro_heavy_italic.otf"));

        // In roomMode 1 the count shows occupied seats out of 8 (three mac_uids give "3/8", and
        // null or empty gives "0/8"). Other modes show online_users formatted by CountFormatter.
        onlineNumText.setText(data.roomMode == 1 ? (CollectionUtils.isEmpty(data.mac_uids) ? "0"
                : data.mac_uids.size()) + "/8" : CountFormatter.formatCount(data.online_users));
        actionText.setText(data.roomMode == 1 ? "上车" : "进房");

        liveImage.setVisibility(data.roomMode == 1 ? View.GONE : View.VISIBLE);

        // In roomMode 1 this overrides the muted color set above for zero online users, since the
        // seat count is shown instead.
        if (data.roomMode == 1) {
            onlineNumText.setTextColor(getContext().getResources().getColor(R.color.inke_color_1));
        }

        if (data.pk_status == 1) {
            pkStatusIcon.setVisibility(View.VISIBLE);
        } else {
            pkStatusIcon.setVisibility(View.GONE);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // tag_id is taken from the label read at bind time, not at click time; with no
                // current label it is an empty string.
                bundle.putString("tag_id", (currentLabel == null ? "" : currentLabel.tagid + ""));
                bundle.putString("tag_name", TextUtils.isEmpty(data.tag_name) ? "" : data.tag_name);
                DMGT.enterRoomByLiveId(getContext(), data.id, FromRegistry.INSTANCE.getFeedFlow(), 0, bundle);
            }
        });

        // The admin entry is visible only when the user is a super admin and the room's host is
        // someone else.
        adminMgrText.setVisibility(
                SuperAdminStore.isSuper() && data.share_user.id != UserManager.getInstance().getUid() ? View.VISIBLE : View.GONE);

        adminMgrText.setOnClickListener((view) -> {
            openLive(data, view);
        });

        // The game description shows only in roomMode 1 and only when gameInfoStr is not empty; in
        // every other case it is hidden and emptied.
        gameDescText.setVisibility(
                data.roomMode == 1 ? (TextUtils.isEmpty(data.gameInfoStr) ? View.GONE : View.VISIBLE)
                        : View.GONE);
        gameDescText.setText(
                data.roomMode == 1 ? (TextUtils.isEmpty(data.gameInfoStr) ? "" : data.gameInfoStr)
                        : "");

        redPacketView.setVisibility(data.has_red ? View.VISIBLE : View.GONE);

        // Fills the five seat slots in order. Slot i shows the icon of mac_uids[i] when that entry
        // exists and has a non-empty icon; every other slot gets the empty-seat drawable and an
        // empty tag. With seven mac_uids, only the first five are shown.
        int macCnt = CollectionUtils.isEmpty(data.mac_uids) ? 0 : data.mac_uids.size();
        for (int i = 0; i < 5; i++) {
            SimpleDraweeView iconView = getSeatIcon(i);

            if (iconView == null) {
                continue;
            }

            if (i < macCnt) {
                MacUserModel model = data.mac_uids.get(i);

                if (model != null && !TextUtils.isEmpty(model.icon)) {
                    iconView.setImageURI(model.icon);
                    continue;
                }
            }

            iconView.setImageResource(R.drawable.home_feed_item_mac_seat_empty);
            iconView.setTag("");
        }
    }

    /**
     * Static, so it uses the clicked view's context; it relies on share_user being non-null, which
     * bindData checks before wiring this listener.
     */
    private static void openLive(LiveModel liveModel, View v) {
        DMGT.openSuperAdminLiveManage(v.getContext(), liveModel.id, liveModel.show_id, liveModel.share_desc, liveModel.share_user.id);
    }

    /**
     * 重置AB标记
     */
    public static void resetToggles() {
        // -1 means neither flag has been set; after a reset, the next toggle yields 0 for A and 1
        // for B.
        sToggleFlagA = -1;
        sToggleFlagB = -1;
    }

    /**
     * 切换flag b
     *
     * @return 返回切换后的值
     */
    public static int toggleFlagB() {
        // Any value other than 1 (including the -1 reset state) becomes 1, and 1 becomes 0, so the
        // sequence after a reset is 1, 0, 1.
        if (HomeFeedHolder.sToggleFlagB != 1) {
            HomeFeedHolder.sToggleFlagB = 1;
        } else {
            HomeFeedHolder.sToggleFlagB = 0;
        }
        return HomeFeedHolder.sToggleFlagB;
    }

    /**
     * 切换flag a
     *
     * @return 返回切换后的值
     */
    public static int toggleFlagA() {
        // Any value other than 0 (including -1) becomes 0, and 0 becomes 1, so the sequence after
        // a reset is 0, 1, 0. These checks are not atomic despite the volatile fields.
        if (HomeFeedHolder.sToggleFlagA != 0) {
            HomeFeedHolder.sToggleFlagA = 0;
        } else {
            HomeFeedHolder.sToggleFlagA = 1;
        }
        return HomeFeedHolder.sToggleFlagA;
    }

    /**
     * Maps slot indexes 0 to 4 to the five seat views; any other index returns null, which the
     * bind loop skips.
     */
    private SimpleDraweeView getSeatIcon(int index) {
        if (index == 0) {
            return seatIcon1;
        } else if (index == 1) {
            return seatIcon2;
        } else if (index == 2) {
            return seatIcon3;
        } else if (index == 3) {
            return seatIcon4;
        } else if (index == 4) {
            return seatIcon5;
        }

        return null;
    }
}
