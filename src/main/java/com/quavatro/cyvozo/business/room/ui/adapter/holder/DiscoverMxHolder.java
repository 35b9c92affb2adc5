/*
 * Shows one suggested-user card in a list: avatar, nickname, a gender icon or age badge, a
 * signature, and either an invite button or a chat button. The source string passed to create
 * picks the layout and the page label sent with click tracking. bindData records the bound item in
 * boundInfo so the asynchronous invite callback can tell whether the holder still shows that item
 * before it switches the buttons. Every click handler first passes a fast-click guard, and chat
 * screens open only for a user other than the signed-in one.
 */
package com.quavatro.cyvozo.business.room.ui.adapter.holder;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.room.RoomTrackHelper;
import com.quavatro.cyvozo.business.room.model.MxNetManager;
import com.quavatro.cyvozo.business.room.model.entity.MxDataModel;
import com.quavatro.cyvozo.business.user.account.ui.widget.date.BirthdayHelper;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.Calendar;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;

public class DiscoverMxHolder extends BaseRecycleViewHolder {

    private SimpleDraweeView avatar;
    private TextView nameText;
    private ImageView genderIcon;
    private TextView ageText;
    private TextView signText;
    private TextView inviteText;
    private TextView chatText;
    private View rootView;
    private String source;
    private int iconSize = 0;
    private MxDataModel.MxInfo boundInfo;

    public static DiscoverMxHolder create(LayoutInflater inflater, ViewGroup parent, String source) {
        // Only a source equal to "mengxin_slide" picks layout_item_mx_room; null, empty or any
        // other value picks layout_item_mx.
        int layoutId = TextUtils.isEmpty(source) || !"mengxin_slide".equals(source) ? R.layout.layout_item_mx : R.layout.layout_item_mx_room;
        return new DiscoverMxHolder(inflater.inflate(layoutId, parent, false), source);
    }

    public DiscoverMxHolder(View convertView, String source) {
        super(convertView);
        this.source = source;
        avatar = (SimpleDraweeView) findView(R.id.iv_portrait);
        nameText = (TextView) findView(R.id.tv_name);
        genderIcon = (ImageView) findView(R.id.iv_sex);
        ageText = (TextView) findView(R.id.tv_age);
        signText = (TextView) findView(R.id.tv_sign);
        inviteText = (TextView) findView(com.wellara.chorus.R.id.tv_invite);
        chatText = (TextView) findView(R.id.tv_chat);
        rootView = findView(R.id.rl_root);
        // setCompoundDrawables draws nothing unless a drawable has bounds, so the gender drawables
        // are sized to this 16dp value in pixels.
        iconSize = DensityUtil.dp2px(getContext(), 16.0F);
    }

    /**
     * Null or non-MxInfo items return early and leave the previous binding, including boundInfo,
     * in place. Listeners are set again on each bind so a recycled holder's lambdas capture the
     * current item's user and info.
     */
    @Override
    public void bindData(Object item, int position) {
        if (item == null || !(item instanceof MxDataModel.MxInfo)) {
            return;
        }

        MxDataModel.MxInfo info = (MxDataModel.MxInfo) item;
        // Read by the invite callback, which may finish after this holder has been rebound to
        // another item.
        boundInfo = info;
        UserModel user = info.user;
        avatar.setImageURI(user.getPortrait());
        nameText.setText(user.nick);
        bindGenderAndAge(user);
        setSignature(user.description);
        rootView.setOnClickListener(v -> openProfile(user, v));
        // Exactly one of the two buttons is visible: chat when has_reply is true, invite
        // otherwise.
        chatText.setVisibility(info.has_reply ? View.VISIBLE : View.GONE);
        inviteText.setVisibility(info.has_reply ? View.GONE : View.VISIBLE);
        inviteText.setOnClickListener(v -> onChatClick(user, info, v));
        chatText.setOnClickListener(v -> onPrivateChatClick(info, v));
    }


    /**
     * Opens the profile with the mengxin source from FromRegistry, then records the card click
     * with the current live model and the user id as a string.
     */
    private void openProfile(UserModel user, View v) {
        if (ClickUtils.isFastClick(v)) {
            return;
        }
        DMGT.openUserProfileFrom(getContext(), user.id, FromRegistry.INSTANCE.getMengxin().getServer());
        RoomTrackHelper.trackMxCardClick(ClubManager.getInstance().getLiveModel(), user.id + "");
    }

