/*
 * Provides a slide-up panel where a live room's title, announcement text, tag and background are
 * edited and submitted. Passing a room through setLiveModel loads the current announcement into
 * the fields; the text watchers then keep the title and content fields in step with the edit boxes
 * and mark what changed. Background changes arrive as events while the view is attached, and the
 * tag is picked through a dialog. On submit, only the changed parts are reported to the server,
 * and change events are broadcast on success. The panel then slides out, and the callback hears
 * when that animation ends.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtil;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.base.utils.android.ViewClickChecker;
import com.quavatro.cyvozo.business.audio.audience.ui.entity.LiveAnnouncementModel;
import com.quavatro.cyvozo.business.audio.audience.ui.view.AnnouncementEditCallback;
import com.quavatro.cyvozo.business.audio.audience.ui.view.AnnouncementEditPanel;
import com.quavatro.cyvozo.business.room.ManagersDialog;
import com.quavatro.cyvozo.business.room.event.LiveBgUpdateEvent;
import com.quavatro.cyvozo.business.room.event.RoomTagChangedEvent;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveAnnouncementManager;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo;
import com.quavatro.cyvozo.common.plugin.model.RoomTag;
import com.quavatro.cyvozo.json.JsonUtil;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.event.RoomBgChangedEvent;
import com.quavatro.cyvozo.mechanism.event.TitleChangedEvent;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveAnnouncementSubmit;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.tracker.Trackers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import rx.Observer;

/**
 * 直播间更新信息UI
 */
