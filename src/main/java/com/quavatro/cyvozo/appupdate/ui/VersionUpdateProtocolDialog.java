/*
 * Shows the update prompt, with its texts, buttons and behaviour chosen by the scene string given
 * to the constructor. The constructor sends a level-up tracking event and sets up the window and
 * views. The caller then calls bindContent to fill the texts and setOnDialogListener to receive
 * taps. Confirm and cancel taps are tracked with upId and passed to OnUpdateDialogListener. In the
 * "notify_force_update" scene confirming keeps the dialog open, and onEventMainThread moves it
 * between progress and button states according to DownloadProgressEvent action codes 1 to 5.
 * EventBus registration is guarded against repeats and removed on dismiss and on window detach.
 */
package com.quavatro.cyvozo.appupdate.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.appupdate.event.DownloadProgressEvent;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.ui.display.DisplayUtil;
import com.quavatro.cyvozo.base.utils.AppUtils;
import com.quavatro.cyvozo.common.widget.floatingview.FloatingViewManager;
import com.quavatro.cyvozo.logger.Logger;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackUserLevelClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackUserLevelUp;

import de.greenrobot.event.EventBus;

public class VersionUpdateProtocolDialog extends CommonDialog implements View.OnClickListener {
    public static final String TAG = VersionUpdateProtocolDialog.class.getSimpleName();
    private TextView titleText;
    private Button confirmButton;
    private Button cancelButton;
    private View divider;
    private TextView contentText;
    private LinearLayout progressLayout;
    private TextView progressText;
    private ProgressBar progressBar;

    /**
     * Sent with every tracking event so clicks can be matched to the upgrade shown.
     */
    private int upId;
    private String updateScene;
    /**
     * Set only in the forced scene; it makes every progress event reset the layout before the new
     * percentage is written.
     */
    private boolean progressShown;
    private View horizontalLine;

    private OnUpdateDialogListener listener;

    /**
     * Prepended to the content only in the two notify scenes, never in the check scenes.
     */
    private static String newVersionPrefix = "新版内容抢先看：\n";

    /**
     * The tracking event is sent on construction, even if the dialog is never shown.
     */
    public VersionUpdateProtocolDialog(Activity activity, String updateScene, int upId) {
        super(activity, R.style.Version_Update_ShowDialog);

        //升级前tracker
        TrackUserLevelUp trackUserLevelUp = new TrackUserLevelUp();
        trackUserLevelUp.up_id = upId;
        Trackers.sendTrackData(trackUserLevelUp);

        // A window feature must be requested before content is set, so this line has to stay ahead
        // of setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.upId = upId;
        this.updateScene = updateScene;
        this.setContentView(R.layout.dialog_version_update_protocol);
        initWindow();
        initViews();
    }


