/*
 * Drives the bubble-game panel overlaid on a live room: it shows the wallet (magic sticks and
 * diamonds), an editable combo count, a looping idle animation and a flipper of secondary panels
 * (rank, rewards, settings, rules, stick). Layout inflation and all wiring happen in initViews,
 * after which the presenter must be supplied through setPresent before any start, toast or reward
 * path does anything. A start click validates the typed count, plays a looping count animation and
 * asks the presenter to beat; the result comes back either through playHitAnimation or through a
 * "beat" room message that is forwarded to the presenter. The saved combo count is kept in MMKV
 * across hide and detach, and a global-layout listener watches for the soft keyboard so that the
 * first tap while it is open only dismisses it.
 */
package com.quavatro.cyvozo.business.game.bubble.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galleza.business.headlines.HeadLinePublishDialog;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleReward;
import com.quavatro.cyvozo.business.game.bubble.present.GameBubbleContract;
import com.quavatro.cyvozo.business.room.conn.RoomEventBus;
import com.quavatro.cyvozo.business.room.conn.RoomEventObserver;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.keyboard.util.KeyboardUtil;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.message.MessageService;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackBubbleStartPlay;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.render.SvgaCallbackAdapter;
import com.quavatro.cyvozo.tracker.Trackers;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.tencent.mmkv.MMKV;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every button and its own global-layout listener for keyboard
 * detection; the same instance is also handed to the child panel views as their click listener.
 */
