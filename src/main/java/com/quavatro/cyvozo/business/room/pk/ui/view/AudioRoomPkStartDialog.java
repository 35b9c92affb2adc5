/*
 * Shows the room PK invitation card to both rooms, with the user's own room on the left and the
 * opponent on the right. bindInvite works out whether the user is the inviter, fills both teams
 * and starts a per-second countdown. show registers the dialog with EventBus, and the
 * match-response, rank and empty events switch the card into its rematch, success or closed state.
 * A success runs a three-second countdown that closes the card and enters the PK room. The flags
 * accepted, matchSuccess, matchFailed and cancelled are shared by these paths so that
 * reportMatchResult stops replying once an invitation has been settled, and dismiss releases the
 * timers, the subscription and the animations.
 */
package com.quavatro.cyvozo.business.room.pk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.room.pk.RoomPkManager;
import com.quavatro.cyvozo.business.room.pk.RoomPkTracker;
import com.quavatro.cyvozo.business.room.pk.message.PkMessageSender;
import com.quavatro.cyvozo.business.room.pk.holder.PkMatchEmptyHolder;
import com.quavatro.cyvozo.business.room.pk.holder.PkMatchRespHolder;
import com.quavatro.cyvozo.business.room.pk.holder.PkRankHolder;
import com.quavatro.cyvozo.business.room.pk.holder.PkRankInfoHolder;
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkInviteModel;
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkRankModel;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.render.SvgaCallbackAdapter;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;

public class AudioRoomPkStartDialog extends Dialog implements View.OnClickListener {

    private TextView titleText;
    private TextView descText;
    private View matchRightView;
    private TextView leftRoomNameText;
    private TextView leftRoomIdText;
    private SimpleDraweeView leftPortrait1;
    private SimpleDraweeView leftPortrait2;
    private SimpleDraweeView leftPortrait3;
    private SimpleDraweeView leftPortrait4;
    private TextView leftSocialNumText;
    private TextView leftAudienceNumText;
    private TextView rightRoomNameText;
    private TextView rightRoomIdText;
    private SimpleDraweeView rightPortrait1;
    private SimpleDraweeView rightPortrait2;
    private SimpleDraweeView rightPortrait3;
    private SimpleDraweeView rightPortrait4;
    private TextView rightSocialNumText;
    private TextView rightAudienceNumText;
    private ImageButton closeButton;
    private Button acceptButton;
    private LinearLayout inviteLayout;
    private LinearLayout acceptLayout;
    private LinearLayout titleLayout;
    private TextView countdownText;
    private TextView countdownStartText;
    private SVGAImageView pkSvgaView;
    private SVGAImageView stateSvgaView;
    private SVGAParser svgaParser;
    private Subscription countdownSubscription;
    private Subscription rankSubscription;
    private Uri placeholderUri = Uri.parse("res://com.quavatro.cyvozo/2131232309");
    /**
     * Set once the invitee taps accept. It stops further replies from reportMatchResult and turns
     * the tracked answer into yes.
     */
    private boolean accepted = false;
    /**
     * Set by a rank event. It stops replies and makes later start animations play a single time
     * instead of looping.
     */
    private boolean matchSuccess = false;
    /**
     * Set when the server reports a failed match, so the close tap in the rematch state sends no
     * close response.
     */
    private boolean matchFailed = false;
    /**
     * Set when the empty event closes the invitee's card, so that dismiss sends no refusal.
     */
    private boolean cancelled = false;
    private boolean isInviter = false;
    /**
     * Set by showRematchState, and it turns the next accept tap into a plain close.
     */
    private boolean canRematch = false;
    /**
     * stopTime holds elapsedSeconds at the moment of an accept or close tap, and dismiss reports
     * countDown - stopTime. For example, a 10 second invitation tapped after tick 4 reports 6.
     * With no tap, stopTime stays 0 and the full countdown is reported.
     */
    private long stopTime;
    private long countDown;
    private long elapsedSeconds;
    private RoomPkInviteModel inviteModel;

    public AudioRoomPkStartDialog(Context context) {
        super(context);
        // The title feature must be requested before setContentView. The window setup and the view
        // lookups that follow both need the content to be in place.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_room_pk_start);
        setupWindow();
        initViews();
    }

