/*
 * Shows the end-of-PK result in a full-width centered dialog: a win, lose or draw icon and caption
 * above a ranking view. showResult compares the winner live id from the model with the current
 * room's live id and picks the matching style. It passes a result code to the ranking view along
 * with a callback that dismisses this dialog, and for a win or loss it also opens the MVP dialog.
 * Every dismissal, by close button, outside touch or back, runs one internal listener that drops
 * the subscription and then forwards to the listener set with setCustomDismissListener.
 */
package com.quavatro.cyvozo.business.room.pk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkRankModel;

import rx.Subscription;

public class AudioRoomPkResultDialog extends Dialog {
    private Context context;

    private ImageView closeButton;
    private FrameLayout rankContainer;
    private AudioRoomPkResultView rankView;
    private ImageView resultIcon;
    private ImageView resultText;

    /**
     * Released in the dismiss listener, so no request outlives the dialog.
     */
    private Subscription subscription;
    /**
     * Receives dismissals after internal cleanup; callers set it through setCustomDismissListener
     * because the dialog's own dismiss listener slot is taken in initViews.
     */
    private OnDismissListener customDismissListener;

    public AudioRoomPkResultDialog(Context context) {
        super(context, R.style.first_charge_dialog);
        this.context = context;
        initWindow();
    }

    private void initWindow() {
        // Inflated with a null parent, so the layout's root size attributes are not applied; the
        // window parameters below set the size instead.
        setContentView(LayoutInflater.from(context).inflate(R.layout.layout_room_pk_result, null));
        Window win = getWindow();

        if (win != null) {
            WindowManager.LayoutParams params = win.getAttributes();
            if (params != null) {
                // The dialog spans the full width and sizes its height to content.
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }
            win.setGravity(Gravity.CENTER);
        }

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        initViews();
    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rankContainer = (FrameLayout) findViewById(R.id.fl_pk_rank_view);
        rankView = (AudioRoomPkResultView) findViewById(R.id.pk_rank_view);

        resultIcon = (ImageView) findViewById(R.id.iv_result_icon);
        resultText = (ImageView) findViewById(R.id.iv_result_text);

        // A Dialog holds one dismiss listener, so calling setOnDismissListener from outside would
        // replace this one and skip the cleanup.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (null != subscription) {
                    subscription.unsubscribe();
                    subscription = null;
                }
                if (null != customDismissListener) {
                    customDismissListener.onDismiss(dialog);
                }
            }
        });
    }

    public void setCustomDismissListener(OnDismissListener listener) {
        this.customDismissListener = listener;
    }

    public void showResult(RoomPkRankModel model) {
        try {
            // Any null in the nested model fields throws here or below and ends in the catch,
            // which shows an error toast instead of a result.
            String winLiveId = model.info.pk_result_info.win_liveid;
            // A status of -1, or a base status equal to surrender compared ignoring case, switches
            // the win or lose caption to its surrender image.
            boolean surrenderResult = model.info.status == -1 || "surrender".equalsIgnoreCase(model.info.pk_base_info.status);

            // An empty winner id leaves the dialog unchanged, with no style or ranking bound.
            if (!TextUtils.isEmpty(winLiveId)) {
                // -1 marks a draw (code 2); a winner id equal to this room's live id is a win
                // (code 0); any other id is a loss (code 1), and the same code goes to the MVP
                // dialog for a win or loss.
                if (winLiveId.equalsIgnoreCase("-1")) {
                    showDrawStyle();
                    rankView.bindResult(model, 2, () -> {
                        dismiss();
                        return null;
                    });
                } else if (winLiveId.equalsIgnoreCase(ClubManager.getInstance().getLiveId())) {
                    //赢了
                    showWinStyle(surrenderResult);
                    rankView.bindResult(model, 0, () -> {
                        dismiss();
                        return null;
                    });
                    AudioRoomPkWinnerMVPDialog.Companion.show(getContext(), model, 0);
                } else {
                    //输了
                    showLoseStyle(surrenderResult);
                    rankView.bindResult(model, 1, () -> {
                        dismiss();
                        return null;
                    });
                    AudioRoomPkWinnerMVPDialog.Companion.show(getContext(), model, 1);
                }
            }
        } catch (Exception e) {
            ToastUtils.show("数据出错");
        }
    }

    private void showWinStyle(boolean surrenderResult) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rankContainer.getLayoutParams();
        // The negative top margin pulls the ranking container up by the 45dp dimension for the win
        // style.
        params.topMargin = -context.getResources().getDimensionPixelSize(R.dimen.dimens_dip_45);
        rankContainer.setLayoutParams(params);

        resultIcon.setImageResource(R.drawable.icon_pk_result_win);
        ConstraintLayout.LayoutParams textParams = (ConstraintLayout.LayoutParams) resultText.getLayoutParams();
        textParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.dimens_dip_17);
        resultText.setLayoutParams(textParams);

        resultText.setImageResource(surrenderResult ? R.drawable.icon_pk_result_text_other_part_surrender : R.drawable.icon_pk_result_text_win);
    }

    private void showLoseStyle(boolean surrenderResult) {
        resultIcon.setImageResource(R.drawable.icon_pk_result_lose);
        ConstraintLayout.LayoutParams textParams = (ConstraintLayout.LayoutParams) resultText.getLayoutParams();
        // The lose style sets only the caption margin and leaves the ranking container's margin as
        // it is.
        textParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.dimens_dip_2);
        resultText.setLayoutParams(textParams);

        resultText.setImageResource(surrenderResult ? R.drawable.icon_pk_result_text_our_part_surrender : R.drawable.icon_pk_result_text_lose);
    }

    private void showDrawStyle() {
        // The draw style changes only the images, keeping whatever margins the layout or an
        // earlier style set.
        resultIcon.setImageResource(R.drawable.icon_pk_result_draw);
        resultText.setImageResource(R.drawable.icon_pk_result_text_draw);
    }


}
