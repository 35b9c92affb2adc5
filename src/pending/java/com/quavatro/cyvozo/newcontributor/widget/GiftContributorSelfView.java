/*
 * Shows the current user's own row on a gift contribution board and lets them choose whether the
 * overall board is hidden from others. bindData fills the portrait, name, gender, contribution and
 * rank from the list model's my_board_info, and on the first bind it sets the switch from
 * open_all. Tapping the switch icon first flips hostSwitchState, the icon, the title and the
 * registered ContributorClickListener. It then sends an "add" or "delete" request through
 * ContributeListCtrl.setHostHide and flips all of them back if that request fails. Tapping the row
 * passes the last bound board to the listener, while the surfer rank entry posts two EventBus
 * events, sends a track and closes the hosting Activity.
 */
package com.quavatro.cyvozo.newcontributor.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastHelper;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.audio.club.view.MakeFriendLoveValueListDialog;
import com.quavatro.cyvozo.business.room.ui.event.RoomSurferRankEvent;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.mechanism.event.SurferRankClickEvent;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGiftContributionHide;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGiftContributionRush;
import com.quavatro.cyvozo.network.http.RequestListener;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.newcontributor.action.ContributorAction;
import com.quavatro.cyvozo.user.account.contribution.list.ContributeListCtrl;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorBoardModel;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorListModel;

import de.greenrobot.event.EventBus;

public class GiftContributorSelfView extends CyvoZoBaseView {

    private TextView rankText;
    private TextView coinText;
    private SimpleDraweeView portrait;
    private TextView username;
    private TextView rankTipText;
    private TextView singleTipText;
    private LinearLayout flowLayout;
    private ImageView heartIcon;
    private ImageView genderIcon;
    private ImageView hostSwitchIcon;

    /**
     * Replaced by every bindData call that gets a non-null result, even when my_board_info is
     * null, because the assignment comes before the null check; the row click passes this value to
     * onBoardClick as it is, possibly null.
     */
    private GiftContributorBoardModel myBoard;

    private String from;
    private ContributorClickListener clickListener;

