/*
 * Shows the single-singer link card: one user head with a mute icon and a breathing light, an
 * operate layout holding a give-up button that callers show or hide, and an empty placeholder.
 * setUserInfo stores the user and hides the placeholder, while showEmpty clears the user and shows
 * it. The give-up button asks for confirmation in a dialog before posting GiveUpSongEvent.
 */
package com.wellara.chorus.ktv.ui.room.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.wellara.chorus.R;
import com.wellara.chorus.dialog.DialogHelper;
import com.wellara.chorus.dialog.InkeAlertDialog;
import com.wellara.chorus.ktv.event.room.GiveUpSongEvent;
import com.wellara.chorus.ktv.view.link.KtvLinkView;
import com.wellara.chorus.user.UserModel;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAParser;

import de.greenrobot.event.EventBus;

public class KtvOneLinkView extends CustomBaseViewRelative implements View.OnClickListener, KtvLinkView {

    private KtvUserHeadView userHead;
    public View emptyView;
    /**
     * Current user; set by setUserInfo and set to null by showEmpty.
     */
    UserModel user;
    private View ownerOperateLayout;
    private View giveUpButton;

    public KtvOneLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_ktv_one_link;
    }

    @Override
    protected final void initViews() {
        ownerOperateLayout = findViewById(R.id.owner_operate_layout);
        giveUpButton = findViewById(R.id.give_up);
        emptyView = findViewById(R.id.empty_view);
        userHead = findViewById(R.id.user_head);
        giveUpButton.setOnClickListener(this);
        emptyView.setVisibility(View.GONE);
        userHead.setOnClickListener(new UserHeadClickListener(this));
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        if (v.getId() == R.id.give_up) {
            // The left button posts GiveUpSongEvent and closes the dialog; the right button only
            // closes it.
            DialogHelper.showAlertDialog(getContext(), "确定要切歌", "切歌后需要重新排麦哦", "切，我不唱了",
                "不切，我还唱", getContext().getResources().getColor(R.color.color_8E8E8E),
                getContext().getResources().getColor(R.color.color_333333), new InkeAlertDialog
                    .ConfirmCallback() {
                    @Override
                    public void onLeftClick(InkeAlertDialog dialog) {
                        EventBus.getDefault().post(new GiveUpSongEvent());
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(InkeAlertDialog dialog) {
                        dialog.dismiss();
                    }
                });
        }
    }

    public final void showOwnerOperate() {
        ownerOperateLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void setUserInfo(UserModel info) {
        userHead.setImage(info);
        user = info;
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void setMute(boolean mute) {
        if (mute) {
            userHead.showMuteIcon();
        } else {
            userHead.hideMuteIcon();
        }
        // Makes the breathing light visible on every call and starts it only when its animation is
        // loaded and not already playing.
        KtvUserHeadView headView = userHead;
        headView.breathLightView.setVisibility(View.VISIBLE);
        if (headView.svgaVideoItem != null && !headView.breathLightView.isAnimating) {
            headView.breathLightView.setBackgroundResource(R.color.transparent);
            headView.breathLightView.setImageDrawable(new SVGADrawable(headView.svgaVideoItem));
            headView.breathLightView.startAnimation();
        }
        // the breath light animation is loaded from assets on first use
        if (headView.svgaVideoItem == null) {
            // The start check comes before this load, so a call that triggers loading does not
            // start the light itself. The parse result goes to BreathLightParseCompletion, and a
            // parse exception is printed and ignored.
            SVGAParser parser = new SVGAParser(headView.getContext());
            try {
                parser.parse("breath_light.svga", new KtvUserHeadView.BreathLightParseCompletion(headView));
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        userHead.setMuteState(mute);
    }

    @Override
    public final void hideOwnerOperate() {
        ownerOperateLayout.setVisibility(View.GONE);
    }

    @Override
    public final void showEmpty() {
        // Also hides the operate layout, so a later user needs showOwnerOperate again to get the
        // give-up button.
        userHead.hide();
        user = null;
        hideOwnerOperate();
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