    /**
     * Not cancelable, and outside touches don't close it, so only the buttons dismiss it.
     */
    private void initWindow() {
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    public void initViews() {
        this.titleText = (TextView) this.findViewById(R.id.tv_dialog_title);
        this.confirmButton = (Button) this.findViewById(R.id.btn_dialog_right);
        this.confirmButton.setOnClickListener(this);
        // This id comes from a different R class; onClick must use the same constant or cancel
        // taps won't match.
        this.cancelButton = (Button) this.findViewById(com.cyvozo.gift.R.id.btn_cancel);
        this.cancelButton.setOnClickListener(this);
        this.divider = this.findViewById(R.id.view_line);
        this.contentText = (TextView) this.findViewById(R.id.tv_dialog_content);
        this.horizontalLine = findViewById(R.id.horizontal_line_view);
        progressLayout = (LinearLayout) this.findViewById(R.id.progress_layout);
        progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
        progressText = (TextView) this.findViewById(R.id.progress_text);
        // Registered here and again on window attach. Unregistered on dismiss and on window
        // detach, so a forced dialog that is never dismissed is released with its window.
        registerEventBus();
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                unregisterEventBus();
                if (listener != null) {
                    listener.onDismissed(dialog);
                }
            }
        });
    }

    /**
     * Sets bottom gravity, full width and the dimens_dip_270 height, and allows outside-touch
     * cancel. initWindow, run from the constructor, sets centre gravity and turns off
     * outside-touch cancel, so whichever of the two runs last decides those settings.
     */
    @Override
    protected void configure(Context context) {
        this.setCanceledOnTouchOutside(true);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = (int) context.getResources().getDimension(R.dimen.dimens_dip_270);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);
        if (context instanceof Activity) {
            this.setOwnerActivity((Activity) context);
        }
    }

    /**
     * updateScene must not be null, since a switch on a null String throws. A scene outside the
     * four known ones leaves mode at -1, and the views keep their layout defaults. packageSize is
     * shown as given, so 15 puts 15MB in the confirm label.
     */
    public void bindContent(String content, int packageSize) {
        int mode = -1;
        switch (updateScene) {
            case "notify_update":
                mode = 0;
                break;
            case "notify_force_update":
                mode = 1;
                break;
            case "check_update":
                mode = 2;
                break;
            case "check_newest_update":
                mode = 3;
                break;
        }
        switch (mode) {
            case 0:
                titleText.setText(AppUtils.getString(R.string.notify_text_title));
                contentText.setText(newVersionPrefix + content);
                cancelButton.setText(AppUtils.getString(R.string.notify_text_cancel));
                confirmButton.setText("更新(" + packageSize + "MB)");
                break;
            case 1:
                // The cancel button and divider are hidden, so confirm is the only way out of the
                // forced prompt.
                progressShown = true;
                titleText.setText(AppUtils.getString(R.string.notify_text_title));
                contentText.setText(newVersionPrefix + content);
                cancelButton.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                confirmButton.setClickable(true);
                confirmButton.setText("更新(" + packageSize + "MB)");
                break;
            case 2:
                titleText.setText(AppUtils.getString(R.string.check_text_title));
                // The check scenes centre the message and show it without the new-version prefix.
                contentText.setGravity(Gravity.CENTER);
                contentText.setText(content);
                cancelButton.setText(AppUtils.getString(R.string.notify_text_cancel));
                confirmButton.setText(AppUtils.getString(R.string.notify_text_confirm));
                break;
            case 3:
                titleText.setText(AppUtils.getString(R.string.check_text_title));
                contentText.setGravity(Gravity.CENTER);
                contentText.setText(content);
                cancelButton.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                confirmButton.setText(AppUtils.getString(R.string.check_text_confirm_newest));
                break;
        }
    }

    /**
     * 返回键交给onBackPressed处理并拦截该事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and passed to onBackPressed, so it never reaches the default key
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        Logger.e("onKeyDown.......");
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dialog_right: //confirm
                // Tapping confirm on the already-newest notice only acknowledges it, so no
                // yes-click is tracked.
                if (!updateScene.equals("check_newest_update")) {
                    TrackUserLevelClick track = new TrackUserLevelClick();
                    track.up_id = upId;
                    track.type = "yes";
                    Trackers.sendTrackData(track);
                }
                // The forced scene stays open so the download progress can be shown in it; the
                // other scenes close and hide the floating view before the listener runs.
                if (!updateScene.equals("notify_force_update")) {
                    this.dismiss();
                    FloatingViewManager.getInstance().setVisible(false);
                }
                if (listener != null) {
                    listener.onConfirmed();
                }
                break;
            // Cancel is always tracked as no, closes the dialog and hides the floating view,
            // whatever the scene.
            case com.cyvozo.gift.R.id.btn_cancel:
                TrackUserLevelClick track = new TrackUserLevelClick();
                track.up_id = upId;
                track.type = "no";
                Trackers.sendTrackData(track);
                this.dismiss();
                FloatingViewManager.getInstance().setVisible(false);
                if (listener != null) {
                    listener.onCancelled();
                }
                break;
        }

    }

    /**
     * EventBus delivers to this method name on the main thread, so views can be touched directly;
     * every other scene ignores progress events.
     */
    public void onEventMainThread(DownloadProgressEvent event) {
        if (event == null) return;
        if (updateScene.equals("notify_force_update")) {
            switch (event.action) {
                case 1:
                    //start download
                    resetProgress();
                    break;
                case 2:
                    //download progress
                    if (progressShown) resetProgress();
                    // For example, action 2 with progress 40 first resets to 0%, then shows 40%
                    // and fills the bar to 40.
                    progressText.setText(event.progress + "%");
                    progressBar.setProgress(event.progress);
                    break;
                case 3:
                    //download finish
                    progressText.setText("100%");
                    progressBar.setProgress(100);
                    confirmButton.setClickable(true);
                    confirmButton.setText("前往安装");
                    break;
                // On failure the progress area is hidden, the line gets its 20dp margin back, and
                // the button is enabled again to retry.
                case 4:
                    horizontalLine.setVisibility(View.VISIBLE);
                    ((LinearLayout.LayoutParams) horizontalLine.getLayoutParams()).topMargin = DisplayUtil.dp2px(
                            getContext(), 20);
                    //failed
                    progressLayout.setVisibility(View.GONE);
                    confirmButton.setClickable(true);
                    confirmButton.setText("前往更新");
                    break;
                case 5:
                    // Same layout as a failure, but the label invites installing again; the
                    // missing break only falls into the empty default.
                    horizontalLine.setVisibility(View.VISIBLE);
                    ((LinearLayout.LayoutParams) horizontalLine.getLayoutParams()).topMargin = DisplayUtil.dp2px(
                            getContext(), 20);
                    progressLayout.setVisibility(View.GONE);
                    confirmButton.setClickable(true);
                    confirmButton.setText("前往安装");
                default:
                    break;
            }
        }
    }

    /**
     * INVISIBLE keeps the line's space while hiding it; the button is disabled so a download can't
     * be started twice.
     */
    private void resetProgress() {
        horizontalLine.setVisibility(View.INVISIBLE);
        ((LinearLayout.LayoutParams) horizontalLine.getLayoutParams()).topMargin = 0;
        confirmButton.setClickable(false);
        confirmButton.setText("更新中");
        progressLayout.setVisibility(View.VISIBLE);
        progressText.setText("0%");
        progressBar.setProgress(0);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerEventBus();
    }

    @Override
    public void onDetachedFromWindow() {
        unregisterEventBus();
        super.onDetachedFromWindow();
    }

    private void registerEventBus() {
        // initViews and onAttachedToWindow both register, so this guard keeps the second call from
        // registering the dialog again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        // Runs on both dismiss and window detach, so the bus drops the dialog whichever happens.
        EventBus.getDefault().unregister(this);
    }

    public void setOnDialogListener(OnUpdateDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the caller: confirm and cancel taps, plus every dismissal, including those
     * caused by the buttons.
     */
    public interface OnUpdateDialogListener {

        void onConfirmed();

        void onDismissed(DialogInterface dialog);

        void onCancelled();
    }
}
