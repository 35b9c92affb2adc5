/*
 * Gift wall panel whose bind() rebuilds it from a Builder: a bottom send bar, a slider grid
 * anchored above that bar, an optional top view above the slider, and an optional continue-send
 * view at the bottom right, all kept in submoduleFactory and read back through the private
 * getters. Selecting a gift in the slider updates the isSelected flags in gifts, the stored
 * default id and the bottom bar. Sending, from the bottom bar or the continue view, goes through
 * sendGift, which builds a GiftSendRequest for builder.callback. Unless skipRequest is set, bind
 * also starts the presenter's gift request chain. bind must run before sendGift, setData or touch
 * handling, because they read builder and the sub views.
 */
package com.wellara.chorus.gift.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.wellara.chorus.R;
import com.wellara.chorus.gift.presenter.GiftWallPresenter;
import com.wellara.chorus.gift.presenter.GiftWallPresenter.GiftListMapper;
import com.wellara.chorus.gift.presenter.GiftWallPresenter.GiftListSubscriber;
import com.wellara.chorus.gift.presenter.GiftWallPresenter.GiftListSaver;
import com.wellara.chorus.gift.util.GiftUtil;
import com.wellara.chorus.gift.factory.GiftWallSubmoduleFactory;
import com.wellara.chorus.gift.manager.GiftManager;
import com.wellara.chorus.gift.model.GiftModel;
import com.wellara.chorus.gift.model.GiftSendContext;
import com.wellara.chorus.gift.model.PackersModel;
import com.wellara.chorus.gift.req.GiftSendRequest;
import com.wellara.chorus.gift.req.ReqContinueGiftEndParam;
import com.wellara.chorus.gift.view.bottom.BottomView;
import com.wellara.chorus.gift.view.bottom.ContinueSendView;
import com.wellara.chorus.gift.view.slider.gift.GiftSelectListener;
import com.wellara.chorus.gift.view.slider.gift.GiftWallSliderContainer;
import com.wellara.chorus.gift.view.top.TopView;
import com.wellara.chorus.gift.view.widget.GiftContinueHeartView;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class GiftWallDelegate extends RelativeLayout implements GiftWallView {
    /**
     * Holds the sub views that bind creates; each getter returns null until bind has created that
     * view.
     */
    public final GiftWallSubmoduleFactory submoduleFactory = new GiftWallSubmoduleFactory(getContext());
    /**
     * Persisted id of the last selected gift, stored under "default_select_gift_id" and written on
     * each selection; the default 0 means no gift was chosen.
     */
    final PreferenceHelper.IntPreference defaultSelectGiftIdPref = PreferenceHelper.ofInt("default_select_gift_id", 0);
    @NonNull
    final List<GiftModel> gifts = new ArrayList<>();
    /**
     * Set only by sendGift and read when a continue-send ends; the selection listener declares its
     * own local of the same name, so selecting a gift does not change this field.
     */
    GiftModel selectedGift;        // 当前选中的赠送的礼物
    /**
     * A new millisecond timestamp string is made for each send except continue sends (type 2), so
     * all sends of one combo share a code.
     */
    String comboCode = "";    // 礼物code
    /**
     * Zero makes setData select the first gift; any other value selects the gift with that id.
     */
    int selectedGiftId = 0;    // 当前选中的礼物id
    private final List<PackersModel> packers = new ArrayList<>();
    private Animation hideAnimation, showAnimation;
    private GiftWallPresenter presenter;
    private Map<Integer, Integer> giftCounts = new HashMap<>();

    public GiftWallDelegate(Context context) {
        super(context);
    }

    public GiftWallDelegate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftWallDelegate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final GiftWallView bind(Builder builder) {
        // Stored first, because the listeners below read GiftWallDelegate.this.builder when events
        // fire and sendGift reads it on every send.
        this.builder = builder;
        gifts.clear();
        if (packers.size() != 0) {
            packers.clear();
        }

        // Clears the views from any earlier bind, so binding again does not stack duplicate
        // children.
        removeAllViews();

        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The bottom bar is built first because the slider's ABOVE rule needs its generated id.
        submoduleFactory.bottomView = new BottomView(submoduleFactory.context, builder.liveId, builder.giftStyle);
        submoduleFactory.bottomView.setId(View.generateViewId());
        final BottomView bottomView = submoduleFactory.bottomView;
        bottomView.setGiftWallBottomListener(new BottomView.GiftSendListener() {

            @Override
            public void onGiftSend(@Nullable GiftModel gift) {
                if (gift == null) {
                    return;
                }
                GiftWallCallback callback = GiftWallDelegate.this.builder.callback;
                // sendGift calls builder.callback without its own check, so this path stops first
                // when no callback is set.
                if (callback == null) {
                    return;
                }

                // Type 1 gifts open the continue-send panel before the first send; types 0 and 2
                // and any unknown type are sent once with sendType 0.
                switch (gift.type) {
                    case 0:
                    case 2:
                        sendGift(gift, 0);
                        break;
                    case 1:
                        if (!GiftWallDelegate.this.builder.hideContinueSend) {
                            // Swaps the send button for the continue panel: countdown goes back to
                            // 100, stopped is cleared, countDownTask is posted, and a fresh heart
                            // view is added.
                            ContinueSendView sendView = getContinueSendView();
                            if (sendView != null) {
                                bottomView.setSendVisibility(View.GONE);
                                sendView.sendButton.setVisibility(View.VISIBLE);
                                sendView.progressBar.setVisibility(View.VISIBLE);
                                sendView.setVisibility(View.VISIBLE);
                                sendView.countdown = 100;
                                sendView.stopped = false;
                                sendView.post(sendView.countDownTask);
                                sendView.heartView = new GiftContinueHeartView(sendView.getContext());
                                sendView.heartContainer.addView(sendView.heartView);
                            }
                        }
                        // The first send of a combo uses sendType 1, which makes a new comboCode;
                        // later taps arrive through onContinueSend with sendType 2 and reuse it.
                        sendGift(gift, 1);
                        break;

                    default:
                        sendGift(gift, 0);
                        break;
                }
            }
        });
        addView(bottomView, bottomParams);

        PreferenceHelper.ofInt(builder.liveId, 0);

        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The slider is anchored above the bottom bar only when the factory reports an id other
        // than -1.
        if (submoduleFactory.getBottomViewId() != -1) {
            containerParams.addRule(RelativeLayout.ABOVE, submoduleFactory.getBottomViewId());
        }
        int screenWidth = DensityUtil.getScreenWidth(getContext());
        GiftWallSliderContainer.Builder sliderBuilder = new GiftWallSliderContainer.Builder(getContext());
        // A zero sliderWidth falls back to the screen width.
        sliderBuilder.style.itemWidth = builder.sliderWidth != 0 ? builder.sliderWidth : screenWidth;
        // Pager and item height both take sliderHeight, which defaults to 230dp.
        sliderBuilder.style.pagerHeight = sliderBuilder.style.itemHeight = builder.sliderHeight;
        sliderBuilder.style.backgroundColor = builder.giftStyle;
        sliderBuilder.style.spacing = builder.spacing;
        sliderBuilder.style.sendType = builder.sendType;
        sliderBuilder.listener = new GiftSelectListener() {
            @Override
            public final void onGiftSelected(GiftModel gift, boolean isSelected) {
                // This local shadows the selectedGift field; it stays null when the tap deselects.
                GiftModel selectedGift = null;
                for (GiftModel g : gifts) {
                    if (g != null) {
                        // Only the tapped gift keeps its flag, and only when isSelected is true; a
                        // deselect clears every flag and leaves selectedGiftId unchanged.
                        g.isSelected = (g.id == gift.id) && isSelected;
                        if (g.isSelected) {
                            selectedGiftId = g.id;
                            defaultSelectGiftIdPref.set(selectedGiftId);
                        }
                    }
                }
                if (isSelected) {
                    selectedGift = gift;
                }
                GiftWallSliderContainer sliderContainer = getSliderContainer();
                if (sliderContainer != null) {
                    sliderContainer.setGiftList(gifts, -1);
                }
                BottomView bottomView = getBottomView();
                if (bottomView != null) {
                    // Passes the gift, or null on a deselect, together with the selection state.
                    bottomView.setGift(selectedGift, isSelected);
                }
                if (getContinueSendView() != null) {
                    getContinueSendView().hideAfterSend(selectedGift);
                }
            }

            @Override
            public final void onGiftPageSelected() {
                if (getBottomView() != null) {
                    getBottomView().setSendVisibility(View.VISIBLE);
                }
            }
        };
        submoduleFactory.sliderContainer = new GiftWallSliderContainer(sliderBuilder.context, sliderBuilder.style, sliderBuilder.listener, (byte) 0);
        submoduleFactory.sliderContainer.setId(View.generateViewId());
        addView(submoduleFactory.sliderContainer, containerParams);

        // The top view is anchored above the slider, so the children stack upward as bottom bar,
        // slider, top view.
        if (!builder.hideTop) {
            RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (submoduleFactory.getSliderContainerId() != -1) {
                topParams.addRule(RelativeLayout.ABOVE, submoduleFactory.getSliderContainerId());
            }
            submoduleFactory.topView = new TopView(submoduleFactory.context, builder.liveId, builder.giftStyle);
            submoduleFactory.topView.setId(View.generateViewId());
            addView(submoduleFactory.topView, topParams);
        }

        // 连送
        if (!builder.hideContinueSend) {
            RelativeLayout.LayoutParams continueParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The bottom-right alignment is applied only when the bottom bar reports an id other
            // than -1.
            if (submoduleFactory.getBottomViewId() != -1) {
                continueParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                continueParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            submoduleFactory.continueSendView = new ContinueSendView(submoduleFactory.context);
            submoduleFactory.continueSendView.setId(View.generateViewId());
            ContinueSendView continueSendView = submoduleFactory.continueSendView;
            continueSendView.setContinueSendListener(
                    new ContinueSendView.ContinueSendListener() {
                        @Override
                        public final void onContinueEnd() {
                            // Ending the combo hides the panel and restores the bottom send button
                            // that onGiftSend hid.
                            if (getContinueSendView() != null) {
                                getContinueSendView().setVisibility(View.GONE);
                            }
                            if (getBottomView() != null) {
                                getBottomView().setSendVisibility(View.VISIBLE);
                            }
                            ReqContinueGiftEndParam param = new ReqContinueGiftEndParam();
                            if (GiftWallDelegate.this.builder.callback != null && selectedGift != null) {
                                param.gift_id = selectedGift.id;
                                param.combo_code = comboCode;
                            }
                        }

                        @Override
                        public final void onContinueSend(GiftModel gift) {
                            // sendType 2 keeps the current comboCode, so each tap joins the combo
                            // begun by the first send.
                            sendGift(gift, 2);
                        }

                        @Override
                        public final void onContinueBegin() {
                        }
                    });
            addView(continueSendView, continueParams);
        }

        // The room identifiers from the builder are handed to the presenter for sending and
        // loading gifts.
        GiftSendContext sendContext =
                new GiftSendContext(builder.liveId,
                        builder.channel,
                        builder.roomId);

        presenter = new GiftWallPresenter(this, sendContext);
        if (!builder.skipRequest) {
            GiftWallPresenter wallPresenter = presenter;
            GiftManager giftManager = wallPresenter.model.giftManager;
            // The chain requests gifts through the model's GiftManager, lets GiftListSaver see
            // each emission, maps it with GiftListMapper, then delivers it on the Android main
            // thread to GiftListSubscriber.
            Observable observable = wallPresenter.model.requestGifts(giftManager)
                    .doOnNext(new GiftListSaver(wallPresenter))
                    .map(new GiftListMapper(wallPresenter))
                    .observeOn(AndroidSchedulers.mainThread());
            observable.subscribe(new GiftListSubscriber(wallPresenter));
        }

        // Restores the last chosen gift id, which setData uses to decide which gift starts
        // selected.
        selectedGiftId = defaultSelectGiftIdPref.get();

        return this;
    }

    /**
     * Pushes a selected gift into the bottom bar and the continue view; setData calls it for the
     * gift it marks as selected.
     */
    private void refreshSelection(@NonNull GiftModel model) {
        if (getBottomView() != null) {
            getBottomView().setGift(model, true);
        }
        if (getContinueSendView() != null) {
            getContinueSendView().hideAfterSend(model);
        }
    }

    @Override
    public final void showSelectGiftView() {
        // Does nothing when the top view was not built because hideTop was set.
        if (getTopView() == null) {
            return;
        }
        getTopView().setSelectGiftViewVisibility(View.VISIBLE);
    }

    /**
     * 赠送礼物
     */
    public final void sendGift(GiftModel gift, int sendType) {
        if (gift == null) {
            return;
        }
        selectedGift = gift;
        // 连送（2）时沿用当前的 combo code
        if (sendType != 2) {
            comboCode = String.valueOf(System.currentTimeMillis());
        }
        // The send id comes from GiftUtil, keyed by the live id.
        int sendId = GiftUtil.getSendId(builder.liveId);
        builder.callback.onSendGift(new GiftSendRequest(gift.id, gift.name, gift.type, sendType, comboCode, sendId, gift.gold));
    }

    private BottomView getBottomView() {
        return submoduleFactory.bottomView;
    }

    private TopView getTopView() {
        return submoduleFactory.topView;
    }

    private GiftWallSliderContainer getSliderContainer() {
        return submoduleFactory.sliderContainer;
    }

    private ContinueSendView getContinueSendView() {
        return submoduleFactory.continueSendView;
    }

    public final boolean isShowing() {
        // Stays true while the hide animation runs, because visibility becomes GONE only when that
        // animation ends.
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public final void reset() {
        // Hearts are reset before removeAllViews; the factory still holds the old sub views until
        // the next bind replaces them.
        if (getContinueSendView() != null) {
            getContinueSendView().resetHearts();
        }

        removeAllViews();
        setVisibility(GONE);
        // Clearing the cached animations makes the next show or hide load them again.
        showAnimation = null;
        hideAnimation = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The panel's visual top is the top view's top, or the slider's top when there is no top
        // view. For example, with top = 400, a press at y = 120 hides the panel. Every ACTION_DOWN
        // is consumed, so the rest of the gesture is delivered here as well.
        int top;
        if (getTopView() != null) {
            top = getTopView().getTop();
        } else {
            top = getSliderContainer().getTop();
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (top > event.getY()) {
                hide();
            }
            return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Assigned by bind and null before it; sendGift, setData and the listeners read it.
     */
    GiftWallDelegate.Builder builder;

    @Override
    public void setData(List<GiftModel> gifts) {
        // A null or empty list keeps the gifts already shown.
        if (!CollectionUtils.isEmpty(gifts)) {
            this.gifts.clear();
            this.gifts.addAll(gifts);
        }
        GiftWallSliderContainer sliderView = getSliderContainer();
        if (sliderView != null) {
            for (int i = 0; i < this.gifts.size(); i++) {
                GiftModel gift = this.gifts.get(i);
                // Missing size rates default from the grid shape: columns 4 gives 0.25, while no
                // columns also gives 0.25 and no rows gives 0.5, a four-by-two page.
                if (gift.widthRate == 0) {
                    if (builder.columns != 0) {
                        gift.widthRate = 1d / builder.columns;
                    } else {
                        gift.widthRate = 0.25d;
                    }
                }
                if (gift.heightRate == 0) {
                    if (builder.rows != 0) {
                        gift.heightRate = 1d / builder.rows;
                    } else {
                        gift.heightRate = 0.5d;
                    }
                }

                if (gift != null) {
                    // With no stored id, only index 0 is marked and refreshed, and the other gifts
                    // keep their current flags. With a stored id, only the matching gift is
                    // marked, so an id that is no longer listed leaves nothing selected.
                    if (selectedGiftId == 0) {
                        if (i == 0) {
                            gift.isSelected = true;
                            refreshSelection(gift);
                        }
                    } else if (selectedGiftId == gift.id) {
                        gift.isSelected = true;
                        refreshSelection(gift);
                    } else {
                        gift.isSelected = false;
                    }
                }
            }
            // Unlike the selection listener, which passes -1, this passes the chosen id to the
            // slider.
            sliderView.setGiftList(this.gifts, selectedGiftId);
        }
        final GiftWallSliderContainer sliderContainer = getSliderContainer();
        if (sliderContainer != null) {
            // After the list is set, the slider moves to the page it reports as its default.
            sliderContainer.selectPage(sliderContainer.getDefaultSelectedPage());
        }
    }

    public final void hide() {
        // Does nothing unless the panel is visible.
        if (isShowing()) {
            // The animation is loaded once and cached with a listener that sets GONE when it ends.
            if (hideAnimation == null) {
                hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out);
                hideAnimation.setAnimationListener(new HideAnimationListener());
            }
            startAnimation(hideAnimation);
            if (getContinueSendView() != null) {
                // Continue sending is stopped at once, not when the animation finishes.
                getContinueSendView().stopContinue();
            }
        }
    }

    @Override
    public final void show() {
        // The view is made visible before the animation starts, so the slide-in can be seen.
        setVisibility(VISIBLE);
        if (showAnimation == null) {
            showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
        }
        startAnimation(showAnimation);
    }

    private final class HideAnimationListener implements Animation.AnimationListener {
        private HideAnimationListener() {
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            // This is the only place a hide sets visibility to GONE, which is what makes isShowing
            // false.
            GiftWallDelegate.this.setVisibility(GONE);
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Options that bind reads once when it rebuilds the panel; later changes take effect only on
     * the next bind.
     */
    public static class Builder {
        public Context context;
        public int channel;
        public String liveId;
        public String roomId;
        public GiftWallCallback callback;
        public boolean showTitle;

        private double aspectRatio = 1.63;// 宽高比
        private int sliderWidth;
        public int sliderHeight = (int) AndroidUnit.DP.toPx(230);

        private boolean hideTop;   // 是否隐藏顶部view
        /**
         * When set, bind builds no continue view and type 1 gifts are sent once without opening
         * the panel.
         */
        public boolean hideContinueSend; // 是否隐藏连送组件
        public int giftStyle;
        public int columns; // 列数
        public int rows; // 行数
        public int spacing; // 间距
        public int sendType;
        /**
         * When set, no gift request is made, and the list has to come through setData.
         */
        public boolean skipRequest;// 跳过请求
        public String tag;

        public Builder(@NonNull Context context) {
            this.context = context;
        }
    }
}