public class GameBubbleContainer extends FrameLayout implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

    private ViewFlipper bottomFlipper;
    private View panelView;
    private BubbleRankView rankView;

    private SVGAImageView bubbleImage;

    private BubbleRewardView rewardView;
    private BubbleSettingView settingView;
    private BubbleRuleView ruleView;
    private BubbleMagicStickView magicStickView;

    private TextView hammerCountView;
    private TextView diamondCountView;

    private EditText comboCountInput;
    TextView comboStartButton;

    /**
     * 动画互斥
     */
    private boolean animPending = false;

    private BubbleHitAnimView hitAnimView;
    private SVGAImageView countAnimView;
    TextView comboView;

    /**
     * Upper bound for one combo, and also the source of the allowed input length; replaced through
     * setMaxComboCount.
     */
    private int maxComboCount = 200;
    GameBubbleContract presenter;

    private SVGAParser svgaParser;
    /**
     * Set once the idle SVGA has been parsed into bubbleImage and cleared on detach, so the next
     * show parses the asset again.
     */
    private boolean svgaLoaded = false;

    /**
     * 监听输入框
     */
    private TextWatcher comboTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            AppLogger.log("GameBubbleContainer.afterTextChanged", s);
            // setText inside normalizeComboCount fires afterTextChanged again, so the watcher
            // detaches itself first to avoid endless recursion, then reattaches.
            comboCountInput.removeTextChangedListener(this);
            normalizeComboCount();
            comboCountInput.addTextChangedListener(this);
        }
    };

    public GameBubbleContainer(Context context) {
        super(context);
        initViews();
    }

    public GameBubbleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GameBubbleContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Rounds to the nearest pixel, e.g. 30dp at density 2.75 gives 82.5 + 0.5 = 83.0, truncated to
     * 83.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 布局View
     */
    private void initViews() {
        // Inflates straight into this FrameLayout, so every findViewById below searches the
        // inflated panel.
        inflate(getContext(), R.layout.layout_game_bubble_panel, this);

        // 处理非面板区域的点击事件
        setOnTouchListener(this::onContainerTouch);

        // 监听键盘
        getViewTreeObserver().addOnGlobalLayoutListener(this);

        panelView = findViewById(R.id.bubble_panel);
        // Touches inside the panel are consumed here, so they never reach the container listener
        // that would ask the presenter to stop the game.
        panelView.setOnTouchListener(this::onPanelTouch);

        bottomFlipper = findViewById(R.id.bubble_bottom);
        rankView = findViewById(R.id.bubble_rank);

        bubbleImage = findViewById(R.id.bubble_image);
        // Tapping the bubble itself only shows a hint; playing starts from the combo start button.
        bubbleImage.setOnClickListener(this);

        findViewById(R.id.bubble_rank_entry).setOnClickListener(this);
        findViewById(R.id.bubble_reward_entry).setOnClickListener(this);
        findViewById(R.id.bubble_setting_entry).setOnClickListener(this);

        findViewById(R.id.bubble_rank_back).setOnClickListener(this);
        findViewById(R.id.bubble_reward_back).setOnClickListener(this);
        findViewById(R.id.bubble_setting_back).setOnClickListener(this);

        findViewById(R.id.bubble_combo_count_minus).setOnClickListener(this);
        findViewById(R.id.bubble_combo_count_plus).setOnClickListener(this);

        comboStartButton = findViewById(R.id.bubble_combo_start);
        comboStartButton.setOnClickListener(this);

        comboCountInput = findViewById(R.id.bubble_combo_count);
        // The key "bubble_combo_count" is written in hide() and onDetachedFromWindow() and checked
        // in setMaxComboCount(); all four places must use the same key. A missing or non-numeric
        // saved value starts the input at "1".
        String comboCount = MMKV.defaultMMKV().decodeString("bubble_combo_count", "1");
        if (TextUtils.isEmpty(comboCount) || !TextUtils.isDigitsOnly(comboCount)) {
            comboCount = "1";
        }
        comboCountInput.setText(comboCount);
        // Added after the restored text is set, so the saved value is not clamped at inflate time;
        // clamping starts with the first edit.
        comboCountInput.addTextChangedListener(comboTextWatcher);

        hammerCountView = findViewById(R.id.bubble_hammer_count);
        diamondCountView = findViewById(R.id.bubble_diamond_count);

        // setBounds is required because setCompoundDrawables draws with the given bounds, e.g. the
        // hammer icon becomes 30dp square and the diamond 20dp square.
        int hammerSize = dpToPx(getContext(), 30f);
        setDrawableSize(hammerCountView, hammerSize, hammerSize);
        int diamondSize = dpToPx(getContext(), 20f);
        setDrawableSize(diamondCountView, diamondSize, diamondSize);
        hammerCountView.setOnClickListener(this);
        diamondCountView.setOnClickListener(this);

        rewardView = findViewById(R.id.reward_view);
        rewardView.setClickListener(this);
        settingView = findViewById(R.id.more_view);
        settingView.setClickListener(this);
        ruleView = findViewById(R.id.rule_view);
        ruleView.setClickListener(this);
        magicStickView = findViewById(R.id.stick_view);
        magicStickView.setClickListener(this);

        hitAnimView = findViewById(R.id.bubble_hit);
        hitAnimView.setVisibility(View.GONE);
        countAnimView = findViewById(R.id.bubble_count);
        countAnimView.setVisibility(View.GONE);
        comboView = findViewById(R.id.bubble_combo);

        // One parser instance is reused for each idle-animation parse.
        svgaParser = new SVGAParser(getContext());
        svgaLoaded = false;
    }

    /**
     * 收起所有view
     */
    private boolean onContainerTouch(View v, MotionEvent event) {
        // Runs before the skip check so that a tap meant only to close the keyboard still drops
        // focus and repairs an empty or non-digit input.
        sanitizeComboInput();
        if (skipNextClick) {
            skipNextClick = false;
            return true;
        }

        // Only ACTION_DOWN acts; returning true for every action also swallows the rest of the
        // gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A tap outside the panel first closes an open bottom panel; only when none is open
            // does it ask the presenter to stop the game.
            togglePanel(true);
        }

        return true;
    }

    /**
     * 收起所有view
     */
    private boolean onPanelTouch(View v, MotionEvent event) {
        sanitizeComboInput();
        if (skipNextClick) {
            skipNextClick = false;
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // dispatch is false here, so a tap inside the panel can close the bottom flipper but
            // never stops the game.
            togglePanel(false);
        }

        return true;
    }

    /**
     * 开启待机动画
     */
    private void playIdleAnimation() {
        // Once parsed, the drawable is already on bubbleImage, so a later show only restarts
        // playback instead of parsing again.
        if (svgaLoaded) {
            stopIdleAnimation();
            return;
        }

        try {
            // Parsing is asynchronous; the drawable is attached in onComplete, and a parse error
            // leaves the image unchanged.
            svgaParser.parse("bubble/bubble_idle.svga", new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    setSvgaByParser(videoItem);
                }

                @Override
                public void onError() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSvgaByParser(SVGAVideoEntity videoItem) {
        if (bubbleImage == null || videoItem == null)
            return;

        com.opensource.svgaplayer.SVGADrawable drawable = new com.opensource.svgaplayer.SVGADrawable(videoItem);
        bubbleImage.setImageDrawable(drawable);
        // Starts playback of the drawable just attached, and only then marks the idle animation as
        // loaded.
        stopIdleAnimation();
        svgaLoaded = true;
    }

    private void stopIdleAnimation() {
        if (bubbleImage != null) {
            // Despite the method name, this sets a loop count of 0 and starts the animation; both
            // show paths rely on it to begin playback.
            bubbleImage.setLoops(0);
            bubbleImage.startAnimation();
        }
    }

    /**
     * 设置按钮的图标大小
     */
    private void setDrawableSize(TextView textView, int width, int height) {
        if (textView == null) {
            return;
        }

        // 设置图片大小
        Drawable[] drawables = textView.getCompoundDrawables();
        // getCompoundDrawables returns left, top, right and bottom entries, and any of them may be
        // null.
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawable.setBounds(0, 0, width, height);
            }
        }
        // Passes the same four drawables back so the new bounds take effect; the array always has
        // four entries.
        textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    /**
     * 连击值检测
     */
    private void normalizeComboCount() {
        String count = comboCountInput.getText().toString();
        // Allows one digit more than the maximum, e.g. a maximum of 200 permits 4 characters, so
        // "350" can still be parsed and clamped.
        int maxLength = getComboMaxLength();
        if (!TextUtils.isEmpty(count)) {
            // Overlong input is cleared rather than clamped, e.g. "12345" with a maximum of 200
            // becomes an empty field after the range toast.
            if (count.length() > maxLength) {
                if (presenter != null) {
                    presenter.showToast("魔法棒数量需为1-" + maxComboCount);
                }
                count = "";
            } else {
                // Values below 1 become 1 and values above the maximum become the maximum, each
                // with the same toast, e.g. "0" becomes "1" and "350" becomes "200".
                int countInt = Integer.parseInt(count);
                if (countInt < 1) {
                    countInt = 1;
                    if (presenter != null) {
                        presenter.showToast("魔法棒数量需为1-" + maxComboCount);
                    }
                } else if (countInt > maxComboCount) {
                    countInt = maxComboCount;
                    if (presenter != null) {
                        presenter.showToast("魔法棒数量需为1-" + maxComboCount);
                    }
                }
                // Rewriting the parsed value also drops leading zeros, e.g. "0050" becomes "50".
                count = String.valueOf(countInt);
            }
        }

        comboCountInput.setText(count);
        // Keeps the caret at the end while the user is typing, since setText would otherwise move
        // it.
        if (comboCountInput.isFocused()) {
            comboCountInput.setSelection(count.length());
        }
    }

    /**
     * 关闭/显示底部view
     *
     * @param dispatch 是否分发
     */
    private void togglePanel(boolean dispatch) {
        // isShown is true only if the flipper and all of its ancestors are visible.
        if (bottomFlipper != null && bottomFlipper.isShown()) {
            bottomFlipper.setVisibility(GONE);
        } else if (dispatch && presenter != null) {
            presenter.stop();
        }
    }

    /*==============================================
     * Present View
     *=============================================*/

    /**
     * 显示游戏和游戏的详情
     */
    public void show() {
        // The idle animation starts (or restarts) on every show.
        setVisibility(VISIBLE);
        playIdleAnimation();
    }

    /**
     * 隐藏游戏
     */
    public void hide() {
        setVisibility(GONE);
        // Saves the current input under the same key that initViews reads, so the count survives
        // hiding the panel.
        MMKV.defaultMMKV().encode("bubble_combo_count", comboCountInput.getText().toString());
        // Stops the bubble animation so it does not keep running while hidden.
        bubbleImage.stopAnimation();
    }

    public void setPresent(GameBubbleContract present) {
        this.presenter = present;
        // The child views each get the same presenter; any child that is missing is skipped.
        if (rankView != null) {
            rankView.setPresent(present);
        }
        if (rewardView != null) {
            rewardView.setPresenter(present);
        }
        if (settingView != null) {
            settingView.setPresenter(present);
        }
        if (ruleView != null) {
            ruleView.setPresenter(present);
        }
        if (magicStickView != null) {
            magicStickView.setPresenter(present);
        }
        if (hitAnimView != null) {
            hitAnimView.setPresenter(present);
        }
    }

    /**
     * 设置魔法棒数
     *
     * @param count 魔法棒数量
     */
    public void setHammer(int count) {
        if (hammerCountView == null) {
            return;
        }

        // Amounts of 99,999,900 or more are capped to a fixed label, because the two-decimal
        // format would otherwise print 10000.00W.
        if (count >= 99999900) {
            hammerCountView.setText("9999.99W");
        } else if (count >= 10000) {
            // Truncates rather than rounds, e.g. 123,456 becomes 12.3456 and then "12.34W", and
            // 10,000 becomes "1.00W"; the W suffix marks units of 10,000.
            DecimalFormat format = new DecimalFormat("#.00");
            format.setRoundingMode(RoundingMode.DOWN);
            double countF = count / 10000d;
            String countS = format.format(countF);
            // Below 10,000 the plain integer is shown.
            hammerCountView.setText(String.format(Locale.getDefault(), "%sW", countS));
        } else {
            hammerCountView.setText(String.valueOf(count));
        }

        if (magicStickView != null) {
            // Lets the stick panel re-read the balance after the label changes.
            magicStickView.updateHammerCount();
        }
    }

    /**
     * 设置钻石数
     *
     * @param count 钻石数量
     */
    public void setDiamond(int count) {
        if (diamondCountView == null) {
            return;
        }

        // Same capping and 10,000-unit formatting as setHammer, applied to the diamond balance.
        if (count >= 99999900) {
            diamondCountView.setText("9999.99W");
        } else if (count >= 10000) {
            DecimalFormat format = new DecimalFormat("#.00");
            format.setRoundingMode(RoundingMode.DOWN);
            double countF = count / 10000d;
            String countS = format.format(countF);
            diamondCountView.setText(String.format(Locale.getDefault(), "%sW", countS));
        } else {
            diamondCountView.setText(String.valueOf(count));
        }

        if (magicStickView != null) {
            // Lets the stick panel re-read the diamond balance as well.
            magicStickView.updateDiamondBalance();
        }
    }

    /**
     * 设置奖池列表
     */
    public void setRewards(List<GameBubbleReward.Reward> rewards, boolean reset) {
        if (rewardView != null) {
            rewardView.showRewards(rewards, reset);
        }
    }

    /**
     * 设置打泡泡配置
     */
    public void updateSettings(boolean showAnim, boolean shortcutPurchase,
                               boolean touristsNotification) {
        if (settingView != null) {
            settingView.setToggles(showAnim, shortcutPurchase, touristsNotification);
        }
    }

    /**
     * 清除键盘
     */
    private void sanitizeComboInput() {
        // Dropping focus and hiding the keyboard come first, so the repair below is not
        // overwritten while the user is still typing.
        if (comboCountInput != null && comboCountInput.isFocused()) {
            comboCountInput.clearFocus();
            KeyboardUtil.hideKeyboard(comboCountInput, getContext());
        }

        String value = comboCountInput.getText().toString();
        if (TextUtils.isEmpty(value) || !TextUtils.isDigitsOnly(value)) {
            // Setting text fires the watcher, so the repaired value also passes through
            // normalizeComboCount.
            comboCountInput.setText("1");
        }
    }

    @Override
    public void onClick(View view) {
        sanitizeComboInput();
        // While the keyboard is open, the first click only closes it and sanitizes the input; the
        // button action is skipped.
        if (skipNextClick) {
            skipNextClick = false;
            return;
        }

        switch (view.getId()) {
            case R.id.bubble_rank_back:
            case R.id.bubble_setting_back:
                togglePanel(false);
                break;
            case R.id.bubble_combo_count_minus:
                // Most main-panel buttons act only when no bottom panel is open; if one is open,
                // the press just closes it.
                if (bottomFlipper != null && !bottomFlipper.isShown()) {
                    subtractComboCount();
                } else {
                    togglePanel(false);
                }
                break;
            case R.id.bubble_combo_count_plus:
                if (bottomFlipper != null && !bottomFlipper.isShown()) {
                    addComboCount();
                } else {
                    togglePanel(false);
                }
                break;
            case R.id.bubble_combo_start:
                if (bottomFlipper != null && !bottomFlipper.isShown()) {
                    // The start and bubble buttons ignore rapid repeat taps, as judged by
                    // ClickUtils.
                    if (ClickUtils.isFastDoubleClick(view)) {
                        return;
                    }
                    startComboFromInput();
                } else {
                    togglePanel(false);
                }
                break;
            case R.id.bubble_diamond_count:
                if (bottomFlipper != null && !bottomFlipper.isShown()) {
                    openCharge();
                } else {
                    togglePanel(false);
                }
                break;
            case R.id.bubble_hammer_count:
                if (bottomFlipper != null && !bottomFlipper.isShown()) {
                    ToastUtils.show("发布头条可获得打泡泡的魔法棒");
                    // Passes 0 as the shortfall, because this entry is reached from the hammer
                    // label and not from a failed start.
                    showPublishDialog(0);
                } else {
                    togglePanel(false);
                }
                break;
            case R.id.bubble_image:
                if (bottomFlipper != null && !bottomFlipper.isShown()) {
                    if (ClickUtils.isFastDoubleClick(view)) {
                        return;
                    }
                    ToastUtils.show(getContext().getResources()
                            .getString(R.string.bubble_beat_only_start));
                } else {
                    togglePanel(false);
                }
                break;
            case R.id.bubble_magic_stick:
                showBottomChild(BPanel.STICK.ordinal());
                break;
            // 更改展示的Child
            case R.id.bubble_rank_entry:
                if (bottomFlipper != null && !bottomFlipper.isShown()) {
                    showRank();
                } else {
                    togglePanel(false);
                }
                break;
            case R.id.bubble_rule:
                showRule();
                break;
            // These back buttons go back to the settings page instead of closing the flipper.
            case R.id.bubble_reward_back:
            case R.id.bubble_rule_back:
            case R.id.bubble_stick_back:
                showSettings();
                break;
            case R.id.bubble_reward_entry:
                showRewards();
                break;
            case R.id.bubble_setting_entry:
                if (bottomFlipper != null && !bottomFlipper.isShown()) {
                    showSettings();
                } else {
                    togglePanel(false);
                }
                break;
        }
    }

    /**
     * 开始打泡泡上报
     */
    private void trackStartPlay() {
        // Tracking is sent only while a current live room exists.
        LiveModel liveModel = RoomManager.ins()
                .getCurrentLive();
        if (liveModel == null) {
            return;
        }

        TrackBubbleStartPlay trackBubbleStartPlay = new TrackBubbleStartPlay();
        trackBubbleStartPlay.live_id = liveModel.id;
        trackBubbleStartPlay.show_id = "" + liveModel.show_id;
        Trackers.getInstance()
                .sendTrackData(trackBubbleStartPlay);
    }

    /**
     * 连击值输入最大长度
     */
    private int getComboMaxLength() {
        // Number of digits in the maximum plus one, e.g. 200 gives 4.
        return String.valueOf(maxComboCount).length() + 1;
    }

    /**
     * 连击值最大值
     */
    public void setMaxComboCount(int maxComboCount) {
        this.maxComboCount = maxComboCount;
        // Only when no count has ever been saved does the input default to the new maximum; a
        // saved value is kept.
        if (!MMKV.defaultMMKV().containsKey("bubble_combo_count")) {
            // This setText passes through the watcher, so it is normalized against the new
            // maximum.
            comboCountInput.setText(String.valueOf(this.maxComboCount));
        }
        invalidate();
    }

    /**
     * 按钮 +100发
     */
    private void addComboCount() {
        String value = comboCountInput.getText()
                .toString();
        int intValue = 0;
        if (!TextUtils.isEmpty(value)) {
            // Empty input counts as 0, so "+100" on an empty field gives 100.
            intValue = Integer.parseInt(value);
        }
        // The result can exceed the maximum; the watcher then clamps it, e.g. 150 + 100 = 250
        // becomes 200 with the range toast when the maximum is 200.
        comboCountInput.setText(String.valueOf(intValue + 100));
    }

    /**
     * 按钮 -100发
     */
    private void subtractComboCount() {
        String value = comboCountInput.getText()
                .toString();
        int intValue = 0;
        if (!TextUtils.isEmpty(value)) {
            intValue = Integer.parseInt(value);
        }
        // A result of exactly 0 is written as 1; negative results go to the watcher, which raises
        // them to 1, e.g. 50 - 100 = -50 becomes 1.
        intValue -= 100;
        comboCountInput.setText(String.valueOf(intValue == 0 ? 1 : intValue));
    }

    /**
     * 按钮 - 开始连发
     */
    private void startComboFromInput() {
        if (comboCountInput == null) {
            return;
        }

        String value = comboCountInput.getText().toString();
        // Empty or non-digit text starts nothing and shows no message.
        if (TextUtils.isEmpty(value) || !TextUtils.isDigitsOnly(value)) {
            return;
        }

        startComboWithCount(Integer.parseInt(value));
    }

    /**
     * 开始连击
     */
    private void startComboWithCount(int count) {
        if (presenter == null) {
            return;
        }

        // The typed count is checked again here, because the input can still be out of range, e.g.
        // 0.
        if (count <= 0 || count > maxComboCount) {
            presenter.showToast("魔法棒数量需为1-" + maxComboCount);
            return;
        }

        // Only one beat may run at a time; a second start while the hit animation is running only
        // shows a toast.
        if (hitAnimView != null && hitAnimView.isAnimStarting()) {
            presenter.showToast("当前正在打泡泡，请稍后");
            return;
        }

        AppLogger.log("Bubble.startComboWithCount():count = " + count);
        // The stick balance comes from the presenter, not from the formatted label.
        int hammerCount = presenter.getHammer();
        if (count <= hammerCount) {
            // The count animation starts before the beat request, so it is already looping when
            // the result arrives.
            startComboAnimation();
            // 发送连击命令
            presenter.beatHammer(count);
            trackStartPlay();
        } else {
            AppLogger.log("Bubble.startComboWithCount():failed，reason： count not enough");
            ToastUtils.show("发布头条可获得打泡泡的魔法棒");
            // Passes the shortfall, e.g. asking for 150 with 100 sticks opens the publish dialog
            // with 50.
            showPublishDialog(count - hammerCount);
        }
    }

    /**
     * 输入框，获取焦点后点击界面不收回键盘
     */
    private boolean skipNextClick = false;

    /**
     * Key Global layout 键盘 监听
     */
    @Override
    public void onGlobalLayout() {
        // Layout passes while the panel is hidden must not change skipNextClick or rewrite the
        // input.
        if (!this.isShown()) { // 当布局的状态处于不可见状态时，直接return掉
            return;
        }

        Rect r = new Rect();
        getWindowVisibleDisplayFrame(r);
        // The keyboard is taken as open when the visible frame ends more than 200px above the root
        // view's bottom, e.g. a root height of 2340 with r.bottom of 1500 gives 840, so it counts
        // as open.
        int screenHeight = getRootView().getHeight();
        int heightDifference = screenHeight - r.bottom;
        boolean visible = heightDifference > 200;

        if (!visible) {
            // 键盘隐藏
            sanitizeComboInput();
            // When the keyboard closes, the input is repaired and the skip flag is cleared, so the
            // next tap acts normally.
            skipNextClick = false;
        } else {
            // While the keyboard is open, the next touch or click only closes it.
            skipNextClick = true;
        }
    }

    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // After the publish dialog closes, the stick count and wallet are reloaded, since
            // publishing may have changed them.
            if (presenter != null) {
                presenter.checkHammer();
                presenter.refreshWallet();
            }
        }
    };

    /**
     * 展示发布头条弹窗
     */
    private void showPublishDialog(int hammerCount) {
        HeadLinePublishDialog.Companion.show(getContext(), dismissListener, hammerCount);
    }

    /**
     * 开始打泡泡动画
     */
    public void playHitAnimation(String billId, List<Integer> list, int giftId, boolean showAnim) {
        // Marked first, even on the early returns below, so the looping count animation can finish
        // on its next repeat.
        animPending = true;

        // With animation turned off in settings, only a finish toast is shown.
        if (!showAnim) {
            AppLogger.log("打泡泡动画-设置不展示动画");
            ToastUtils.show(getContext().getResources()
                    .getString(R.string.bubble_finish));
            return;
        }

        if (CollectionUtils.isEmpty(list)) {
            AppLogger.log("打泡泡动画-list is empty");
            return;
        }

        if (hitAnimView != null) {
            // Hands the reward gift ids to the hit animation view, which plays them.
            hitAnimView.showHitGifts(billId, list, giftId);
        }
    }

    /**
     * 开启充值
     */
    private void openCharge() {
        // Sends a "click_charge" broadcast on the "live" channel through the message service
        // instead of opening a screen here.
        ServiceCenter.get(MessageService.class)
                .broadcast(getContext(), "live", "click_charge");
    }

    /**
     * 连击动画结束
     */
    private void onComboAnimationEnd() {
        // Hides and stops the count animation and shows the combo label again, undoing
        // startComboAnimation.
        if (countAnimView != null) {
            countAnimView.setVisibility(View.GONE);
            countAnimView.stopAnimation();
        }
        if (comboView != null) {
            comboView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 开始连击动画
     */
    private void startComboAnimation() {
        // Cleared so the count animation keeps repeating until playHitAnimation sets the flag
        // again.
        animPending = false;

        if (countAnimView != null) {
            countAnimView.setVisibility(View.VISIBLE);
            countAnimView.setCallback(new SvgaCallbackAdapter() {
                @Override
                public void onRepeat() {
                    super.onRepeat();
                    // Each repeat checks the flag, so the animation ends at the first loop
                    // boundary after the result arrives, never mid-loop.
                    if (!animPending) {
                        return;
                    }

                    onComboAnimationEnd();
                }
            });
            countAnimView.startAnimation();
        }
        if (comboView != null) {
            // INVISIBLE, not GONE, so the combo label keeps its space in the layout while the
            // count animation covers it.
            comboView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 底部面板
     */
    private void showBottomChild(int child) {
        AppLogger.log("Bubble.showBottom():child = " + child);

        if (bottomFlipper == null) {
            return;
        }

        // Opening any page also makes the flipper visible, which switches the main buttons into
        // close-panel mode.
        if (!bottomFlipper.isShown()) {
            bottomFlipper.setVisibility(View.VISIBLE);
        }
        // The child index is a BPanel ordinal, so it depends on the flipper's children following
        // the enum order.
        bottomFlipper.setDisplayedChild(child);
    }

    /**
     * 展示排行
     */
    private void showRank() {
        // Each show method switches the page and then asks that page to reload its data.
        int index = BPanel.RANK.ordinal();
        showBottomChild(index);
        if (rankView != null) {
            rankView.refreshCurrentPage();
        }
    }

    /**
     * 展示规则
     */
    private void showRule() {
        int index = BPanel.RULE.ordinal();
        showBottomChild(index);
        if (ruleView != null) {
            ruleView.reload();
        }
    }

    /**
     * 展示设置
     */
    private void showSettings() {
        int index = BPanel.SETTING.ordinal();
        showBottomChild(index);
        if (settingView != null) {
            settingView.refresh();
        }
    }

    /**
     * 展示奖池
     */
    private void showRewards() {
        int index = BPanel.REWARD.ordinal();
        showBottomChild(index);
        if (rewardView != null) {
            rewardView.getFirstPage();
        }
    }

    /**
     * 面板状态
     */
    enum BPanel {
        /**
         * The order must match the order of the ViewFlipper's children in the layout, because
         * ordinals are used as child indices.
         */
        RANK, REWARD, SETTING, RULE, STICK
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Removing before adding keeps a single registration, since initViews already added this
        // listener and a view can be re-attached.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        getViewTreeObserver().addOnGlobalLayoutListener(this);

        // 监听房间消息
        RoomEventBus.getInstance()
                .addListener(messageListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Saves the combo input before teardown, matching the save in hide.
        MMKV.defaultMMKV().encode("bubble_combo_count", comboCountInput.getText().toString());
        RoomEventBus.getInstance()
                .removeListener(messageListener);
        getViewTreeObserver().removeOnGlobalLayoutListener(this);

        if (hitAnimView != null) {
            // Clears hit animations and stops both SVGA views so nothing keeps playing after
            // detach.
            hitAnimView.clearAll();
        }
        if (countAnimView != null) {
            countAnimView.stopAnimation();
        }
        if (bubbleImage != null) {
            bubbleImage.stopAnimation();
        }

        // Forces a fresh parse of the idle animation after the view is re-attached.
        svgaLoaded = false;
        super.onDetachedFromWindow();
    }

    private RoomEventObserver messageListener = new RoomEventObserver() {
        @Override
        public void onMessage(final String name, final JSONObject data) {
            AppLogger.log(String.format("notifier.onMessage(%s, %s)", name, data));
            if (data == null) {
                return;
            }

            // Only "s.m" messages are handled; dest 2 must belong to the current live room, dest 5
            // is accepted for any room, and every other dest is ignored.
            if ("s.m".equals(name)) {
                int dest = data.optInt("dest");
                String liveId = data.optString("liveid");
                if (dest == 2) {
                    if (!RoomManager.ins().currentLive.id.equals(liveId)) {
                        return;
                    }
                } else if (dest != 2 && dest != 5) {
                    return;
                }

                // Without an "ms" array there is nothing to process.
                JSONArray ms = data.optJSONArray("ms");
                if (ms == null) {
                    return;
                }

                // optInt gives 0 when "userid" is absent, and the comparison below then decides
                // whether the message is for this user.
                int userId = data.optInt("userid");
                for (int i = 0; i < ms.length(); i++) {
                    JSONObject item = ms.optJSONObject(i);
                    if (item != null) {
                        String type = item.optString("tp");
                        if ("beat".equals(type)) {
                            // 点击者匹配
                            if (UserManager.getInstance()
                                    .getUid() != userId) {
                                continue;
                            }

                            String billId = item.optString("bill_id");
                            JSONArray gifts = item.optJSONArray("reward_gifts");

                            // Beat items with no reward gifts are skipped, so the presenter is
                            // called only with a non-empty list.
                            if (gifts == null || gifts.length() <= 0) {
                                continue;
                            }

                            List<Integer> list = new ArrayList<>();
                            for (int j = 0; j < gifts.length(); j++) {
                                // Gift ids are copied in order, and an entry that is not a number
                                // becomes 0.
                                list.add(gifts.optInt(j));
                            }
                            if (presenter != null) {
                                // The reward list goes to the presenter with a gift id of -1
                                // instead of straight to playHitAnimation.
                                presenter.playRewardAnim(billId, list, -1);
                            }

                        } else if ("pub_reward".equals(type)) {
                        }
                    }
                }
            }
        }
    };

}
