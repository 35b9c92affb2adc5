/*
 * Bottom sheet through which a guest applies for, withdraws or ends a mic link in a club audio
 * room, driven by a GuestApplyPresenter through the GuestApplyView callbacks. The presenter's
 * getLinkType value selects the layout: 0 shows the apply prompt, 1 the applicant list with a
 * cancel button, and 2 the linked profile with a running call time and a mic toggle. The
 * constructor registers the dialog with the presenter and applies that state, and onShow applies
 * it again each time the sheet appears. A one-second RxJava ticker refreshes the call time in
 * state 2; switching state, hide and dismiss unsubscribe it.
 */
package com.quavatro.cyvozo.business.audio.club.apply.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galleza.common.ui.dialog.IkAlertDialog;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.audio.club.apply.GuestApplyView;
import com.quavatro.cyvozo.business.audio.club.apply.guest.GuestApplyPresenter;
import com.quavatro.cyvozo.business.audio.club.apply.ui.ClubApplyButton;
import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyUserEntity;
import com.quavatro.cyvozo.common.widget.dialog.CustomBottomSheetDialog;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.helper.DateHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class GuestDialog extends CustomBottomSheetDialog implements DialogInterface.OnCancelListener, DialogInterface.OnShowListener, View.OnClickListener, GuestApplyView {

    private TextView titleView;
    private ClubApplyButton applyButton;
    private ImageView muteButton;
    private RecyclerView userList;
    private GuestAdapter adapter;

    private View profileContainer;
    private TextView timeView;
    private TextView tipView;
    private WeakReference<Context> contextRef;
    private GuestApplyPresenter presenter;
    /**
     * Subscription of the per-second duration ticker started by showIdleState; cancelTimer
     * unsubscribes and clears it.
     */
    private Subscription timer;

    public GuestDialog(Context context,GuestApplyPresenter presenter) {
        super(context);
        setContentView(getLayoutId());
        // initViews has to run before the state switch below, because each state method writes to
        // the views it looks up.
        initViews();
        setupListeners();
        contextRef = new WeakReference<>(context);
        this.presenter = presenter;
        presenter.setView(this);
        switch (presenter.getLinkType()) {
            case 0:
                showDialog();
                break;
            case 1:
                showPosition(presenter.getMyPosition());
                break;
            case 2:
                showIdleState();
                break;
            default:
                break;

        }
        // Picks the mute button icon: 1, when the user is already linked, shows the mic icon, and
        // 0 shows the mute icon.
        showQueueCount(presenter.isSelfLinked() ? 1 : 0);
    }

    protected void initViews() {
        titleView = findViewById(R.id.link_apply_title);
        applyButton = findViewById(R.id.link_apply_btn);
        applyButton.setOnClickListener(this);
        muteButton = findViewById(R.id.link_apply_mute);
        muteButton.setOnClickListener(this);
        applyButton.showApplyStyle();


        userList = findViewById(R.id.rv_users);
        userList.setLayoutManager(new LinearLayoutManager(getContext()));
        userList.addItemDecoration(new FooterSpaceDecoration());
        adapter = new GuestAdapter(getContext());
        userList.setAdapter(adapter);


        profileContainer = findViewById(R.id.link_apply_profile_container);
        timeView = findViewById(com.wellara.chorus.R.id.tv_time);
        tipView = findViewById(com.wellara.chorus.R.id.txt_tip);


    }

    protected void setupListeners() {
        setOnShowListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.link_apply_btn:
                // A second tap that arrives too soon on the same view, as judged by ClickUtils, is
                // dropped, so one tap sends one request.
                if (ClickUtils.isFastDoubleClick(v)) {
                    return;
                }
                // The same button acts according to the link state: 0 applies (passing -1), 1
                // withdraws the application, and 2 asks for confirmation before ending the link.
                switch (presenter.getLinkType()) {
                    case 0:
                        presenter.sendApply(-1);
                        break;
                    case 1:
                        presenter.cancelApply();
                        break;
                    case 2:
                        showCutLinkDialog();
                        break;
                    default:
                        break;
                }
                break;
            case R.id.link_apply_mute:
                if (ClickUtils.isFastDoubleClick(v)) {
                    return;
                }
                presenter.requestSelfLink();
                break;
            default:
                break;
        }
    }

    @Override
    public void hide() {
        // Overrides Dialog.hide so that it stops the ticker and fully dismisses, instead of only
        // hiding the window.
        cancelTimer();
        dismiss();
    }

    /**
     * 申请中状态
     */
    @Override
    public void showPosition(int position) {
        // Switches to the applying layout through showAskingState.
        showAskingState();
    }

    @Override
    public void showAskingState() {
        // No duration is shown while applying, so any ticker left from the linked state is
        // stopped.
        cancelTimer();
        muteButton.setVisibility(View.GONE);

        applyButton.showCancelStyle();
        applyButton.setEnabled(true);


        userList.setVisibility(View.VISIBLE);
        profileContainer.setVisibility(View.GONE);
        tipView.setVisibility(View.VISIBLE);

        showMessage("申请上麦");
    }

    /**
     * 上麦状态
     */
    @Override
    public void showIdleState() {
        muteButton.setVisibility(View.VISIBLE);
        applyButton.showCutStyle();
        applyButton.setEnabled(true);

        // Stops any earlier ticker first, so only one subscription updates the time.
        cancelTimer();
        // The initial delay of 0 fills in the time at once, then again every second; observeOn
        // delivers the ticks on the main thread because updateCallDuration sets TextView text.
        timer = Observable.interval(0, 1, TimeUnit.SECONDS)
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
                        // interval emits Long tick counts; the count itself is not used, because
                        // the elapsed time is computed from the presenter's start time.
                        onTick((Long) o);
                    }

                    public void onTick(Long second) {
                        updateCallDuration();
                    }
                });

        userList.setVisibility(View.GONE);
        profileContainer.setVisibility(View.VISIBLE);
        tipView.setVisibility(View.VISIBLE);
        showMessage("上麦互动");
    }

    @Override
    public void showDialog() {
        // Not-applied state: the profile area shows the apply tip in timeView instead of a
        // duration.
        muteButton.setVisibility(View.GONE);

        userList.setVisibility(View.GONE);
        profileContainer.setVisibility(View.VISIBLE);
        timeView.setText(ContextUtils.getString(R.string.audio_link_apply_tip));
        tipView.setVisibility(View.VISIBLE);

        applyButton.showApplyStyle();
        applyButton.setEnabled(true);

        cancelTimer();

        showMessage("申请上麦");
    }

    @Override
    public void showFailure() {
        // After a failure the button is left in the cancel style, whereas showRequestError returns
        // it to the apply style.
        applyButton.showCancelStyle();
        applyButton.setEnabled(true);
        muteButton.setVisibility(View.GONE);
        applyButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showRequestError() {

        applyButton.showApplyStyle();
        applyButton.setEnabled(true);

        muteButton.setVisibility(View.GONE);
        applyButton.setVisibility(View.VISIBLE);
    }


    @Override
    public void showApplyList(List<LinkApplyUserEntity> list) {

        // The footer entry is appended only to a non-empty list, and it goes into the caller's
        // list itself; GuestAdapter's reversed binding and FooterSpaceDecoration both rely on it
        // being last.
        if (!CollectionUtils.isEmpty(list)) {
            list.add(new LinkApplyUserEntity(true));
        }

        adapter.setItems(list);
        adapter.notifyDataSetChanged();

        // Only in the applying state does the list size matter here: an empty list brings back the
        // profile area with the apply tip, and a non-empty one hides it.
        if (presenter.getLinkType() == 1) {
            if (CollectionUtils.isEmpty(list)) {
                profileContainer.setVisibility(View.VISIBLE);
                timeView.setText(ContextUtils.getString(R.string.audio_link_apply_tip));
                tipView.setVisibility(View.VISIBLE);
            } else {
                profileContainer.setVisibility(View.GONE);
                tipView.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onShow(DialogInterface dialog) {
        // Repeats the constructor's state switch, so the layout matches the presenter's current
        // link type each time the sheet is shown.
        switch (presenter.getLinkType()) {
            case 0:
                showDialog();
                break;
            case 1:
                showPosition(presenter.getMyPosition());
                break;
            case 2:
                showIdleState();
                break;
            default:
                break;

        }

    }


    private void updateCallDuration() {
        // getLinkDuration is treated as a start time in milliseconds: if it lies 90,000 ms in the
        // past, duration becomes 90 seconds before formatting.
        long duration = presenter.getLinkDuration();
        duration = (System.currentTimeMillis() - duration) / 1000;
        String text = DateHelper.formatDuration(duration);
        timeView.setText(String.format(Locale.US, "已通话%s", text));

    }


    private void cancelTimer() {
        // Only a live subscription is unsubscribed and cleared; with no running ticker this does
        // nothing.
        if (timer != null && !timer.isUnsubscribed()) {
            timer.unsubscribe();
            timer = null;
        }
    }

    @Override
    public void showQueueCount(int count) {
        if (count == 1) {
            muteButton.setImageResource(R.drawable.inke_icon_mic);
        } else {
            muteButton.setImageResource(R.drawable.audio_link_list_mute_icon);
        }
    }

    @Override
    public void showDivideRate(int rate) {
        // rate is inserted as a whole percentage into the tip, so 30 reads as 30%.
        tipView.setText("本场收入的" + rate + "%将分给房主");
    }

    @Override
    public void showLinkStarted() {
        dismiss();
    }

    @Override
    public void showMessage(String msg) {
        titleView.setText(msg);
    }

    @Override
    public void showAwaiting() {
        dismiss();
    }

    private void showCutLinkDialog() {
        // The negative button has no listener and only closes the alert; the positive button calls
        // presenter.sendStatus through onCutLinkConfirmed.
        new IkAlertDialog.Builder(getContext())
                .setTitle(R.string.audio_cut_link_title)
                .setMessage(R.string.audio_cut_link_prompt)
                .setNegativeButton(R.string.audio_cut_link_cancel, null)
                .setPositiveButton(R.string.audio_cut_link_cut, (dialog, which) -> onCutLinkConfirmed(dialog,which))
                .show();
    }

    private void onCutLinkConfirmed(DialogInterface dialog, int which) {
        presenter.sendStatus();
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    @Override
    public void dismiss() {
        // Stops the ticker before the window goes away, so no later tick writes to a dismissed
        // dialog's views.
        cancelTimer();
        // Exceptions from super.dismiss are logged instead of thrown, so the EventBus unregister
        // below still runs.
        try {
            super.dismiss();
        } catch (Exception e) {
            AppLogger.log(e.getMessage());
        }
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        EventBus.getDefault().unregister(this);
    }


    protected int getLayoutId() {
        return R.layout.inke_club_guest_layout;
    }

    private static class FooterSpaceDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Gives only the final adapter row, which is the footer, a bottom offset of 80dp
            // converted to pixels.
            int position = parent.getChildLayoutPosition(view);
            if (position == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = (int) AndroidUnit.DP.toPx(80);
            }
        }
    }
}