    /**
     * The invite is sent whether or not the user is the signed-in one; only tracking is skipped
     * for oneself. The page label is "live" for the "mengxin_slide" source and "live_msg"
     * otherwise.
     */
    private void onChatClick(UserModel user, MxDataModel.MxInfo mxInfo, View v) {
        if (ClickUtils.isFastClick(v)) {
            return;
        }
        sendInvite(user, mxInfo);
        if (mxInfo != null && mxInfo.user != null && mxInfo.user.id != UserManager.getInstance().getUid()) {
            //打个点
            RoomTrackHelper.trackFindNewChatClick(TextUtils.isEmpty(source) || !"mengxin_slide".equals(source) ? "live_msg" : "live", "chat", mxInfo.user.id + "", ClubManager.getInstance().getRoomId(), ClubManager.getInstance().getShowId());
        }
    }

    /**
     * Same guard and tracking as onChatClick, with action "priv_chat"; it opens the chat without
     * sending an invite.
     */
    private void onPrivateChatClick(MxDataModel.MxInfo mxInfo, View v) {
        if (ClickUtils.isFastClick(v)) {
            return;
        }
        openMessageChat(mxInfo);
        if (mxInfo != null && mxInfo.user != null && mxInfo.user.id != UserManager.getInstance().getUid()) {
            //打个点
            RoomTrackHelper.trackFindNewChatClick(TextUtils.isEmpty(source) || !"mengxin_slide".equals(source) ? "live_msg" : "live", "priv_chat", mxInfo.user.id + "", ClubManager.getInstance().getRoomId(), ClubManager.getInstance().getShowId());
        }
    }

    private void openMessageChat(MxDataModel.MxInfo mxInfo) {
        if (mxInfo == null || mxInfo.user == null || mxInfo.user.id == UserManager.getInstance().getUid()) {
            return;
        }
        // getContext() must be an Activity here, or the cast throws ClassCastException.
        DMGT.openChatDialog((Activity) getContext(), mxInfo.user, 1, false, "mess_list", "newlist", "");
    }


    private void sendInvite(UserModel user, MxDataModel.MxInfo info) {
        // Results are observed on the main thread, so onInviteResult can change view visibility
        // directly. onError does nothing, so a failed invite leaves the invite button showing.
        MxNetManager.sendInvite(user.id).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                onInviteResult((Boolean) o);
            }

            public void onInviteResult(Boolean result) {
                // On a true result, has_reply is stored on the model so a later rebind of this
                // item keeps that state. If the holder still shows this item, the row switches
                // to the chat button. Then the chat dialog opens.
                if (inviteText != null && result) {
                    info.has_reply = true;
                    if (boundInfo == info) {
                        chatText.setVisibility(View.VISIBLE);
                        inviteText.setVisibility(View.GONE);
                    }
                    //发起邀约成功
                    openMessageChat(info);
                }
            }
        });
    }

    /**
     * Gender 1 gets male styling, 0 and 3 get female styling, and other values skip styling.
     * Visibility depends only on whether birth parses: an unparseable birth gives c == null, which
     * hides the age badge and shows the gender icon.
     */
    private void bindGenderAndAge(UserModel user) {
        if (user == null || ageText == null || genderIcon == null) {
            return;
        }
        Calendar c = BirthdayHelper.parseCalendar(user.birth);
        switch (user.gender) {
            case 1:
                //男性1
                genderIcon.setImageResource(R.drawable.global_icon_male);
                ageText.setBackgroundResource(R.drawable.shape_mx_male_bg);
                Drawable male = ContextCompat.getDrawable(ContextUtils.getAppContext(), R.drawable.icon_male_mx);
                if (male != null) {
                    male.setBounds(0, 0, iconSize, iconSize);
                    ageText.setCompoundDrawables(male, null, null, null);
                }
                break;
            case 0:
            case 3:
                //女性
                genderIcon.setImageResource(R.drawable.global_icon_female);
                ageText.setBackgroundResource(R.drawable.shape_mx_female_bg);
                Drawable female = ContextCompat.getDrawable(ContextUtils.getAppContext(), R.drawable.icon_female_mx);
                if (female != null) {
                    female.setBounds(0, 0, iconSize, iconSize);
                    ageText.setCompoundDrawables(female, null, null, null);
                }
                break;
            default:
                break;
        }
        ageText.setVisibility(c == null ? View.GONE : View.VISIBLE);
        genderIcon.setVisibility(c == null ? View.VISIBLE : View.GONE);
        // For example, a parsed birth date for someone 25 years old makes the badge read "25".
        if (c != null && ageText.getVisibility() == View.VISIBLE) {
            int age = BirthdayHelper.getAge(c);
            ageText.setText(age + "");
        }
    }

    private void setSignature(String sign) {
        // An empty or null description shows a fixed placeholder prompt instead of a blank line.
        if (TextUtils.isEmpty(sign)) {
            signText.setText("喜欢我就点点关注吧~");
        } else {
            signText.setText(sign);
        }
    }
}