    private void setupWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        int screenWidth = DensityUtil.getScreenWidth(getContext());
        // The card is the full screen width less 30dp of margin, for example 1080 - 90 = 990px on
        // a 1080px screen at density 3.
        params.width = screenWidth - DensityUtil.dp2px(getContext(), 30f);
        window.setBackgroundDrawableResource(R.color.transparent);
        window.getDecorView().setPadding(0, 0, 0, 0);
        // A dim amount of 0 leaves the room behind the card undimmed.
        window.setDimAmount(0f);
        onWindowAttributesChanged(params);
        // The back key and outside touches cannot close the card. Within this class it ends only
        // through the close or accept buttons, the two countdowns or the empty event.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Looks up every view and sets the waiting defaults: the close button hidden, the invite row
     * shown and the accept row hidden. It then starts the matching animation before any invitation
     * is bound.
     */
    public void initViews() {
        titleText = (TextView) findViewById(R.id.tv_pk_title);
        this.descText = (TextView) this.findViewById(com.wellara.chorus.R.id.tv_desc);
        this.matchRightView = this.findViewById(R.id.view_match_right);
        this.matchRightView.setAlpha(1f);

        leftRoomNameText = (TextView) findViewById(R.id.tv_l_room_name);
        leftRoomIdText = (TextView) findViewById(R.id.tv_l_room_id);
        leftPortrait1 = (SimpleDraweeView) findViewById(com.wellara.chorus.R.id.l_portrait_1);
        leftPortrait2 = (SimpleDraweeView) findViewById(com.wellara.chorus.R.id.l_portrait_2);
        leftPortrait3 = (SimpleDraweeView) findViewById(com.wellara.chorus.R.id.l_portrait_3);
        leftPortrait4 = (SimpleDraweeView) findViewById(R.id.l_portrait_4);
        leftSocialNumText = (TextView) findViewById(R.id.tv_l_social_num);
        leftAudienceNumText = (TextView) findViewById(R.id.tv_l_audience_num);

        rightRoomNameText = (TextView) findViewById(R.id.tv_r_room_name);
        rightRoomIdText = (TextView) findViewById(R.id.tv_r_room_id);
        rightPortrait1 = (SimpleDraweeView) findViewById(com.wellara.chorus.R.id.r_portrait_1);
        rightPortrait2 = (SimpleDraweeView) findViewById(com.wellara.chorus.R.id.r_portrait_2);
        rightPortrait3 = (SimpleDraweeView) findViewById(com.wellara.chorus.R.id.r_portrait_3);
        rightPortrait4 = (SimpleDraweeView) findViewById(R.id.r_portrait_4);
        rightSocialNumText = (TextView) findViewById(R.id.tv_r_social_num);
        rightAudienceNumText = (TextView) findViewById(R.id.tv_r_audience_num);

        closeButton = (ImageButton) findViewById(com.wellara.chorus.R.id.ibtn_close);
        closeButton.setOnClickListener(this);
        // Hidden until bindInvite binds both sides.
        closeButton.setVisibility(View.GONE);

        acceptButton = (Button) findViewById(R.id.btn_accept);
        acceptButton.setOnClickListener(this);

        inviteLayout = (LinearLayout) findViewById(R.id.ll_invite);
        inviteLayout.setVisibility(View.VISIBLE);

        acceptLayout = (LinearLayout) findViewById(R.id.ll_accept);
        acceptLayout.setVisibility(View.GONE);

        titleLayout = (LinearLayout) findViewById(R.id.ll_title);
        titleLayout.setVisibility(View.VISIBLE);

        countdownText = (TextView) findViewById(R.id.tv_countdown);
        countdownStartText = (TextView) findViewById(R.id.tv_countdown_start);

        pkSvgaView = (SVGAImageView) findViewById(R.id.pk_svga);
        pkSvgaView.setVisibility(View.GONE);
        // When a run ends, the view jumps to its last frame, so the final pose stays on screen
        // because clearing after a stop is turned off.
        pkSvgaView.setCallback(new SvgaCallbackAdapter() {
            @Override
            public void onFinished() {
                super.onFinished();
                if (pkSvgaView != null) {
                    pkSvgaView.stepToPercentage(1.0, false);
                }
            }
        });

        stateSvgaView = (SVGAImageView) findViewById(R.id.state_svga);
        stateSvgaView.setVisibility(View.GONE);
        stateSvgaView.setCallback(new SvgaCallbackAdapter() {
            @Override
            public void onFinished() {
                super.onFinished();
                if (stateSvgaView != null) {
                    stateSvgaView.stepToPercentage(1.0, false);
                }
            }
        });

        svgaParser = new SVGAParser(getContext());
        // matchSuccess is still false here, so this animation repeats until it is replaced or
        // stopped.
        playStartSvga("pk/pk_match.svga");
    }

