/*
 * Share-to-hall panel where the user enters text for the room and picks an optional hall label
 * before publishing. initViews loads labels from HomeFeedLabelCache into a horizontal list and
 * restores the text last published. show slides the panel in and, 800ms later, reapplies the label
 * this user last published with. Commit checks the network, the text length and the label, then
 * calls LiveNetManager.shareToHall. On success the panel saves the text and label, slides out, and
 * notifies the AnimEndCallback when the animation ends. selectLabel, refreshLabels and submit
 * share the labels list, selectedIndex and selectedLabel.
 */
package com.quavatro.cyvozo.business.audio.share;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.toast.ToastManager;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper;
import com.quavatro.cyvozo.business.audio.audience.ui.view.AnimEndCallback;
import com.quavatro.cyvozo.business.audio.audience.ui.view.AudiencePanel;
import com.quavatro.cyvozo.business.audio.share.adapter.ShareLabelAdapter;
import com.quavatro.cyvozo.business.main.home.model.HomeFeedLabelCache;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeFeedLabelModel;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.RoomManagerHolder;
import com.quavatro.cyvozo.mechanism.http.ModelResponseHandler;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.analytics2.UmengEventReporter;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.Observable;

public class ShareToHallView extends CustomBaseViewLinear implements View.OnClickListener, AudiencePanel {
    private TextView lengthCount;
    private EditText contentEdit;
    private LiveModel liveModel;
    private Button commitButton;
    /**
     * Natural height measured in initViews; it is the slide distance for both animations.
     */
    private int dialogHeight;
    private AnimEndCallback callback;
    /**
     * showAnimator is built by hideAnimation and slides out, and hideAnimator is built by
     * showAnimation and slides in. Each is created once and reused.
     */
    private AnimatorSet showAnimator, hideAnimator;
    private ShareLabelAdapter labelAdapter;
    private RecyclerView labelList;
    private TextView labelDesc;
    private List<HomeFeedLabelModel> labels;

    /**
     * The current label choice; selectedIndex is -1 when nothing is selected, and resetState
     * clears both on each show.
     */
    private HomeFeedLabelModel selectedLabel;
    private String content;
    private int selectedIndex = -1;

    public ShareToHallView(Context context) {
        super(context);
    }