public class MultiAnnouncementEditView extends CustomBaseViewLinear implements View.OnClickListener,
        AnnouncementEditPanel {

    //内容文字编辑区域
    private EditText contentEdit;
    //内容文字数量显示区域
    private TextView contentCountText;
    //最多多少字标识
    private TextView contentLimitText;
    //标题编辑
    private EditText titleEdit;

    //标题字数提示
    private TextView titleLengthTips;

    /**
     * Reached through a second resource class, and matched by that same id in onClick.
     */
    private TextView commitButton;

    /**
     * Colours the content counter in the warning colour once the characters still free (300 minus
     * the length) drop to this value or below.
     */
    private int contentWarnThreshold = AppContext.getResources().getInteger(R.integer.issue_txt_tip);
    /**
     * Makes the content over-length toast show at most once for the life of this view.
     */
    private boolean contentLimitWarned;


    //当前公告内容
    private String content;
    /**
     * Kept in step with the title box by TitleTextWatcher, and sent as-is on submit; an empty
     * value blocks submission.
     */
    private String title;

    /**
     * Makes the title over-length toast show at most once for the life of this view.
     */
    private boolean titleLimitWarned;

    //直播间对象
    private LiveModel liveModel;

    //直播间背景
    private RoomBgInfo roomBgInfo;

    //管理员设置
    private FrameLayout managerLayout;
    //数据导出
    private FrameLayout dataExportLayout;

    //更换背景
    private FrameLayout roomBgEnterLayout;
    //房间背景显示
    private SimpleDraweeView bgImage;

    // 标签view
    private View tagContainer;
    /**
     * Shows the tag name; onChecked updates it through a weak reference.
     */
    private TextView roomTagText;
    /**
     * Tag chosen most recently in the tag dialog; it is only sent when tagChanged is set and it is
     * not null.
     */
    private RoomTag roomTag;

    //内容是否更改了，后续检测是否需要上报
    private boolean contentChanged;
    /**
     * This and the next two flags are set by the watchers, the tag dialog and the background
     * event. submitAnnouncement reads them to choose the modify codes and the events to post.
     */
    private boolean titleChanged;
    private boolean bgChanged;
    private boolean tagChanged;


    //父页面，用于处理回调消息
    private AnnouncementEditCallback callBack;

    /**
     * Natural height measured in initView, used as the slide distance for both animations.
     */
    private int viewHeight;

    /**
     * Built the first time each is needed, then reused on every show or hide.
     */
    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;


    /**
     * Set after the loaded text is put into the boxes.
     */
    private int titleLength = 0;
    private int contentLength = 0;

    public MultiAnnouncementEditView(Context context) {
        super(context);
    }

    public MultiAnnouncementEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_notice_edit;
    }

    @Override
    protected void initView() {
        // Measures with UNSPECIFIED specs before layout, so the height is the content's natural
        // height; both animators need it to slide the panel fully off-screen.
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        viewHeight = getMeasuredHeight();
        commitButton = (TextView) findViewById(com.wellara.chorus.R.id.commit_btn);
        commitButton.setOnClickListener(this);
        titleEdit = (EditText) findViewById(R.id.et_title);
        contentEdit = (EditText) findViewById(R.id.et_content);
        contentCountText = (TextView) findViewById(R.id.editnum_content);
        titleLengthTips = (TextView) findViewById(R.id.title_length_tips);
        contentLimitText = (TextView) findViewById(R.id.editlimit_content);

        roomBgEnterLayout = (FrameLayout) findViewById(R.id.fl_room_bg_enter);

        dataExportLayout = (FrameLayout) findViewById(R.id.fl_room_data_export);
        managerLayout = (FrameLayout) findViewById(R.id.fl_room_manager);

        bgImage = (SimpleDraweeView) findViewById(R.id.img_room_bg);
        contentCountText.setText("0");
        tagContainer = findViewById(R.id.tag_content);
        roomTagText = (TextView) findViewById(R.id.room_tag_text);

        // Caps the title at 15 characters through the filter, which also shows a one-time toast
        // when input is fully rejected.
        titleEdit.setFilters(new InputFilter[]{new TitleLengthFilter(15)});
        titleEdit.addTextChangedListener(new TitleTextWatcher());

        contentEdit.setFilters(new InputFilter[]{new ContentLengthFilter(300)});
        contentEdit.addTextChangedListener(new ContentTextWatcher());

        roomBgEnterLayout.setOnClickListener(this);
        dataExportLayout.setOnClickListener(this);
        managerLayout.setOnClickListener(this);

        // The panel animates in as soon as it is built, before any room data has loaded.
        animateIn();
    }

    /**
     * Requires liveModel to be set, since its id, types and creator are read before the request is
     * sent. Results are handled on the main thread, so the views can be touched directly.
     */
    private void loadAnnouncement() {
        LiveAnnouncementManager.getInstance()
                .getAnnouncement(liveModel.id, liveModel.live_type, liveModel.sub_live_type, liveModel.creator.id)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<HttpResponse<LiveAnnouncementModel>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                AppLogger.log("getLiveAnnouncement error");
            }

            @Override
            public void onNext(final HttpResponse<LiveAnnouncementModel> response) {
                // Drops null, failed or empty responses and any with a non-zero dm_error, so the
                // fields keep what they showed before.
                if (response == null || !response.isSuccess() || response.getResultEntity() == null
                        || response.getResultEntity().dm_error != 0) {
                    return;
                }
                LiveAnnouncementModel announcement = response.getResultEntity();
                // For an empty stored title, a multi-live room gets the creator's nick plus a
                // live-room suffix, and an "audiolive" room gets a radio suffix. Any other type
                // leaves title unchanged.
                if (TextUtils.isEmpty(announcement.title) && liveModel != null) {
                    if (liveModel.isMultiLive()) {
                        title = liveModel.creator.nick + "的直播间";
                    } else if ("audiolive".equals(liveModel.live_type)) {
                        title = liveModel.creator.nick + "的电台";
                    }

                } else {
                    title = announcement.title;
                }
                content = announcement.announcement;

                if (announcement.room_tag != null) {
                    roomTag = announcement.room_tag;
                    tagContainer.setVisibility(VISIBLE);
                    roomTagText.setText(announcement.room_tag.name);
                    // The tag chip only becomes clickable when the server returned a tag.
                    tagContainer.setOnClickListener(v -> {
                        if (ViewClickChecker.isFastDoubleClick(v)) return;

                        // The weak reference lets the dialog's listener update the label without
                        // holding the text view itself.
                        WeakReference<TextView> tagRef = new WeakReference<>(roomTagText);
                        RoomTagOptionDialog.Companion.show(mContext, liveModel.id, roomTag, new RoomTagCheckListener() {

                            @Override
                            public void onChecked(RoomTag data) {
                                if (tagRef.get() != null) {
                                    if (data != null) {
                                        tagRef.get().setText(data.name);
                                    }
                                }
                                roomTag = data;
                                // Marks a change only for a non-null tag whose id differs from the
                                // loaded tag's. Picking the original tag again, or getting null,
                                // clears the flag.
                                if (data != null && data.id != announcement.room_tag.id) {
                                    tagChanged = true;
                                } else {
                                    tagChanged = false;
                                }
                            }
                        });
                    });
                } else {
                    tagContainer.setVisibility(GONE);
                }
                // setText fires the text watchers, which set titleChanged and contentChanged. Both
                // flags are cleared right after, so loaded text does not count as an edit.
                titleEdit.setText(title);
                titleLength = titleEdit.getText().length();
                // Puts the cursor at the end of the loaded title.
                titleEdit.setSelection(titleLength);
                titleChanged = false;
                if (!TextUtils.isEmpty(content)) {
                    contentEdit.setText(content);
                    contentLength = contentEdit.getText().length();
                    contentChanged = false;
                } else {
                    contentEdit.setText("");
                    contentChanged = false;
                }
                // Reads announcement.bg with no null check, then keeps it so the background
                // settings page and submit can use its id.
                bgImage.setImageURI(announcement.bg.getPrePic());
                roomBgInfo = announcement.bg;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //数据导出
            case R.id.fl_room_data_export:
                DMGT.openRoomDataExport(v.getContext());
                break;
            //房间背景
            case R.id.fl_room_bg_enter:
                // The background page only opens after the announcement has loaded roomBgInfo and
                // a room is set.
                if (roomBgInfo != null && liveModel != null) {
                    DMGT.openRoomBgSetting(v.getContext(), liveModel.id, roomBgInfo.getId());
                }
                break;
            //房间管理
            case R.id.fl_room_manager:
                ManagersDialog.Companion.show(mContext);
                break;
            case com.wellara.chorus.R.id.commit_btn:
                submitAnnouncement(v);
                break;
        }
    }

    @Override
    public void show() {
        animateIn();
    }

    @Override
    public void hide() {
        animateOut();
    }

    @Override
    public void setCallBack(AnnouncementEditCallback callBack) {
        this.callBack = callBack;
    }

    /**
     * Stores the room and starts loading its announcement at once, so it must not be given null.
     */
    @Override
    public void setLiveModel(LiveModel liveModel) {
        this.liveModel = liveModel;
        loadAnnouncement();
    }

    /**
     * Order matters here. It guards against double clicks, rejects an empty title, then closes
     * without a request when nothing changed. Next it builds the modify codes and tag JSON,
     * returns without a request when there is no room, tracks, and finally sends the update.
     */
    private void submitAnnouncement(final View view) {
        if (ViewClickChecker.isFastDoubleClick(view)) {
            return;
        }

        if (TextUtils.isEmpty(title)) {
            ToastUtil.show("未输入房间标题");
            return;
        }

        // With no change flag set, the panel just slides out and nothing is sent.
        if (!tagChanged && !titleChanged && !contentChanged && !bgChanged) {
            AppLogger.info("没有修改任何房间信息，直接返回");
            animateOut();
            return;
        }

        // One code is added for each changed part: title, content and background here, and the tag
        // code further down. For example, editing only the title and content sends [102, 103].
        List<Integer> modifyCodes = new ArrayList<>();

        if (titleChanged) {
            modifyCodes.add(102);
        }
        if (contentChanged) {
            modifyCodes.add(103);
        }
        if (bgChanged) {
            modifyCodes.add(104);
        }

        // Sends an empty string rather than null when the content was never filled.
        if (TextUtils.isEmpty(content)) {
            content = "";
        }

        String tag = "";

        // The tag is serialised to JSON only when it changed and is not null. Otherwise an empty
        // string is sent and no tag code is added.
        if (tagChanged && roomTag != null) {
            modifyCodes.add(101);
            tag = JsonUtil.toJson(roomTag);
        }

        if (liveModel == null) {
            return;
        }

        trackSubmit();

        // 0 is sent when no background has been loaded or picked.
        int bgId = roomBgInfo == null ? 0 : roomBgInfo.getId();

        LiveAnnouncementManager.getInstance()
                .updateAnnouncement(liveModel.id, tag, liveModel.live_type, title, content,
                        liveModel.sub_live_type, bgId, modifyCodes)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<HttpResponse<BaseModel>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.show(AppContext.getContext().getString(R.string.live_title_modify_fail));
            }

            @Override
            public void onNext(HttpResponse<BaseModel> baseModelHttpResponse) {
                if (baseModelHttpResponse == null) {
                    ToastUtil.show("服务异常");
                    return;
                }
                // Error code 504 is treated like success for the title and background events and
                // for closing the panel. It differs only in showing the server's message instead
                // of the success toast and in skipping the tag event.
                if (baseModelHttpResponse.getErrorCode() == 0 || baseModelHttpResponse.getErrorCode() == 504) {
                    //通知标题更新
                    if (titleChanged) {
                        EventBus.getDefault().post(new TitleChangedEvent(title));
                    }

                    if (bgChanged && liveModel != null) {
                        EventBus.getDefault().post(new LiveBgUpdateEvent(liveModel.id, roomBgInfo));
                    }

                    if (baseModelHttpResponse.getErrorCode() == 0) {
                        ToastUtil.show("提交成功");
                        // The tag event is only posted on error code 0.
                        if (tagChanged && liveModel != null && roomTag != null) {
                            EventBus.getDefault().post(new RoomTagChangedEvent(roomTag));
                        }
                    } else {
                        ToastUtil.show(baseModelHttpResponse.getErrorMessage());
                    }
                    animateOut();
                } else {
                    ToastUtil.show(baseModelHttpResponse.getErrorMessage());
                }
            }
        });

        // Runs as soon as the request is sent, not when its response arrives.
        contentLimitText.setText("/300");
    }

    private class TitleTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Rebuilds title from the box on every change, user edits and setText alike, and updates
         * the "n/15" tip; for example "abc" shows "3/15".
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            title = "";
            Editable edit = titleEdit.getText();
            if (edit != null) {
                title = edit.toString();
            }
            titleLengthTips.setText(title.length() + "/" + 15);
            titleChanged = true;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Repeats the tip from the final text after any span or filter work.
            titleLengthTips.setText(s.toString().length() + "/" + 15);
        }
    }

    private class ContentTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Reads the content box on every change and shows its length. Assuming a threshold of 20,
         * 285 characters leave 15, which is at or below 20 and turns the counter to the warning
         * colour; 200 characters leave 100 and keep the normal colour.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            content = "";
            Editable edit = contentEdit.getText();
            if (edit != null) {
                content = edit.toString();
            }

            int len = 300 - content.length();
            contentCountText.setText(String.valueOf(content.length()));
            if (len <= contentWarnThreshold) {
                contentCountText.setTextColor(AppContext.getResources().getColor(R.color.inke_color_119));
            } else {
                contentCountText.setTextColor(AppContext.getResources().getColor(R.color.inke_color_61));
            }

            contentChanged = true;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }


    /**
     * LengthFilter returns null when the input fits unchanged, a shorter piece when only part
     * fits, and "" when nothing fits.
     */
    private class TitleLengthFilter extends InputFilter.LengthFilter {

        public TitleLengthFilter(int max) {
            super(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            CharSequence s = super.filter(source, start, end, dest, dstart, dend);
            if (s == null) {
                return s;
            }

            // Only fully rejected input triggers the toast, which shows once per view. Input that
            // is cut short to fit raises no warning.
            if (!titleLimitWarned && s.equals("")) {
                titleLimitWarned = true;
                ToastUtil.show("最多输入15个字哟～");
            }
            return s;
        }
    }

    private class ContentLengthFilter extends InputFilter.LengthFilter {

        public ContentLengthFilter(int max) {
            super(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            CharSequence s = super.filter(source, start, end, dest, dstart, dend);
            if (s == null) {
                return s;
            }

            // Same rule as the title filter, with the 300-character limit.
            if (!contentLimitWarned && s.equals("")) {
                contentLimitWarned = true;
                ToastUtil.show("最多输入300个字哟～");
            }
            return s;
        }
    }

    /***
     * 上报
     */
    private void trackSubmit() {
        TrackLiveAnnouncementSubmit track = new TrackLiveAnnouncementSubmit();
        if (liveModel == null) {
            return;
        }
        if (liveModel.isMultiLive()) {
            track.live_type = "mlive";
        } else if ("audiopal".equals(liveModel.sub_live_type)) {
            track.live_type = "mradio";
        }
        Trackers.getInstance().sendTrackData(track);
    }

    /**
     * Called by EventBus on the main thread while the view is registered, which lasts from attach
     * to detach. It shows the new background's preview and marks the background as changed.
     */
    public void onEventMainThread(RoomBgChangedEvent event) {
        if (event == null) {
            return;
        }
        this.roomBgInfo = event.bgInfo;
        bgImage.setImageURI(roomBgInfo.getPrePic());
        bgChanged = true;
    }

    /**
     * Makes the box focusable and asks the input method to show the keyboard with SHOW_FORCED. It
     * returns the manager's result, or false if any exception is thrown.
     */
    public boolean showKeyboard(final Context context, final EditText editText) {
        try {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            return manager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Does nothing when the activity is null, otherwise hides the keyboard for the given window
     * token.
     */
    public void hideKeyboard(Activity context, IBinder windowToken) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * Slides the panel down by its measured height while fading it out over 500 ms. The keyboard
     * is hidden as the animation starts, and the callback is told when it ends.
     */
    private void animateOut() {
        if (hideAnimator == null) {
            hideAnimator = new AnimatorSet();
            ObjectAnimator posAnimator = ObjectAnimator.ofFloat(this, "translationY", 0, viewHeight);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
            hideAnimator.play(alphaAnimator).with(posAnimator);
            hideAnimator.setDuration(500);
            hideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Casts the view's context to Activity, so the view must be inflated with an
                    // activity context.
                    hideKeyboard((Activity) mContext, titleEdit.getWindowToken());
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (callBack != null) {
                        callBack.onAnimEnd();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        hideAnimator.start();
    }

    /**
     * Mirrors animateOut by sliding up from viewHeight and fading in over 500 ms. It does not
     * notify the callback.
     */
    private void animateIn() {
        if (showAnimator == null) {
            showAnimator = new AnimatorSet();
            ObjectAnimator posAnimator = ObjectAnimator.ofFloat(this, "translationY", viewHeight, 0);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0, 1);
            showAnimator.play(alphaAnimator).with(posAnimator);
            showAnimator.setDuration(500);
        }
        showAnimator.start();

        if (titleEdit != null) {
            // The 600 ms delay is longer than the 500 ms animation, so focus and the keyboard come
            // after the panel is in place. The null check covers calls made before the views are
            // bound.
            titleEdit.postDelayed(() -> focusTitleEdit(), 600);
        }
    }

    private void focusTitleEdit() {
        showKeyboard(getContext(), titleEdit);
    }

    /**
     * Registers for background events only while attached. The isRegistered check stops a second
     * register call when the view is attached again.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    public void onDetachedFromWindow() {
        // Unregisters before the superclass detach, so no events reach a detached view.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }
}