    @Override
    public void onClick(View v) {
        // Taps that come too quickly after the previous one on the same view are dropped.
        if (ClickUtils.isFastClick(v)) {
            return;
        }

        int id = v.getId();
        if (id == R.id.btn_accept) {
            // Outside the rematch state this tap is the invitee accepting. The timer stops first
            // so that a later tick cannot dismiss the card.
            if (!canRematch) {
                cancelCountdown();
                stopTime = elapsedSeconds;
                // The reply must go out before accepted is set, because reportMatchResult skips
                // once accepted is true. Setting the flag afterwards also keeps a later dismiss
                // from sending a refusal.
                reportMatchResult(true);
                accepted = true;
            } else {
                // In the rematch state the button only closes the card. dismiss then sends the
                // inviter's close response only if none of the outcome flags is set.
                stopTime = elapsedSeconds;
                this.dismiss();
            }

        } else if (id == com.wellara.chorus.R.id.ibtn_close) {
            stopTime = elapsedSeconds;
            this.dismiss();
        }
    }

    @Override
    public void show() {
        // The outcome flags are reset on each show so a reused dialog starts unanswered. isInviter
        // is kept because bindInvite sets it.
        super.show();
        accepted = false;
        matchSuccess = false;
        canRematch = false;
        matchFailed = false;
        cancelled = false;
        // The isRegistered check avoids registering the same dialog twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // The reply is sent while the dialog is still subscribed. Because of the flags, an
        // invitation that was accepted, matched, failed or emptied is not answered again.
        reportMatchResult(false);

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        cancelCountdown();

        if (rankSubscription != null) {
            rankSubscription.unsubscribe();
            rankSubscription = null;
        }

        // Only the invitee's answer is tracked, along with the seconds left when they tapped.
        if (!isInviter) {
            RoomPkTracker.trackInviteeCpmClick(accepted ? "yes" : "no", countDown - stopTime);
        }

        // Callbacks are removed and both animations stopped, so nothing keeps stepping frames
        // after the card closes.
        if (pkSvgaView != null) {
            pkSvgaView.setCallback(null);
            pkSvgaView.stopAnimation();
        }
        if (stateSvgaView != null) {
            stateSvgaView.setCallback(null);
            stateSvgaView.stopAnimation();
        }
    }

    /**
     * Replies only when an invitation with info is bound and none of the four outcome flags is
     * set. The inviter always sends a close response and ignores success. The invitee sends a
     * match response that carries success, which is true from the accept tap and false from
     * dismiss.
     */
    private void reportMatchResult(boolean success) {
        if (inviteModel != null && inviteModel.info != null && !accepted && !matchSuccess && !matchFailed && !cancelled) {
            if (isInviter) {
                PkMessageSender.getInstance().sendCloseResponse(inviteModel.info.a_info, inviteModel.info.b_info);
            } else {
                PkMessageSender.getInstance().sendMatchResponse(inviteModel.info.a_info, inviteModel.info.b_info, success);
            }
        }
    }