    public ShareToHallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_share_to_hall;
    }

    @Override
    protected void initViews()
    {
        // Measuring with an unspecified size lets getMeasuredHeight return the content height
        // before any layout pass.
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // 防穿透
        setOnTouchListener((v, event) -> true);
        // This must run before setItems below, because it assigns the labels list the adapter
        // receives.
        loadLabels();

        labelList = (RecyclerView)findViewById(R.id.recyclerView_share);
        // A 15dp gap before each label.
        labelList.addItemDecoration(new ShareLabelDecoration(DensityUtil.dp2px(getContext(), 15.0F)));
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        labelList.setLayoutManager(lm);
        labelAdapter = new ShareLabelAdapter(getContext());
        labelAdapter.setItems(labels);
        labelAdapter.setOnItemClick(this::onLabelClick);
        labelList.setAdapter(labelAdapter);

        labelDesc = (TextView)findViewById(R.id.tv_label_desc);

        findViewById(R.id.share_rule).setOnClickListener(this);

        dialogHeight = this.getMeasuredHeight();
        lengthCount = (TextView) findViewById(R.id.tv_content_length);
        commitButton = (Button) findViewById(com.wellara.chorus.R.id.commit_btn);
        commitButton.setOnClickListener(this);
        contentEdit = (EditText) findViewById(com.wellara.chorus.R.id.et_content);

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Editable edi = contentEdit.getText();
                if(null == edi) {
                    return;
                }
                String trim = edi.toString().trim();
                // Counts trimmed characters against a limit of 20 and enables commit from 5; "
                // hello  " shows 5/20 and enables it. Longer text is not blocked here, and submit
                // rejects it.
                lengthCount.setText(trim.length() + "/20");
                commitButton.setEnabled(trim.length() >= 5);
            }
        });
        // Runs after the watcher is attached, so the restored text also updates the counter and
        // the button.
        restoreTips();
    }

    private void onLabelClick(View v, BaseRecycleViewHolder holder, int postion) {
         selectLabel(v, postion);
    }

    /**
     * Refills the editor with the text that saveTips stored after the last successful publish and
     * puts the cursor at the end.
     */
    private void restoreTips() {
        MMKV mmkv = MMKV.defaultMMKV();
        String timeStr =  mmkv.getString("key_share_tips", "");
        contentEdit.setText(timeStr);
        if (timeStr != null && !TextUtils.isEmpty(timeStr)) {
            contentEdit.setSelection(timeStr.length());
        }
    }

    private void selectLabel(View v, int postion) {
        if (labelAdapter == null) {
            return;
        }
        // Tapping the selected label again is ignored, as is a position past the end of the list.
        if (selectedIndex == postion) {
            return;
        }

        int count = labelAdapter.getItems().size();
        if(CollectionUtils.isEmpty(labelAdapter.getItems()) || postion > count - 1) {
            return;
        }
        if (v != null) {
            // A view tagged "unenable" only shows a toast, and the current selection is kept.
            if (v.getTag() instanceof String) {
                if (TextUtils.equals((String)v.getTag(), "unenable")) {
                    ToastManager.getInstance().showToast("切换为开黑模式再发布吧~");
                    return;
                }
            }
        }

        selectedIndex = postion;

        // Marks only the tapped model as selected and stores it; the models are the adapter's
        // items, so the redraw below shows the change.
        for (int i = 0; i < count; i++) {
            HomeFeedLabelModel model = (HomeFeedLabelModel) labelAdapter.getItems().get(i);
            model.isSelect = (i == postion);

            if (i == postion) {
                setSelectedLabel(model);
            }
        }
        labelAdapter.notifyDataSetChanged();
    }

    private void setSelectedLabel(HomeFeedLabelModel labelModel) {
        if (labelModel == null) {
            this.selectedLabel = null;
            return;
        }

        this.selectedLabel = labelModel;
    }

    /**
     * Builds labels from the cache minus its first entry. A cache with 0 or 1 entries leaves
     * labels empty, which later hides the label row and makes a label optional at submit. The list
     * holds the same model objects the cache returned, so isSelect and isEnabled changes land on
     * them.
     */
    private void loadLabels() {
        labels = new ArrayList<>();
        ArrayList<HomeFeedLabelModel> labelModels = HomeFeedLabelCache.getInstance().getLabels();

        if (CollectionUtils.isEmpty(labelModels) || labelModels.size() == 1) {
            return;
        }

        labels.addAll(labelModels);
        labels.remove(0);

        // With 10 or fewer online users, isEnabled keeps the value the cache had. Observable.from
        // without a scheduler runs this loop synchronously.
        if (RoomManager.ins().getCurrentLive() != null && RoomManager.ins().getCurrentLive().online_users > 10) {
            Observable.from(labels).subscribe(new Action1() {
                @Override
                public void call(Object item) {
                    HomeFeedLabelModel labelModel = (HomeFeedLabelModel) item;
                    // 只有语音交友可选
                    labelModel.isEnabled = TextUtils.equals(labelModel.tag_name, "语音交友");
                }
            });
        }
    }

    private void setLabelVisibility(int visibility) {
        if (labelDesc != null) {
            labelDesc.setVisibility(visibility);
        }

        if (labelList != null) {
            labelList.setVisibility(visibility);
        }
    }

    /**
     * Reapplies the user's saved label by selecting the model whose tagid equals the stored value
     * and scrolling to it; a stored tagid 7 at index 2 sets selectedIndex to 2. If no tagid
     * matches, selectedIndex keeps its value, which is -1 after resetState, so nothing is selected
     * or scrolled.
     */
    private void refreshLabels() {
        if (CollectionUtils.isEmpty(labels)) {
            setLabelVisibility(View.GONE);
            return;
        }

        setLabelVisibility(View.VISIBLE);
        int currLabel = getSelectLabel();

        int count = labels.size();
        for (int i = 0; i < count; i++) {
            HomeFeedLabelModel model = labels.get(i);
            if (model == null) {
                continue;
            }

            if (model.tagid == currLabel) {
                model.isSelect = true;
                selectedIndex = i;
                selectedLabel = model;
            } else {
                model.isSelect = false;
            }
        }
        if (labelAdapter != null) {
            labelAdapter.notifyDataSetChanged();
        }

        if (labelList != null && selectedIndex != -1) {
            labelList.smoothScrollToPosition(selectedIndex);
        }

        setSelectedLabel(selectedLabel);
    }

    @Override
    public void onClick(View v) {
        // Drops rapid repeat taps on the same view.
        if (ClickUtils.isFastDoubleClick(v)) {
            return;
        }
        int id = v.getId();
        if (id == com.wellara.chorus.R.id.commit_btn) {
            if(Network.getNetworkMode() == Network.NetworkMode.NO_AVAILABLE_NETWORK) {
                ToastUtils.show(getContext().getResources().getString(R.string.network_no_avaliable_sixin));
                return;
            }
            submit();
        } else if (id == R.id.share_rule) {
            ShareRulesDialog.INSTANCE.showRulesDialog(getContext());
        }
    }

    /**
     * Needs setLiveModel to have run; without it, a tap does nothing.
     */
    private void submit() {
        if (this.liveModel == null) {
            return;
        }
        content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        // Both bounds apply to the trimmed text: 5 to 20 characters inclusive.
        if (content.length() < 5) {
            ToastUtils.show("最少输入5个字哟~");
            return;
        }

        if (content.length() > 20) {
            ToastUtils.show("最多输入20个字哟~");
            return;
        }

        // A label is required only when labels exist; with none, tag id 0 and an empty name are
        // sent.
        if(!CollectionUtils.isEmpty(labels) && (selectedLabel == null)) {
            ToastUtils.show("请选择标签哟~");
            return;
        }

        // The response handler is unwrapped to its BaseModel, and onSubmitResult treats a null
        // handler or model as a failed send.
        LiveNetManager.shareToHall(liveModel.id, content, selectedLabel == null ? 0 : selectedLabel.tagid, selectedLabel == null ? "" : selectedLabel.tag_name, "[]", null)
                .map(ShareToHallView::extractModel)
                .subscribe((baseModel) -> onSubmitResult(baseModel), (throwable) -> onSubmitError(throwable));
    }

    // ModelResponseHandler -> BaseModel
    private static BaseModel extractModel(ModelResponseHandler handler) {
        if (handler == null) {
            return null;
        }
        return handler.getModel();
    }

    /**
     * Every error gets the same toast, and no report is made.
     */
    private static void onSubmitError(Throwable throwable) {
       ToastManager.getInstance().showToast("网络不稳定，请稍后再试");
    }

    /**
     * Null and unsuccessful models show a toast and report a failure with a reason, and the panel
     * stays open.
     */
    private void onSubmitResult(BaseModel baseModel) {
        if (null == baseModel) {
            ToastManager.getInstance().showToast("发送失败");
            UmengEventReporter.reportShareToHall(liveModel.show_id + "", "0", "livemodel is null");
            return;
        }
        if(!baseModel.isSuccess()) {
            ToastManager.getInstance().showToast(baseModel.error_msg);
            UmengEventReporter.reportShareToHall(liveModel.show_id + "", "0", baseModel.dm_error + "_" + baseModel.error_msg);
            return;
        }
        // Success slides the panel out, then saves the label and text for the next show and
        // restoreTips, then reports and tracks the publish.
        ToastManager.getInstance().showToast("发送成功");
        hideAnimation();

        if (selectedLabel != null) {
            saveSelectLabel(selectedLabel.tagid);
            setSelectedLabel(selectedLabel);
        }

        saveTips(content);
        UmengEventReporter.reportShareToHall(liveModel.show_id + "", "1", "");
        ShareTracker.trackShareAction("radio", "pub", liveModel.id,
                liveModel.creator == null ? "" : String.valueOf(liveModel.creator.id),
                ShareTracker.resolveShareRole(liveModel, RoomManagerHolder.getRoomManager().isKickForbidden()),
                "home", "0");
    }

    /**
     * Overwrites the single stored text, which is global and not keyed per user like the label.
     */
    private void saveTips(String  timeStr){
        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putString("key_share_tips", timeStr);
    }

    /**
     * Slides down by dialogHeight while fading out over 500ms. When it starts, the keyboard is
     * hidden, which casts context to Activity; when it ends, the callback fires.
     */
    private void hideAnimation() {
        if (showAnimator == null) {
            showAnimator = new AnimatorSet();

            ObjectAnimator trans = ObjectAnimator.ofFloat(this, "translationY", 0f, dialogHeight);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
            showAnimator.play(alpha).with(trans);
            showAnimator.setDuration(500);
            showAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    hideKeyboard((Activity) context, contentEdit.getWindowToken());
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (callback != null) {
                        callback.onAnimEnd();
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

        showAnimator.start();
    }

    /**
     * The reverse of hideAnimation. resetState is posted 800ms later, after the 500ms slide, so
     * the keyboard opens and the saved label returns once the panel is in place.
     */
    private void showAnimation() {
        if (hideAnimator == null) {
            hideAnimator = new AnimatorSet();
            ObjectAnimator trans = ObjectAnimator.ofFloat(this, "translationY", dialogHeight, 0f);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
            hideAnimator.play(alpha).with(trans);
            hideAnimator.setDuration(500);
        }
        hideAnimator.start();
        if (contentEdit != null) {
            contentEdit.postDelayed(()-> resetState(), 800);
        }
    }

    /**
     * The selection is cleared before refreshLabels, so a choice from a previous show does not
     * survive.
     */
    private void resetState() {
        showKeyboard(getContext(), contentEdit);
        selectedIndex = -1;
        selectedLabel = null;
        refreshLabels();
    }

    @Override
    public void show() {
        showAnimation();
    }

    @Override
    public void hide() {
        hideAnimation();
    }

    @Override
    public void setCallBack(AnimEndCallback callBack) {
        this.callback = callBack;
    }

    @Override
    public void setLiveModel(LiveModel liveModel) {
        this.liveModel = liveModel;
    }

    /**
     * Forces the soft keyboard open for the editor; any exception is printed and the method
     * returns false.
     */
    public boolean showKeyboard(Context context, EditText et) {
        try {
            et.setFocusable(true);
            et.setFocusableInTouchMode(true);
            et.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            return imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A null activity is ignored; otherwise the keyboard is hidden for the given window token.
     */
    public void hideKeyboard(Activity activity, IBinder token) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(token, 0);
    }

    /**
     * Returns -1 when this user has not published with a label.
     */
    private int getSelectLabel() {
        int tag = PreferenceHelper.intPref(getKey(), -1).get();
        AppLogger.info("ShareToHallView-getSelectLabel-当前选中的label：" + tag);
        return tag;
    }


    public void saveSelectLabel(int tag) {
        PreferenceHelper.intPref(getKey(), -1).set(tag);
        AppLogger.info("ShareToHallView-storageSelectLabel-当前选中的label：" + tag);
    }

    /**
     * There is one key per user id; uid 123 gives "sp_share_select_label123".
     */
    private String getKey() {
        return "sp_share_select_label" + UserManager.getInstance().getUid();
    }
}
