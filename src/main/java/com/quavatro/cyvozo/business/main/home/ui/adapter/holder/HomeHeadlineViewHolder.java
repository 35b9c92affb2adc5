/*
 * Binds one headline message row: the sender's avatar with its head frames, name, message text and
 * a count badge. Colors and backgrounds depend on whether the headline level is 2 and on which
 * count bucket headLineNum falls into. A super-admin button appears only for super admins looking
 * at someone else's headline. The public animation methods let outside code drive the avatar's
 * dynamic frame through senderHead.
 */
package com.quavatro.cyvozo.business.main.home.ui.adapter.holder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeBroadcastContentModel;
import com.quavatro.cyvozo.business.superadmin.model.SuperAdminStore;
import com.quavatro.cyvozo.business.user.portrait.widget.UserHeadView;
import com.quavatro.cyvozo.mechanism.font.TypefaceCache;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;

public class HomeHeadlineViewHolder extends BaseRecycleViewHolder {
    private UserHeadView senderHead = null;
    private ImageView levelBackground = null;
    private ImageView senderIconBackground = null;
    private TextView senderName = null;
    private TextView superAdminButton = null;
    private TextView contentText = null;
    private TextView headlineCount= null;

    public static HomeHeadlineViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.home_headline_item, parent, false);

        HomeHeadlineViewHolder holder = new HomeHeadlineViewHolder(v);
        return holder;
    }

    public HomeHeadlineViewHolder(View view) {
        super(view);

        senderHead = (UserHeadView) findView(R.id.sender_icon);
        levelBackground = (ImageView) findView(R.id.level_background);
        senderIconBackground = (ImageView) findView(R.id.sender_icon_background);
        senderName = (TextView) findView(com.wellara.chorus.R.id.sender_name);
        contentText = (TextView) findView(R.id.sender_content);
        headlineCount = (TextView) findView(R.id.headline_count);
        // The count font is set once here because every bind uses the same typeface.
        headlineCount.setTypeface(TypefaceCache.getInstance().loadTypeface(getContext().getAssets(), "home_komet_pro_heavy_italic.otf"));
        superAdminButton = (TextView) findView(R.id.super_admin);
    }

    @Override
    public void bindData(Object item, int position) {
        if (!(item instanceof HomeBroadcastContentModel.HomeBroadcastItemData)) {
            return;
        }

        final HomeBroadcastContentModel.HomeBroadcastItemData data = (HomeBroadcastContentModel.HomeBroadcastItemData) item;
        // headLineLevel 2 selects the VIP background and the pink 0xFFFC7EEA color; any other
        // level uses the normal purple 0xFF8E62FF.
        final boolean isVip = data.headLineLevel == 2;
        if (isVip) {
            senderIconBackground.setImageResource(R.drawable.home_headline_item_vip_icon_background);
            headlineCount.setTextColor(0xFFFC7EEA);
        } else {
            senderIconBackground.setImageResource(R.drawable.home_headline_item_normal_icon_background);
            headlineCount.setTextColor(0xFF8E62FF);
        }

        // headLineNum 1 uses level_1, 2 to 5 use level_2, and everything else (0, negative values,
        // or 6 and above, e.g. 7) uses level_3, each in the VIP or normal variant.
        if (data.headLineNum == 1) {
            if (!isVip) {
                levelBackground.setImageResource(R.drawable.home_headline_item_normal_level_1);
            } else {
                levelBackground.setImageResource(R.drawable.home_headline_item_vip_level_1);
            }
        } else if (2 <= data.headLineNum && data.headLineNum <= 5) {
            if (!isVip) {
                levelBackground.setImageResource(R.drawable.home_headline_item_normal_level_2);
            } else {
                levelBackground.setImageResource(R.drawable.home_headline_item_vip_level_2);
            }
        } else {
            if (!isVip) {
                levelBackground.setImageResource(R.drawable.home_headline_item_normal_level_3);
            } else {
                levelBackground.setImageResource(R.drawable.home_headline_item_vip_level_3);
            }
        }

        // Requires both super-admin status and a sender other than the current user; one's own
        // headline never shows the button.
        final boolean superAdmin = SuperAdminStore.isSuper()
                && data.sender_id != UserManager.getInstance().getUid();

        // Colors are only restyled when the button will be visible; a hidden button keeps whatever
        // style it had before.
        if (superAdmin) {
            if (isVip) {
                superAdminButton.setTextColor(0xFFFC7EEA);
                superAdminButton.setBackgroundResource(R.drawable.headline_super_admin_button_vip);
            } else {
                superAdminButton.setTextColor(0xFF8E62FF);
                superAdminButton.setBackgroundResource(R.drawable.headline_super_admin_button_normal);
            }
        }

        superAdminButton.setVisibility(superAdmin ? View.VISIBLE : View.GONE);
        superAdminButton.setOnClickListener((v) -> onSuperAdminClick(data, v));

        senderName.setText(data.sender_name);
        // The full-width colon is prepended so the message reads as following the sender's name.
        contentText.setText("：" + data.headLineContent);
        headlineCount.setText("x" + data.headLineNum);

        // An empty sender_head is replaced with a URI for a local placeholder drawable, so
        // setHeadUrls always gets a loadable head URL alongside the three frame values.
        final String headUrl = TextUtils.isEmpty(data.sender_head) ? UriUtil.getUriForResourceId(R.drawable.user_avatar_circle_place_holder).toString() : data.sender_head;
        senderHead.setHeadUrls(headUrl, data.userHeadFrame, data.userHeadFrameDY,data.userHeadFrameDyDiy);

        itemView.setOnClickListener((v) -> onHeadClick(data, v));
    }

    /**
     * 私信
     */
    private void onSuperAdminClick(HomeBroadcastContentModel.HomeBroadcastItemData data, View v) {
        // Passes time_key converted to a string together with the headline text to the IM chat
        // screen.
        DMGT.openIMChatContacts(getContext(), String.valueOf(data.time_key), data.headLineContent);
    }

    private void onHeadClick(HomeBroadcastContentModel.HomeBroadcastItemData data, View v) {
        DMGT.openUserProfileDefault(getContext(), data.sender_id);
    }

    /**
     * Each of the three animation methods checks senderHead for null and then forwards to one
     * UserHeadView dynamic-frame animation call.
     */
    public void startHeadAnimation(){
        if(null != senderHead){
            senderHead.stopDyAnimation();
        }
    }

    public void stopHeadAnimation(){
        if(null != senderHead){
            senderHead.startDyAnimation();
        }
    }

    public void releaseHeadAnimation(){
        if(null != senderHead){
            senderHead.pauseDyAnimation();
        }
    }
}