    public void bindInvite(RoomPkInviteModel model) {
        // The model is stored even when it is null or has no info, and that also turns
        // reportMatchResult into a no-op for this card.
        this.inviteModel = model;
        if (model == null || model.info == null) {
            return;
        }

        if (matchRightView != null) {
            // Undoes the 0.4 dimming that showRematchState applies to the opponent side.
            matchRightView.setAlpha(1f);
        }

        RoomPkInviteModel.InfoBean info = model.info;
        titleText.setText(info.title_nick);
        RoomPkInviteModel.InfoBean.AInfoBean aInfo = info.a_info;
        RoomPkInviteModel.InfoBean.AInfoBean bInfo = info.b_info;
        // Without both sides, the teams, buttons and countdown stay as they were.
        if (aInfo == null || bInfo == null) {
            return;
        }

        // The current user is the inviter when side A belongs to them
        isInviter = aInfo.first_mac == UserManager.getInstance().getUid();
        bindLeftTeam(isInviter ? aInfo : bInfo);
        bindRightTeam(isInviter ? bInfo : aInfo);

        // The inviter can only wait or close, while the invitee gets an enabled accept button.
        if (isInviter) {
            this.acceptButton.setBackgroundColor(Color.TRANSPARENT);
            this.acceptButton.setText("正在邀请...");
            descText.setText("等待对方接受邀请");
            this.acceptButton.setEnabled(false);
            closeButton.setVisibility(View.VISIBLE);
        } else {
            this.acceptButton.setBackgroundResource(R.drawable.icon_room_pk_accpet);
            this.acceptButton.setText("接受挑战");
            descText.setText("邀请你进行房间PK");
            this.acceptButton.setEnabled(true);
            closeButton.setVisibility(View.VISIBLE);
        }

        // A count_down of 0 or less starts no timer, so the card then waits for a button tap or an
        // event.
        startCountdown(info.count_down);
        this.countDown = info.count_down;
    }