    public void setClickListener(ContributorClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface HostSwitchChangeListener {
        void onSwitchChanged(int state);
    }

    /**
     * Callbacks to whoever owns this view; for one switch tap onHostSwitch can fire twice, once
     * with the new state and again with the old state when the request fails.
     */
    public interface ContributorClickListener {
        /**
         * 点击自己的榜单信息
         *
         * @param myBoardModel
         */
        void onBoardClick(GiftContributorBoardModel myBoardModel);

        /**
         * 总榜隐藏/公开点击
         * @param state 1 总榜仅自己可见，0 总榜对所有人可见
         */
        void onHostSwitch(int state);
    }

    public interface ContributorMarker {
    }

    public GiftContributorSelfView(Context context) {
        super(context);
        initViews(context);
    }

    private TextView hostHideTitle;
    /**
     * Decides which request the next switch tap sends; apart from this starting value it is
     * written only by setHostSwitchState.
     */
    private int hostSwitchState = 0;    // 0：总榜对所有人可见，1：总榜仅自己可见

    /**
     * Inflates the layout and caches the child views; setHostSwitchState and setSurferRankVisible
     * use hostSwitchIcon, hostHideTitle and surferRankView, so they depend on this having run in
     * the constructor.
     */
    private void initViews(Context context) {
        setContentView(R.layout.gift_contributor_new_self);
        hostHideTitle = (TextView) this.findViewById(R.id.host_hide_title);
        rankText = (TextView) findViewById(R.id.cell_gift_contributor_new_rank_tv);
        coinText = (TextView) findViewById(R.id.txt_coin_count);
        heartIcon = (ImageView) findViewById(R.id.iv_gender_heart);
        genderIcon = (ImageView) findViewById(R.id.gift_contributor_gender_iv);
        portrait = (SimpleDraweeView) findViewById(R.id.user_portrait);
        username = (TextView) findViewById(R.id.tv_username);
        rankTipText = (TextView) findViewById(R.id.cell_gift_contributor_new_tip_tv);
        singleTipText = (TextView) findViewById(R.id.gift_contributor_single_tv);

        // A tap anywhere on the row hands the listener the board from the latest bindData, which
        // is null before any bind.
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) clickListener.onBoardClick(myBoard);
            }
        });

        hostSwitchIcon = (ImageView) this.findViewById(R.id.host_rank_operation_image);
        hostSwitchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When isValidClick returns false the handler stops at once, so nothing flips, no
                // request goes out and no track is sent.
                if (!ClickUtils.isValidClick(view)) return ;
                // The icon, the text and the listener flip before the request is sent, and onFail
                // shows a toast and flips them back to the previous value.
                if (hostSwitchState == 0) {
                    setHostSwitchState(1);
                    if (clickListener != null) {
                        clickListener.onHostSwitch(1);
                    }
                    // State 1 pairs with the "add" verb; on success a toast confirms it and
                    // ContributorAction.notifyHostHideChanged is told the new value 1.
                    ContributeListCtrl.setHostHide(new RequestListener() {
                        @Override
                        public void onSuccess(HttpResponse response) {
                            ToastHelper.show("总榜已隐藏");
                            ContributorAction.notifyHostHideChanged(1);
                        }

                        @Override
                        public void onFail(int code, String error) {
                            ToastHelper.show("操作失败");
                            setHostSwitchState(0);
                            if (clickListener != null) {
                                clickListener.onHostSwitch(0);
                            }
                        }
                    }, "add").execute();
                } else {
                    setHostSwitchState(0);
                    if (clickListener != null) {
                        clickListener.onHostSwitch(0);
                    }
                    // State 0 pairs with the "delete" verb; its success path shows no toast and
                    // only passes 0 to ContributorAction.notifyHostHideChanged.
                    ContributeListCtrl.setHostHide(new RequestListener() {
                        @Override
                        public void onSuccess(HttpResponse response) {
                            ContributorAction.notifyHostHideChanged(0);
                        }

                        @Override
                        public void onFail(int code, String error) {
                            ToastHelper.show("操作失败");
                            setHostSwitchState(1);
                            if (clickListener != null) {
                                clickListener.onHostSwitch(1);
                            }
                        }
                    }, "delete").execute();
                }
                // Runs on every tap that passes isValidClick, whatever the outcome of the request.
                sendHideTrack();
            }
        });

        surferRankView = this.findViewById(R.id.surfer_rank);
        surferRankView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both event types are posted so that subscribers to either one react; then the
                // screen is closed, which requires getContext() to be an Activity for the cast to
                // succeed.
                EventBus.getDefault().post(new SurferRankClickEvent());
                EventBus.getDefault().post(new RoomSurferRankEvent());
                sendRushTrack();
                ((Activity) getContext()).finish();
            }
        });
        flowLayout = (LinearLayout) findViewById(R.id.flowlayout);
    }

    private void sendHideTrack() {
        TrackGiftContributionHide track = new TrackGiftContributionHide();
        Trackers.sendTrackData(track);
    }

    private void sendRushTrack() {
        TrackGiftContributionRush track = new TrackGiftContributionRush();
        Trackers.sendTrackData(track);
    }

    public void setFrom(String from) {
        this.from = from;
    }

    private int type;

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Only 1 selects the on icon and the self-only title, and every other value gets the
     * visible-to-all look; the raw value is still stored, so for example 2 shows the off icon
     * while the next tap takes the else branch and sends "delete".
     */
    public void setHostSwitchState(int state) {
        // state 0 总榜对所有人可见，1 总榜仅自己可见
        this.hostSwitchState = state;
        if (state == 1) {
            hostSwitchIcon.setImageResource(R.drawable.gift_new_contributor_switch_on);
            hostHideTitle.setText("总榜对自己可见");
        } else {
            hostSwitchIcon.setImageResource(R.drawable.gift_new_contributor_switch_off);
            hostHideTitle.setText("总榜对所有人可见");
        }
    }

    /**
     * Returns early when the result, its board or the board's user is null; in that case the views
     * keep whatever they showed before.
     */
    public void bindData(boolean isHost, GiftContributorListModel requestResult, int listSize, boolean isFirst) {
        if (requestResult == null) {
            return;
        }
        myBoard = requestResult.my_board_info;
        if (myBoard == null) {
            return;
        }
        UserModel user = myBoard.getUser();
        if (user == null) {
            return;
        }

        loadPortrait(user.getPortrait(), 50, 50);
        setNameText(user.nick, user.id);
        UserViewUtils.setGender(genderIcon, user.gender);
        coinText.setText(MakeFriendLoveValueListDialog.formatPoint(myBoard.getContribution()));
        // Gender 1 selects the blue heart, and every other value, including unknown ones, selects
        // the red heart.
        if (user.gender == 1) {
            heartIcon.setBackgroundResource(R.drawable.make_friend_link_heart_blue);
        } else {
            heartIcon.setBackgroundResource(R.drawable.make_friend_link_heart_red);
        }

        //认证标签
        UserViewUtils.showVerifyTags(user.getSelectedVerifyList(), flowLayout, user.level, user.gender, 15);

        // Rank -1 marks a user who is not on the board, so the rank number gives way to the tip
        // texts and the coin text is set to "1". Any other rank is zero-based: 0 shows "1" and 998
        // shows "999", while 999 or more shows the "more" string resource.
        if (myBoard.getRank() != -1) {
            rankTipText.setVisibility(View.GONE);
            rankText.setVisibility(View.VISIBLE);
            singleTipText.setVisibility(View.GONE);
            coinText.setVisibility(View.VISIBLE);
            if (myBoard.getRank() >= 999) {
                rankText.setText(getResources().getString(R.string.new_room_contributor_self_more));
            } else {
                rankText.setText("" + (myBoard.getRank() + 1));
            }
        } else {
            rankTipText.setVisibility(View.VISIBLE);
            rankText.setVisibility(View.GONE);
            singleTipText.setVisibility(View.VISIBLE);
            coinText.setText("1");
        }

        // Only the first bind sets the switch from open_all; later binds leave the current switch
        // state unchanged, including one the user has just toggled.
        if (isFirst) {
            setHostSwitchState(requestResult.open_all);
        }
    }

    private View surferRankView;

    public void setSurferRankVisible(boolean visible) {
        if (visible) {
            surferRankView.setVisibility(View.VISIBLE);
        } else {
            surferRankView.setVisibility(View.GONE);
        }
    }

    private void setNameText(String username, int uid) {
        this.username.setText(UserViewUtils.getNickText(username, uid));
    }

    private void loadPortrait(String portraitUrl, int width, int height) {
        ImageLoader.loadImage(portraitUrl, portrait, 0, width, height);
    }

}