    /**
     * Emits ticks 0, 1, 2 and so on, taking seconds + 1 values so that the last one marks expiry.
     * For 10 seconds, ticks 0 to 9 show 10s down to 1s and record the tick in elapsedSeconds. Tick
     * 10 then ends it: the inviter sees the rematch state, and the invitee's card is dismissed,
     * which sends a refusal.
     */
    private void startCountdown(int seconds) {
        if (seconds <= 0) {
            return;
        }
        // The first label appears at once, before the first tick reaches the main thread.
        showCountdown(seconds);
        // Any running countdown is dropped so that only one timer updates the label.
        cancelCountdown();
        countdownSubscription = Observable
                .interval(0L, 1L, TimeUnit.SECONDS)
                .take(seconds + 1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object o) {
                        onTick((Long) o);
                    }

                    public void onTick(Long data) {
                        if (seconds - data == 0) {
                            cancelCountdown();
                            if (isInviter) {
                                showRematchState();
                            } else {
                                AudioRoomPkStartDialog.this.dismiss();
                            }
                        } else {
                            showCountdown(seconds - data);
                            elapsedSeconds = data;
                        }
                    }
                });
    }

    /**
     * Nulling the field makes repeated calls harmless.
     */
    private void cancelCountdown() {
        if (countdownSubscription != null) {
            countdownSubscription.unsubscribe();
            countdownSubscription = null;
        }
    }

    /**
     * Runs on the inviter's timeout and on a failed match response. The looping match animation is
     * replaced by the one-shot fail animation, the title and countdown are hidden, and the
     * opponent side is dimmed to 0.4.
     */
    private void showRematchState() {
        cancelCountdown();
        if (acceptButton != null) {
            canRematch = true;
            acceptButton.setText("重新匹配");
            acceptButton.setEnabled(true);
            titleLayout.setVisibility(View.INVISIBLE);
            countdownText.setVisibility(View.INVISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            pkSvgaView.setVisibility(View.GONE);
            pkSvgaView.stopAnimation();
            acceptButton.setBackgroundResource(R.drawable.icon_room_pk_match_again);
            playStateSvga("pk/pk_match_fail.svga");
            if (matchRightView != null) {
                matchRightView.setAlpha(0.4f);
            }
        }
    }

    private void showCountdown(long seconds) {
        if (countdownText == null) {
            return;
        }
        // Clamps the label to at least 1, so a value of 0 or less still shows 1s.
        long displaySeconds = seconds < 1 ? 1 : seconds;
        countdownText.setText(displaySeconds + "s");
    }

    /**
     * Fills up to four portrait slots from icon, in order. With 2 icons, slots 1 and 2 load
     * icon[0] and icon[1] and slots 3 and 4 get the placeholder. Icons past the fourth are not
     * shown. A null or empty list puts the placeholder in all four slots.
     */
    private void bindLeftTeam(RoomPkInviteModel.InfoBean.AInfoBean aInfo) {
        if (aInfo == null) {
            return;
        }

        leftRoomNameText.setText(aInfo.name);
        leftRoomIdText.setText("ID：" + aInfo.show_id);
        leftSocialNumText.setText("" + aInfo.social_num);
        leftAudienceNumText.setText("" + aInfo.audience_num);

        if (CollectionUtils.isEmpty(aInfo.icon)) {
            leftPortrait4.setImageURI(placeholderUri);
            leftPortrait3.setImageURI(placeholderUri);
            leftPortrait2.setImageURI(placeholderUri);
            leftPortrait1.setImageURI(placeholderUri);
        } else {
            int size = aInfo.icon.size();
            if (size > 3) {
                loadPortrait(leftPortrait4, aInfo.icon.get(3));
                loadPortrait(leftPortrait3, aInfo.icon.get(2));
                loadPortrait(leftPortrait2, aInfo.icon.get(1));
                loadPortrait(leftPortrait1, aInfo.icon.get(0));
            } else if (size == 3) {
                leftPortrait4.setImageURI(placeholderUri);
                loadPortrait(leftPortrait3, aInfo.icon.get(2));
                loadPortrait(leftPortrait2, aInfo.icon.get(1));
                loadPortrait(leftPortrait1, aInfo.icon.get(0));
            } else if (size == 2) {
                leftPortrait4.setImageURI(placeholderUri);
                leftPortrait3.setImageURI(placeholderUri);
                loadPortrait(leftPortrait2, aInfo.icon.get(1));
                loadPortrait(leftPortrait1, aInfo.icon.get(0));
            } else if (size == 1) {
                leftPortrait4.setImageURI(placeholderUri);
                leftPortrait3.setImageURI(placeholderUri);
                leftPortrait2.setImageURI(placeholderUri);
                loadPortrait(leftPortrait1, aInfo.icon.get(0));
            }
        }
    }

    /**
     * Applies the same slot rules as bindLeftTeam to the opponent's side.
     */
    private void bindRightTeam(RoomPkInviteModel.InfoBean.AInfoBean bInfo) {
        if (bInfo == null) {
            return;
        }

        rightRoomNameText.setText(bInfo.name);
        rightRoomIdText.setText("ID：" + bInfo.show_id);
        rightSocialNumText.setText("" + bInfo.social_num);
        rightAudienceNumText.setText("" + bInfo.audience_num);

        if (CollectionUtils.isEmpty(bInfo.icon)) {
            rightPortrait4.setImageURI(placeholderUri);
            rightPortrait3.setImageURI(placeholderUri);
            rightPortrait2.setImageURI(placeholderUri);
            rightPortrait1.setImageURI(placeholderUri);
        } else {
            int size = bInfo.icon.size();
            if (size > 3) {
                loadPortrait(rightPortrait4, bInfo.icon.get(3));
                loadPortrait(rightPortrait3, bInfo.icon.get(2));
                loadPortrait(rightPortrait2, bInfo.icon.get(1));
                loadPortrait(rightPortrait1, bInfo.icon.get(0));
            } else if (size == 3) {
                rightPortrait4.setImageURI(placeholderUri);
                loadPortrait(rightPortrait3, bInfo.icon.get(2));
                loadPortrait(rightPortrait2, bInfo.icon.get(1));
                loadPortrait(rightPortrait1, bInfo.icon.get(0));
            } else if (size == 2) {
                rightPortrait4.setImageURI(placeholderUri);
                rightPortrait3.setImageURI(placeholderUri);
                loadPortrait(rightPortrait2, bInfo.icon.get(1));
                loadPortrait(rightPortrait1, bInfo.icon.get(0));
            } else if (size == 1) {
                rightPortrait4.setImageURI(placeholderUri);
                rightPortrait3.setImageURI(placeholderUri);
                rightPortrait2.setImageURI(placeholderUri);
                loadPortrait(rightPortrait1, bInfo.icon.get(0));
            }
        }
    }

    /**
     * Makes the slot visible and falls back to the placeholder for a null or empty URL.
     */
    private void loadPortrait(SimpleDraweeView imageView, String url) {
        imageView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(url)) {
            imageView.setImageURI(placeholderUri);
        } else {
            imageView.setImageURI(url);
        }
    }

    /**
     * EventBus calls the onEventMainThread methods on the main thread for posted events of the
     * parameter type, but only while show has registered this dialog. matchSuccess is set before
     * the null check, so even a rank event without a model stops later replies.
     */
    public void onEventMainThread(PkRankInfoHolder rankInfoHolder) {
        this.matchSuccess = true;
        if (rankInfoHolder.rankModel == null) {
            return;
        }
        // Swaps the invite row for the accepted row and locks the button for the start countdown.
        inviteLayout.setVisibility(View.INVISIBLE);
        acceptButton.setEnabled(false);
        acceptLayout.setVisibility(View.VISIBLE);

        playStateSvga("pk/pk_match_success_top.svga");

        // matchSuccess is already true at this point, so this animation plays a single time.
        playStartSvga("pk/pk_match_success.svga");
        titleLayout.setVisibility(View.INVISIBLE);
        closeButton.setVisibility(View.GONE);

        startRankCountdown(3, rankInfoHolder.rankModel);
    }

    public void onEventMainThread(PkMatchRespHolder matchResp) {
        // Only a response whose result is false changes the card. A null model, null info or a
        // positive result is ignored.
        if (matchResp.matchRespModel == null || matchResp.matchRespModel.info == null || matchResp.matchRespModel.info.result) {
            return;
        }
        matchFailed = true;
        showRematchState();
    }

    /**
     * The empty event closes only the invitee's card. cancelled is set first so that dismiss sends
     * no refusal.
     */
    public void onEventMainThread(PkMatchEmptyHolder holder) {
        if (isInviter) {
            return;
        }
        cancelled = true;
        this.dismiss();
    }

    /**
     * The seconds argument only gates the call and sets the first label. The ticks count 3, 2, 1
     * and finish on the fourth value. Both the rank timer and the invite countdown are stopped
     * first.
     */
    private void startRankCountdown(int seconds, RoomPkRankModel rankModel) {
        if (seconds <= 0) {
            return;
        }
        showRankCountdown(seconds);
        if (rankSubscription != null) {
            rankSubscription.unsubscribe();
            rankSubscription = null;
        }
        cancelCountdown();
        // Ticks a fixed 3-second countdown, then enters the PK room
        rankSubscription = Observable
                .interval(0L, 1L, TimeUnit.SECONDS)
                .take(4)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object o) {
                        onTick((Long) o);
                    }

                    public void onTick(Long data) {
                        if (3L - data == 0) {
                            // dismiss unsubscribes this same timer, but the running onTick still
                            // finishes the lines below. matchSuccess keeps dismiss from sending a
                            // reply.
                            AudioRoomPkStartDialog.this.dismiss();
                            if (rankModel.info != null && rankModel.info.a_info != null && rankModel.info.b_info != null) {
                                // Enters the user's own side's room, which is side A for the
                                // inviter and side B for the invitee. It then posts the ranking
                                // and records the entry time.
                                DMGT.enterRoomById(getContext(), (isInviter ? rankModel.info.a_info : rankModel.info.b_info).liveid, FromRegistry.INSTANCE.getRoomPk());
                                EventBus.getDefault().post(new PkRankHolder(rankModel));
                                RoomPkManager.getInstance().recordEnterTime();
                            }
                        } else {
                            showRankCountdown(3L - data);
                        }
                    }
                });
    }

    private void showRankCountdown(long seconds) {
        if (countdownStartText == null) {
            return;
        }
        countdownStartText.setText(seconds + "s");
    }

    /**
     * Parses an SVGA asset into the shared pkSvgaView. On completion, loops is set to 1 after a
     * match success and to 0 otherwise, which the SVGA player repeats without end, and the last
     * frame is kept after a stop. Parse errors are ignored and leave the view as it was.
     */
    private void playStartSvga(String assetsName) {
        try {
            svgaParser.parse(assetsName, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    if (pkSvgaView == null) {
                        return;
                    }
                    SVGADrawable drawable = new SVGADrawable(videoItem);
                    pkSvgaView.setImageDrawable(drawable);
                    pkSvgaView.setLoops(matchSuccess ? 1 : 0);
                    pkSvgaView.setClearsAfterStop(false);
                    pkSvgaView.startAnimation();
                    pkSvgaView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like playStartSvga but on stateSvgaView, and it always plays a single run.
     */
    private void playStateSvga(String assetsName) {
        try {
            svgaParser.parse(assetsName, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    if (stateSvgaView == null) {
                        return;
                    }
                    SVGADrawable drawable = new SVGADrawable(videoItem);
                    stateSvgaView.setImageDrawable(drawable);
                    stateSvgaView.setLoops(1);
                    stateSvgaView.setClearsAfterStop(false);
                    stateSvgaView.startAnimation();
                    stateSvgaView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
