/*
 * Builds a slide-up gift wall as a RelativeLayout with five tabbed pages (gifts, backpack, score,
 * vehicles, VIP) plus top, bottom, number-picker and continuous-send views made by a submodule
 * factory. Presenters deliver each page's data through setData, setPackersData, setScoreData,
 * onWallListUpdated and onGiftListUpdated, which refill the page lists and settle one selected
 * entry per list. Taps and tab switches pass through the apply…Selection and select…Tab methods to
 * the bottom and continuous-send views. A send tap ends in sendGift, which hands a GiftSendRequest
 * to builder.listener. init must run first, and notifyChanged detaches EventBus and the wallet
 * observers and removes every child.
 */
package com.cyvozo.gift.giftwall.delegate;

import rx.functions.Action1;

import rx.android.schedulers.AndroidSchedulers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.lifecycle.Observer;

import com.galleza.android.wallet.WalletManager;
import com.galleza.android.wallet.entity.FirstRechargeResult;
import com.galleza.android.wallet.entity.PurseData;
import com.cyvozo.gift.delegate.event.GiftWallUpdateEvent;
import com.cyvozo.gift.giftwall.CurrentPageHolder;
import com.cyvozo.gift.giftwall.bottom.BottomView;
import com.cyvozo.gift.giftwall.bottom.ContinueSendView;
import com.cyvozo.gift.giftwall.bottom.SelectNumView;
import com.cyvozo.gift.giftwall.delegate.model.GiftListModel;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.delegate.model.PackersListModel;
import com.cyvozo.gift.giftwall.delegate.model.PackersModel;
import com.cyvozo.gift.giftwall.delegate.model.manager.GiftListParam;
import com.cyvozo.gift.giftwall.delegate.model.manager.GiftListProvider;
import com.cyvozo.gift.giftwall.delegate.model.manager.packers.PackersListProvider;
import com.cyvozo.gift.giftwall.delegate.model.req.GiftSendRequest;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqContinueGiftEndParam;
import com.cyvozo.gift.giftwall.delegate.presenter.GiftListPresenter;
import com.cyvozo.gift.giftwall.delegate.presenter.PackersPresenter;
import com.cyvozo.gift.giftwall.delegate.presenter.ScorePresenter;
import com.cyvozo.gift.giftwall.factory.GiftWallSubmoduleFactory;
import com.cyvozo.gift.giftwall.holder.CountHolder;
import com.cyvozo.gift.giftwall.holder.EmptyHolder;
import com.cyvozo.gift.giftwall.holder.IntHolder;
import com.cyvozo.gift.giftwall.holder.PlainHolder;
import com.cyvozo.gift.giftwall.slider.PagePositionSource;
import com.cyvozo.gift.giftwall.slider.gift.GiftWallSliderCallback;
import com.cyvozo.gift.giftwall.slider.gift.GiftWallSliderContainer;
import com.cyvozo.gift.giftwall.slider.packers.PackersWallSliderContainer;
import com.cyvozo.gift.giftwall.slider.packers.page.callback.PackersSelectListener;
import com.cyvozo.gift.giftwall.slider.score.ScoreWallSliderContainer;
import com.cyvozo.gift.giftwall.slider.score.callback.ScoreItemListener;
import com.cyvozo.gift.giftwall.slider.vehicle.VehicleWallListCallback;
import com.cyvozo.gift.giftwall.slider.vehicle.VehicleWallSliderContainer;
import com.cyvozo.gift.giftwall.slider.vehicle.callback.VehicleItemListener;
import com.cyvozo.gift.giftwall.slider.vehicle.model.entity.VehicleModel;
import com.cyvozo.gift.giftwall.slider.vehicle.model.entity.VehicleWallListModel;
import com.cyvozo.gift.giftwall.slider.vehicle.presenter.VehiclePresenter;
import com.cyvozo.gift.giftwall.slider.vip.VipWallListener;
import com.cyvozo.gift.giftwall.slider.vip.VipWallSliderContainer;
import com.cyvozo.gift.giftwall.slider.vip.listener.GiftClickListener;
import com.cyvozo.gift.giftwall.slider.vip.presenter.VipGiftListPresenter;
import com.cyvozo.gift.giftwall.top.GiftTopTabView;
import com.cyvozo.gift.giftwall.top.LuckGiftBannerView;
import com.cyvozo.gift.giftwall.top.TopView;
import com.cyvozo.gift.giftwall.util.GiftWallTrackUtil;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.network.NetworkStateEvent;
import com.quavatro.cyvozo.mechanism.switchinfo.SwitchNetManager;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGiftWallTabShow;
import com.quavatro.cyvozo.tracker.Trackers;
import com.quavatro.cyvozo.user.account.AccountRecord;
import com.tencent.mmkv.MMKV;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GiftWallDelegate extends RelativeLayout implements GiftWallView, VehicleWallListCallback, VipWallListener, GiftTopTabView.SliderViewCallBack, LuckGiftBannerView.LuckGiftBannerListener {


    /**
     * Fallback for the initially selected gift id. init reads it only when the preference stored
     * under builder.tabKey holds 0.
     */
    private final PreferenceHelper.IntPreference defaultSelectGiftId = PreferenceHelper.getInt("default_select_gift_id", 0);
    /**
     * applyBannerGift sets this to false once it auto-selects a gift with isShowBanner. After
     * that, the banner-first branch of prepareGiftList never runs again while the stored value
     * stays false.
     */
    PreferenceHelper.BooleanPreference luckGiftFirst = PreferenceHelper.getBoolean("sp_key_luck_gift_first", true);//默认为true
    /**
     * Holds the "prefs_red_packet_selected" flag, which limits the red-packet auto-selection in
     * prepareGiftList to the first time it applies. The field is set during construction, so MMKV
     * has to be initialized before this view is created.
     */
    private MMKV mmkv = MMKV.defaultMMKV();

    /**
     * Presenter created in init. It calls setData when the gift tab's list arrives, and is
     * reloaded by show, network events and init itself.
     */
    private GiftListPresenter giftController;
    private PackersPresenter packersController;
    private ScorePresenter scoreController;
    /**
     * Both animators are created lazily on first use and reused. notifyChanged sets both to null,
     * so a wall that is initialized again builds fresh ones.
     */
    private ObjectAnimator hideAnimator;
    private ObjectAnimator showAnimator;
    private Builder builder;
    /**
     * The gift last sent, or the one shown in the bottom view by the most recent tab switch.
     * sendGiftEnd reads its id to close a combo, so it has to be set before a continuous-send
     * countdown ends.
     */
    private GiftModel selectedGift;
    private final GiftWallSubmoduleFactory submoduleFactory;
    /**
     * Set by GiftWallUpdateEvent. show() reloads the gift list once and then clears the flag, so
     * repeated events cause a single reload.
     */
    private boolean giftUpdated = false;
    /**
     * Backing list for the gift tab. Each entry carries its own isSelected flag, which the slider
     * renders when the list is pushed to it.
     */
    private final List<GiftModel> gifts = new ArrayList<>();
    /**
     * Rebuilt from each PackersListModel by fillPackersList. Only entries that have a gift are
     * kept.
     */
    private final List<PackersModel> packersList = new ArrayList<>();
    /**
     * Score tab list. prepareScoreList tags every entry with FROM_TYPE_SCORE so that sendGift
     * reports it with source code 5.
     */
    private final List<GiftModel> scoreGifts = new ArrayList<>();

    private final List<VehicleModel> vehicles = new ArrayList<>();
    private VehiclePresenter vehicleController;
    /**
     * Remembered across reloads. prepareVehicleGifts re-marks the fresh entry whose gift id
     * matches this one and deselects every other entry.
     */
    private VehicleModel selectedVehicle;


    private VipGiftListPresenter vipController;
    private final List<GiftModel> vipGifts = new ArrayList<>();
    /**
     * Remembered VIP selection. prepareVipList compares fresh entries with it by gift id.
     */
    private GiftModel selectedVipGift;


    /**
     * Remembered score selection. It is carried into each reloaded score list by id.
     */
    private GiftModel selectedScoreGift;
    /**
     * The backpack entry last tapped or auto-selected. preparePackersList keeps this very object
     * and refreshes its using flag and gift count from the matching fresh entry.
     */
    private PackersModel selectedPackers;

    {
        // Instance initializers run after the RelativeLayout constructor returns, so getContext()
        // already returns the context given to whichever of the three constructors was called.
        submoduleFactory = new GiftWallSubmoduleFactory(getContext());
    }

    /**
     * Shared by every send in one combo. sendGift replaces it with the current time in
     * milliseconds unless combo is 2, and sendGiftEnd reports it together with the gift id.
     */
    private String comboCode = "";
    /**
     * Read by selectDefaultGift and set by the auto-selection helpers. prepareGiftList has a
     * parameter with the same name that hides it there, so that method reaches the field only
     * through this.selectedGiftId.
     */
    private int selectedGiftId = 0; // default gift id
    /**
     * Attached with observeForever in observeWallet, so it keeps receiving values without a
     * lifecycle owner until unobserveWallet removes it. Gold is turned into a string, and the
     * other two purse values go straight to updateBalance.
     */
    private Observer<PurseData> purseObserver = new Observer<PurseData>() {
        @Override
        public void onChanged(PurseData purseData) {
            onPurseChanged(purseData);
        }

        public void onPurseChanged(PurseData purseData) {
            updateBalance(String.valueOf(purseData.getGold()), purseData.getBlack_diamond(), purseData.getGift_point());
        }
    };
    private Observer<FirstRechargeResult> firstRechargeObserver = new Observer<FirstRechargeResult>() {
        @Override
        public void onChanged(FirstRechargeResult firstRechargeResult) {
            onFirstRechargeChanged(firstRechargeResult);
        }

        public void onFirstRechargeChanged(FirstRechargeResult firstRechargeResult) {
            // A null result is treated like a result for a user who is not fresh, so the bottom
            // view gets the second label.
            if (firstRechargeResult != null && firstRechargeResult.getFreshUser()) {
                setBottomViewChargeText("首充有礼");
            } else {
                setBottomViewChargeText("充值");
            }
        }
    };

    public GiftWallDelegate(Context context) {
        super(context);
    }

    public GiftWallDelegate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftWallDelegate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Resets the page lists and removes all children, then adds the views in an order the layout
     * rules rely on. The bottom view comes first so each slider can sit above its id, and the
     * sliders come before the top view so it can sit above the gift container. The number picker
     * is added last so it is drawn over the rest. Presenters are created next, then the initial
     * gift id is read and the view is registered on EventBus. Returns this so Builder.build can
     * hand it back.
     */
    @Override
    public GiftWallView init(Builder builder) {
        this.builder = builder;

        gifts.clear();

        // Only gifts, packersList and vipGifts are cleared here. scoreGifts and vehicles are
        // replaced when their next load arrives.
        if (packersList.size() != 0) {
            packersList.clear();
        }

        vipGifts.clear();

        // A failure while removing children is only logged, and the rebuild carries on.
        try {
            this.removeAllViews();
        } catch (Exception e) {
            AppLogger.log(e.getMessage());
        }

        addBottomView();
        addGiftSlider();
        addPackersSlider();
        addScoreSlider();
        addVehicleSlider();
        addVipSlider();

        // With hideTop neither the top view nor the luck banner is added. addGiftTopTab then
        // anchors the tab strip above the gift container whenever the factory reports no top view.
        if (!this.builder.hideTop) {
            addTopView();
        }
        // The continuous-send view exists only when VIP is not hidden. selectGift checks the same
        // flag before trying to show it.
        if (!this.builder.hideVip) {
            addContinueSendView();
        }

        addGiftTopTab();
        if (!this.builder.hideTop) {
            addLuckGiftBanner();
        }
        addSelectNumView();

        GiftListProvider giftListProvider = new GiftListProvider(this.builder.tabKey, this.builder.sliderPadding, this.builder.userId);
        giftController = new GiftListPresenter(this, giftListProvider);
        // showBottom has no setter on the Builder and defaults to false, so the gift list is
        // requested on every init.
        if (!this.builder.showBottom) {
            giftController.load();
        }

        //添加背包
        PackersListProvider packersListProvider = new PackersListProvider(1);
        packersController = new PackersPresenter(this, packersListProvider);

        // 新增积分的页卡
        com.cyvozo.gift.giftwall.delegate.model.manager.gift.GiftListProvider scoreGiftListProvider = new com.cyvozo.gift.giftwall.delegate.model.manager.gift.GiftListProvider(this.builder.sliderPadding, this.builder.userId);
        scoreController = new ScorePresenter(this, scoreGiftListProvider);

        //添加座驾
        vehicleController = new VehiclePresenter(this);
        //添加vip页卡
        vipController = new VipGiftListPresenter(this, new GiftListParam(this.builder.userId, this.builder.sliderPadding));

        // Example: if the tabKey preference holds 0 and default_select_gift_id also holds 0,
        // selectedGiftId stays 0. prepareGiftList then falls back to its red-packet, banner or
        // first-gift rules.
        PreferenceHelper.IntPreference intPreference = PreferenceHelper.getInt(this.builder.tabKey, 0);
        selectedGiftId = intPreference.getValue() == 0 ? defaultSelectGiftId.getValue() : intPreference.getValue();

        // The wall hears the balance and send results (AccountRecord, PlainHolder, IntHolder…) until notifyChanged.
        scrollToTop();
        return this;
    }

    /**
     * The picker is aligned to the parent bottom and added after every other child, so it overlays
     * the bottom view when shown. A chosen value goes to applySelectedNum, and closing the picker
     * only resets the bottom view's arrow icon.
     */
    private void addSelectNumView() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        SelectNumView selectNumView = (SelectNumView) submoduleFactory.createSelectNumView();
        selectNumView.setGiftWallSelectNumListener(new SelectNumView.SelectNumListener() {
            @Override
            public void onNumSelected(String string) {
                applySelectedNum(string);
            }
            @Override
            public void onClosed() {
                setSelectNumIcon(false);
            }
        });
        addView(selectNumView, params);
    }

    /**
     * Writes the chosen amount text onto the bottom view without parsing it, then resets the icon
     * and hides the picker.
     */
    private void applySelectedNum(String string) {
        BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
        if (bottomView != null)
            bottomView.setNum(string);
        setSelectNumIcon(false);
        closeSelectNumPanel();
    }


    /**
     * The top view sits above the gift container only when the factory reports that container's
     * id. The factory uses -1 to mean it has none.
     */
    private void addTopView() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (submoduleFactory.getGiftContainerId() != -1) {
            params.addRule(RelativeLayout.ABOVE, submoduleFactory.getGiftContainerId());
        }
        addView(submoduleFactory.createTopView(builder.tabKey, builder.topMargin), params);
    }

    /**
     * The banner anchors above the tab strip if there is one, otherwise above the gift container.
     * Its clicks come back through onBannerClick.
     */
    private void addLuckGiftBanner() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (submoduleFactory.getGiftContainerId() != -1) {
            if (submoduleFactory.getGiftTopTabView() != null) {
                params.addRule(RelativeLayout.ABOVE, submoduleFactory.getGiftTopTabView().getId());
            } else {
                params.addRule(RelativeLayout.ABOVE, submoduleFactory.getGiftContainer().getId());
            }
        }
        LuckGiftBannerView luckGiftBannerView = (LuckGiftBannerView) submoduleFactory.createLuckGiftBanner();
        luckGiftBannerView.setLuckGiftBannerListener(this);
        addView(luckGiftBannerView, params);
    }

    /**
     * The tab strip anchors above the top view when one exists, otherwise above the gift
     * container. Tab changes come back through onPageSelected.
     */
    private void addGiftTopTab() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (submoduleFactory.getGiftContainerId() != -1) {
            if (submoduleFactory.getTopView() != null) {
                params.addRule(RelativeLayout.ABOVE, submoduleFactory.getTopView().getId());
            } else {
                params.addRule(RelativeLayout.ABOVE, submoduleFactory.getGiftContainer().getId());
            }
        }
        GiftTopTabView giftTopTabView = (GiftTopTabView) submoduleFactory.createTopTabView();
        giftTopTabView.setOnSliderViewCallBack(this);
        addView(giftTopTabView, params);
    }

    /**
     * Builds the gift-page slider at full screen width and builder.maxHeight, placed above the
     * bottom view when its id is known. The builder's topMargin, bottomMargin and sliderMode go to
     * the slider's indicator, divider and background setters.
     */
    private void addGiftSlider() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (submoduleFactory.getBottomViewId() != -1) {
            params.addRule(RelativeLayout.ABOVE, submoduleFactory.getBottomViewId());
        }
        int screenWidth = DensityUtil.getScreenWidth(getContext());

        GiftWallSliderContainer.Builder sliderBuilder = new GiftWallSliderContainer.Builder(getContext())
                .setWidth(screenWidth)
                .setHeight(builder.maxHeight)
                .setIndicatorRes(builder.topMargin)
                .setDividerColor(builder.bottomMargin)
                .setBackgroundColor(builder.sliderMode)
                .setCallback(new GiftWallSliderCallback() {
                    @Override
                    public void onGiftSelected(GiftModel giftModel, boolean send) {
                        // Taps are ignored unless the gift tab is showing. isGiftPage is also true
                        // when there is no tab strip at all.
                        if (!isGiftPage()) {
                            return;
                        }

                        // Marks only the tapped gift, and only when send is true. With send false
                        // every gift ends unselected and null reaches the top and bottom views.
                        // Example: tapping gift 12 with send true leaves just the entries with id
                        // 12 selected.
                        for (GiftModel giftTemp : gifts) {
                            if (giftTemp != null)
                                giftTemp.isSelected = giftTemp.id == giftModel.id && send;
                        }
                        applyGiftSelection(send ? giftModel : null, send);
                    }

                    @Override
                    public void onPageChanged(int pageIndex, int selectedPage) {
                        BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
                        if (bottomView != null)
                            bottomView.setSendVisibility(selectedPage);
                    }
                });
        addView(submoduleFactory.createGiftContainer(sliderBuilder), params);
    }

    /**
     * Builds the backpack slider. Its listener keeps exactly one matching entry of packersList
     * selected and remembers the tapped model in selectedPackers.
     */
    private void addPackersSlider() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (submoduleFactory.getBottomViewId() != -1) {
            params.addRule(RelativeLayout.ABOVE, submoduleFactory.getBottomViewId());
        }
        int screenWidth = DensityUtil.getScreenWidth(getContext());
        PackersWallSliderContainer.Builder sliderBuilder = new PackersWallSliderContainer.Builder(getContext())
                .setMinCount(screenWidth)
                .setHeight(builder.maxHeight)
                .setSpacing(builder.topMargin)
                .setPadding(builder.bottomMargin)
                .setColumns(builder.sliderMode)
                .setListener(new PackersSelectListener() {
                    @Override
                    public void onPackersSelected(PackersModel packersModel) {
                        if (!isPackersPage()) {
                            return;
                        }

                        // Two entries that both have gifts match by gift id. Two entries that both
                        // lack a gift match by item_id and src_type, and a mixed pair never
                        // matches. Example: tapping a gift-less item with item_id 7 and src_type 2
                        // selects every gift-less entry with those values and clears the others.
                        if (packersModel != null) {
                            int size = packersList.size();
                            for (int i = 0; i < size; i++) {
                                PackersModel packersTemp = packersList.get(i);
                                if (packersTemp != null) {
                                    if (packersTemp.getGiftModel() != null &&
                                            packersModel.getGiftModel() != null &&
                                            packersTemp.getGiftModel().id == packersModel.getGiftModel().id) {
                                        packersTemp.setSelect(true);
                                        packersModel.setSelect(true);
                                    } else if (packersTemp.getItem_id() == packersModel.getItem_id() &&
                                            packersTemp.getSrc_type() == packersModel.getSrc_type() &&
                                            packersModel.getGiftModel() == null &&
                                            packersTemp.getGiftModel() == null) {
                                        packersTemp.setSelect(true);
                                        packersModel.setSelect(true);
                                    } else {
                                        packersTemp.setSelect(false);
                                    }
                                }
                            }
                            // selectedPackers becomes the tapped object itself. preparePackersList
                            // later uses it to carry the selection into a reloaded list.
                            selectedPackers = packersModel;
                            applyPackersSelection(packersModel);
                        }
                    }
                });

        addView(submoduleFactory.createPackersContainer(sliderBuilder), params);
    }

    /**
     * Builds the score slider. Page position changes from it are ignored here.
     */
    private void addScoreSlider() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (submoduleFactory.getBottomViewId() != -1) {
            params.addRule(RelativeLayout.ABOVE, submoduleFactory.getBottomViewId());
        }
        int screenWidth = DensityUtil.getScreenWidth(getContext());
        ScoreWallSliderContainer.Builder sliderBuilder = new ScoreWallSliderContainer.Builder(getContext())
                .setWidth(screenWidth)
                .setHeight(builder.maxHeight)
                .setIndicatorDrawable(builder.topMargin)
                .setBorderColor(builder.bottomMargin)
                .setSpacing(builder.sliderMode)
                .setListener(new ScoreItemListener() {
                    @Override
                    public void onGiftSelected(GiftModel giftModel, boolean send) {
                        if (!isScorePage()) {
                            return;
                        }
                        // Single selection by gift id, as on the gift tab, except that send is
                        // always passed as true. The tapped model is remembered in
                        // selectedScoreGift so the next reload keeps it.
                        if (giftModel != null) {
                            int size = scoreGifts.size();
                            for (int i = 0; i < size; i++) {
                                GiftModel giftTemp = scoreGifts.get(i);
                                if (giftTemp != null) {
                                    if (giftTemp.id == giftModel.id) {
                                        giftTemp.isSelected = true;
                                        giftModel.isSelected = true;
                                    } else {
                                        giftTemp.isSelected = false;
                                    }
                                }
                            }
                            selectedScoreGift = giftModel;
                            applyScoreSelection(giftModel, true);
                        }
                    }

                    @Override
                    public void onPositionChanged(int previousPage, int selectedPage) {

                    }
                });
        addView(submoduleFactory.createScoreContainer(sliderBuilder), params);
    }

    /**
     * Builds the vehicle slider. Its listener selects by gift id and remembers the tapped model in
     * selectedVehicle.
     */
    private void addVehicleSlider() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (submoduleFactory.getBottomViewId() != -1) {
            params.addRule(RelativeLayout.ABOVE, submoduleFactory.getBottomViewId());
        }
        int screenWidth = DensityUtil.getScreenWidth(getContext());
        VehicleWallSliderContainer.Builder sliderBuilder = new VehicleWallSliderContainer.Builder(getContext())
                .setWidth(screenWidth)
                .setHeight(builder.maxHeight)
                .setIndicatorRes(builder.topMargin)
                .setEmptyIconRes(builder.bottomMargin)
                .setMargin(builder.sliderMode)
                .setCallBack(new VehicleItemListener() {
                    @Override
                    public void onVehicleClick(VehicleModel vehicleModel) {
                        if (!isVehiclePage()) {
                            return;
                        }
                        // Vehicles match only by gift id, so an entry without a gift is always
                        // deselected by a tap.
                        if (vehicleModel != null) {
                            int size = vehicles.size();
                            for (int i = 0; i < size; i++) {
                                VehicleModel packersTemp = vehicles.get(i);
                                if (packersTemp != null) {
                                    if (packersTemp.getGiftModel() != null &&
                                            vehicleModel.getGiftModel() != null &&
                                            packersTemp.getGiftModel().id == vehicleModel.getGiftModel().id) {
                                        packersTemp.setSelect(true);
                                        vehicleModel.setSelect(true);
                                    } else {
                                        packersTemp.setSelect(false);
                                    }
                                }
                            }
                            selectedVehicle = vehicleModel;
                            applyVehicleSelection(vehicleModel);
                        }

                    }
                });
        addView(submoduleFactory.createVehicleContainer(sliderBuilder), params);
    }

    /**
     * Builds the VIP slider. Its listener selects by gift id and remembers the tapped gift in
     * selectedVipGift.
     */
    private void addVipSlider() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (submoduleFactory.getBottomViewId() != -1) {
            params.addRule(RelativeLayout.ABOVE, submoduleFactory.getBottomViewId());
        }
        int screenWidth = DensityUtil.getScreenWidth(getContext());
        VipWallSliderContainer.Builder sliderBuilder = new VipWallSliderContainer.Builder(getContext())
                .width(screenWidth)
                .height(builder.maxHeight)
                .indicatorDrawable(builder.topMargin)
                .padding(builder.bottomMargin)
                .emptyDrawable(builder.sliderMode)
                .callBack(new GiftClickListener() {

                    @Override
                    public void onGiftClick(GiftModel giftModel) {
                        if (!isVipPage()) {
                            return;
                        }
                        // A null tap is ignored. Otherwise exactly the entries with the tapped id
                        // stay selected.
                        if (giftModel != null) {
                            int size = vipGifts.size();
                            for (int i = 0; i < size; i++) {
                                GiftModel giftTemp = vipGifts.get(i);
                                if (giftTemp != null) {
                                    if (giftTemp.id == giftModel.id) {
                                        giftTemp.isSelected = true;
                                        giftModel.isSelected = true;
                                    } else {
                                        giftTemp.isSelected = false;
                                    }
                                }
                            }
                            selectedVipGift = giftModel;
                            applyVipSelection(giftModel);
                        }
                    }
                });

        addView(submoduleFactory.createVipContainer(sliderBuilder), params);
    }

    /**
     * Pushes the list and selection to the VIP slider, the bottom view and the continuous-send
     * view. For a non-null gift it also applies the VIP send mode on the VIP tab, and shows a
     * toast when userVipLevel is below giftLevel. Example: user level 2 on a level-4 gift gives a
     * toast built from vipLevelName(4). A null gift disables sending on the VIP tab.
     */
    private void applyVipSelection(GiftModel selectedVipGift) {
        VipWallSliderContainer sliderContainer = submoduleFactory.getVipContainer();
        if (sliderContainer != null)
            sliderContainer.updateGiftList(vipGifts, selectedVipGift);
        BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
        if (bottomView != null)
            bottomView.updateChosenGift(selectedVipGift);
        ContinueSendView continueSendView = (ContinueSendView) submoduleFactory.getContinueSendView();
        if (continueSendView != null) {
            continueSendView.updateChosenGift(selectedVipGift, true);
        }

        if (selectedVipGift != null) {
            setSendVipLimit(selectedVipGift);
            if (selectedVipGift.userVipLevel < selectedVipGift.giftLevel) {
                String vipLevelName = vipLevelName(selectedVipGift.giftLevel);
                ToastUtils.show(vipLevelName + "（vip等级）及以上vip才可赠送哦~");
            }
        } else {
            setVipHaveDataBottomView(false);
        }

    }

    /**
     * vehicleModel has to be non-null, which the only caller checks. The whole list goes to the
     * slider, and only the vehicle's gift goes to the bottom and continuous-send views.
     */
    private void applyVehicleSelection(VehicleModel vehicleModel) {
        VehicleWallSliderContainer sliderContainer = submoduleFactory.getVehicleContainer();
        if (sliderContainer != null)
            sliderContainer.setData(vehicles, vehicleModel);
        BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
        if (bottomView != null)
            bottomView.updateChosenGift(vehicleModel.getGiftModel());
        ContinueSendView continueSendView = (ContinueSendView) submoduleFactory.getContinueSendView();
        if (continueSendView != null) {
            continueSendView.updateChosenGift(vehicleModel.getGiftModel(), true);
        }
    }


    /**
     * Score counterpart of applyGiftSelection without the top view and banner. The send flag is
     * passed through unchanged.
     */
    private void applyScoreSelection(GiftModel giftModel, boolean send) {
        ScoreWallSliderContainer sliderContainer = (ScoreWallSliderContainer) submoduleFactory.getScoreContainer();
        if (sliderContainer != null)
            sliderContainer.setData(scoreGifts, giftModel);
        BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
        if (bottomView != null)
            bottomView.updateChosenGift(giftModel, send);
        ContinueSendView continueSendView = (ContinueSendView) submoduleFactory.getContinueSendView();
        if (continueSendView != null) {
            continueSendView.updateChosenGift(giftModel, send);
        }
    }

    /**
     * Backpack counterpart. packersModel has to be non-null, as the tap listener guarantees, and
     * its gift may be null for gift-less items.
     */
    private void applyPackersSelection(PackersModel packersModel) {
        PackersWallSliderContainer sliderContainer = (PackersWallSliderContainer) submoduleFactory.getPackersContainer();
        if (sliderContainer != null)
            sliderContainer.updateData(packersList, packersModel);
        BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
        if (bottomView != null)
            bottomView.updateChosenGift(packersModel.getGiftModel());
        ContinueSendView continueSendView = (ContinueSendView) submoduleFactory.getContinueSendView();
        if (continueSendView != null) {
            continueSendView.updateChosenGift(packersModel.getGiftModel(), true);
        }
    }

    /**
     * Used when the gift tab's own selection changes. It binds the top view and re-pushes the full
     * list so the slider redraws the isSelected flags already written. It then updates the bottom
     * and continuous-send views and refreshes the luck banner or red-packet notice.
     */
    private void applyGiftSelection(GiftModel selectedGift, boolean send) {
        TopView topView = submoduleFactory.getTopView();
        if (topView != null) {
            topView.bindGiftModel(selectedGift, send);
        }
        GiftWallSliderContainer sliderContainer = (GiftWallSliderContainer) submoduleFactory.getGiftContainer();
        if (sliderContainer != null)
            sliderContainer.setGifts(gifts, -1);
        BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
        if (bottomView != null) {
            bottomView.updateChosenGift(selectedGift, send);
        }
        ContinueSendView continueSendView = (ContinueSendView) submoduleFactory.getContinueSendView();
        if (continueSendView != null) {
            continueSendView.updateChosenGift(selectedGift, send);
        }

        // 更新幸运礼物banner
        updateBannerFor(selectedGift);
    }

    /**
     * Like applyGiftSelection but without re-pushing slider data, because prepareGiftList calls it
     * mid-loop and pushes the list itself afterwards. The bottom view is touched only while the
     * gift tab is showing, so a background gift reload does not replace another tab's chosen item.
     */
    private void applyCrossSelection(GiftModel selectedGift, boolean send) {
        TopView topView = submoduleFactory.getTopView();
        if (topView != null) {
            topView.bindGiftModel(selectedGift, send);
        }
        BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
        if (bottomView != null && isGiftPage()) {
            bottomView.updateChosenGift(selectedGift, send);
        }
        ContinueSendView continueSendView = (ContinueSendView) submoduleFactory.getContinueSendView();
        if (continueSendView != null) {
            continueSendView.updateChosenGift(selectedGift, send);
        }
        updateBannerFor(selectedGift);
    }

    /**
     * The bottom view is aligned to the parent bottom and created first, so the factory can report
     * its id to the later layout rules. Its listener routes send, charge, exchange and
     * amount-picker taps.
     */
    private void addBottomView() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        BottomView bottomView = (BottomView) submoduleFactory.createBottomView(builder.tabKey, builder.topMargin);
        bottomView.setGiftWallBottomListener(new BottomView.GiftWallBottomListener() {
            @Override
            public void onSendGift(GiftModel giftModel) {
                // Without a chosen gift or a listener, a send tap does nothing.
                if (giftModel == null)
                    return;

                if (builder.listener == null)
                    return;

                // Types 0 to 2 are sent with combo 1 when bundle is at most 1, otherwise 0. Type 4
                // opens the red-packet flow instead of sending, and every other type is sent with
                // combo 0. Example: type 1 with bundle 10 gives combo 0, so no continuous-send
                // combo starts.
                switch (giftModel.type) {

                    case 0:
                    case 1:
                    case 2:
                        sendGift(giftModel, giftModel.bundle <= 1 ? 1 : 0);
                        break;
                    case 4: //红包
                        builder.listener.onRedPacketClick();
                        break;
                    default:
                        sendGift(giftModel, 0);
                        break;
                }
            }

            @Override
            public void onChargeClick() {
                if (builder.listener != null)
                    builder.listener.onChargeClick();
            }

            @Override
            public void onExchargeClick() {
                if (builder.listener != null)
                    builder.listener.onExchangeClick();
            }

            @Override
            public void onNumClick() {
                openSelectNumPanel();
            }
        });
        addView(bottomView, params);
    }

    /**
     * Shows the picker and flips the bottom view's icon to its open state. applySelectedNum and
     * the picker's close callback undo both.
     */
    private void openSelectNumPanel() {
        setSelectNumPanelShow();
        setSelectNumIcon(true);
    }

    private void setSelectNumPanelShow() {
        SelectNumView selectNumView = submoduleFactory.getSelectNumView();
        if (selectNumView != null)
            selectNumView.show();
    }

    private void closeSelectNumPanel() {
        SelectNumView selectNumView = submoduleFactory.getSelectNumView();
        if (selectNumView != null) {
            selectNumView.hide();
        }
    }

    private void setSelectNumIcon(boolean show) {
        BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
        if (bottomView != null)
            bottomView.setNumIcon(show);
    }

    /**
     * Shows the send button and the continuous-send view only for type-1 gifts whose bundle is at
     * most 1, and only when hideVip is false so that view was created. Any other gift leaves both
     * views as they were.
     */
    @Override
    public void selectGift(GiftModel giftModel) {
        // 显示连送按钮
        if (giftModel != null && giftModel.type == 1) {
            if (giftModel.bundle > 1)
                return;

            if (builder.hideVip)
                return;

            ContinueSendView continueSendView = (ContinueSendView) submoduleFactory.getContinueSendView();
            BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
            if (continueSendView != null && bottomView != null) {
                bottomView.setSendVisibility(View.VISIBLE);
                continueSendView.show();
            }
        }
    }

    /**
     * Placed at the bottom right of the parent, over the bottom view's send area. The rules are
     * added only when the factory knows the bottom view's id.
     */
    private void addContinueSendView() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (submoduleFactory.getBottomViewId() != -1) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        ContinueSendView continueSendView = (ContinueSendView) submoduleFactory.createContinueSendView();
        continueSendView.setContinueSendListener(new ContinueSendView.ContinueSendListener() {
            @Override
            public void onCountdownEnd() {
                ContinueSendView continueSendView = (ContinueSendView) submoduleFactory.getContinueSendView();
                if (continueSendView != null) {
                    continueSendView.setVisibility(GONE);
                }

                BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
                if (bottomView != null) {
                    bottomView.setSendVisibility(View.VISIBLE);
                }

                sendGiftEnd();
            }

            // Reports the combo end with selectedGift's id and the comboCode shared by that
            // combo's sends. Nothing is reported without a listener or a selected gift.
            public void sendGiftEnd() {
                ReqContinueGiftEndParam reqContinueGiftEndParam = new ReqContinueGiftEndParam();

                if (builder.listener == null)
                    return;

                if (selectedGift == null)
                    return;

                reqContinueGiftEndParam.gift_id = selectedGift.id;
                reqContinueGiftEndParam.combo_code = comboCode;

                builder.listener.sendContinueGiftEnd(reqContinueGiftEndParam);
            }

            @Override
            public void onContinue(GiftModel giftModel) {
                sendGift(giftModel, 2);
            }
        });
        addView(continueSendView, params);
    }

    @Override
    public void show() {
        playShowAnimation();

        WalletManager.Companion.getInstance().refresh();

        if (giftUpdated) {
            giftController.load();
            giftUpdated = false;
        }
        observeWallet();

        refreshPackersIfSelected();
        refreshScore();//积分的数据需要刷新
        loadPointSwitch();
        prepareVehicleList();
        loadVipList();
        notifyPageChanged(submoduleFactory.getGiftTopTabView() != null ? submoduleFactory.getGiftTopTabView().getSelectedPage() : 0);
        if (submoduleFactory.getGiftTopTabView() != null) {
            trackTab(submoduleFactory.getGiftTopTabView().getSelectedPage());
        }
    }

    @Override
    public void hide() {
        setVisibility(VISIBLE);

        if (builder.listener != null)
            builder.listener.playShowAnimation();

        WalletManager.Companion.getInstance().refresh();
        observeWallet();

        refreshPackersIfSelected();
        refreshScore();//积分的数据需要刷新
        loadPointSwitch();
        if (submoduleFactory.getGiftTopTabView() != null) {
            trackTab(submoduleFactory.getGiftTopTabView().getSelectedPage());
        }
    }

    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            hideWithAnimation();
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public void dismiss() {
        TopView topView = submoduleFactory.getTopView();
        if (topView == null)
            return;
        topView.hideContent();
    }

    @Override
    public void reset() {
        TopView topView = submoduleFactory.getTopView();
        if (topView == null)
            return;
        topView.setSelectGiftViewVisibility(View.VISIBLE);
    }

    @Override
    public void setBottomView(View view) {
        TopView topView = submoduleFactory.getTopView();
        if (topView == null)
            return;
        topView.setContentView(view);
    }

    /**
     * Posting an IntHolder reaches this view's own IntHolder handler, which reloads the backpack
     * through packersController. It is delivered only while this view is registered on EventBus.
     */
    private void refreshPackersIfSelected() {
        if (isPackersPage()) {
            EventBus.getDefault().post(new IntHolder());
        }
    }

    /**
     * Returns quietly when init has not yet created the score presenter.
     */
    private void refreshScore() {
        ScorePresenter scorePresenter = scoreController;
        if (scorePresenter == null) {
            return;
        }
        scorePresenter.load();
    }

    /**
     * Fetches the point switch and applies the result on the main thread. Any error hides the
     * point marker on the tab strip.
     */
    private void loadPointSwitch() {
        SwitchNetManager.fetchPointSwitchIfBubbleEnabled().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onSwitchLoaded((Boolean) o);
            }

            public void onSwitchLoaded(Boolean enabled) {
                setPointSwitch(enabled);
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                onSwitchFailed((Throwable) o);
            }

            public void onSwitchFailed(Throwable throwable) {
                setPointSwitch(false);
            }
        });
    }

    private void setPointSwitch(boolean visible) {
        if (submoduleFactory.getGiftTopTabView() != null) {
            submoduleFactory.getGiftTopTabView().setPointViewVisibility(visible);
        }
    }


    /**
     * Remembers the gift as selectedGift and starts a new comboCode for every combo value except
     * 2. It maps from_type to the source code gt and hands a GiftSendRequest to builder.listener.
     * Combo 1 starts a combo, 2 continues one and 0 is a plain send, and bundles above 1 always go
     * out as 0. Example: a VIP gift with bundle 1 and combo 2 is sent with gt 7, combo 2 and the
     * previous comboCode.
     */
    public void sendGift(final GiftModel gift, int combo) {

        if (gift == null) return;
        this.selectedGift = gift;

        if (combo != 2) {
            comboCode = String.valueOf(System.currentTimeMillis());
        }

        // Regular gifts, and any from_type other than the four checked, are sent with gt 0.
        int gt = 0;
        if (gift.from_type == GiftModel.FROM_TYPE_PACKAGE) {
            gt = 4;
        } else if (gift.from_type == GiftModel.FROM_TYPE_SCORE){
            gt = 5;//积分
        } else if (gift.from_type == GiftModel.FROM_TYPE_VEHICLE){
            gt = 6;//座驾
        } else if (gift.from_type == GiftModel.FROM_TYPE_VIP){
            gt = 7;//vip 礼物
        }
        AppLogger.log("发送:sendGift 的 gt:" , gt + "   from_type= " +gift.from_type);

        // The track code comes only from tabKey, so every send from one wall shares it.
        int trackCode = GiftWallTrackUtil.toTrackCode(this.builder.tabKey);
        this.builder.listener.sendGift2(
                new GiftSendRequest(
                        gift.id,
                        gift.name,
                        gift.type,
                        1,
                        gift.bundle,
                        gift.bundle > 1 ? 0 : combo,
                        gt,
                        comboCode,
                        trackCode,
                        gift));
    }

    @Override
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void scrollToTop() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void notifyChanged() {
        unobserveWallet();
        EventBus.getDefault().unregister(this);
        submoduleFactory.releaseBottomView();
        try {
            this.removeAllViews();
        } catch (Exception e) {
            AppLogger.log(e.getMessage());
        }
        setVisibility(GONE);

        showAnimator = null;
        hideAnimator = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View topView = submoduleFactory.getTopView();
        int top = topView != null ? topView.getTop() : submoduleFactory.getGiftContainer().getTop();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            if (top > event.getY()) {
                hideWithAnimation();
            }
            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setBottomViewChargeText(String chargeText) {
        BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
        if (bottomView != null)
            bottomView.chargeText.setText(chargeText);
    }

    @Override
    public void setSelectedGift(int id) {
        GiftModel giftModel = null;
        for (GiftModel giftTemp : gifts) {
            if (giftTemp != null) {
                if (giftTemp.id == id) {
                    giftTemp.isSelected = true;
                    giftModel = giftTemp;
                } else {
                    giftTemp.isSelected = false;
                }
            }
        }
        applyGiftSelection(giftModel, true);
    }

    /**
     * Only sets a flag, so the reload happens the next time show runs rather than while the wall
     * is hidden.
     */
    public void onEventMainThread(GiftWallUpdateEvent event) {
        giftUpdated = true;
    }

    /**
     * Only triggers a wallet refresh. The new balance reaches the bottom view through
     * purseObserver.
     */
    public void onEventMainThread(PlainHolder plainHolder) {
        WalletManager.Companion.getInstance().refresh();
    }

    /**
     * Records with an empty label are ignored. Otherwise the label becomes the gold text, and
     * amount and balance fill the other two balance slots.
     */
    public void onEventMainThread(AccountRecord event) {
        if (event == null || TextUtils.isEmpty(event.label)) {
            return;
        }
        updateBalance(event.label, event.amount, event.balance);
    }

    /**
     * Reloads the gift list whenever the network reports OK, but only once the gift container has
     * been created.
     */
    public void onEventMainThread(NetworkStateEvent event) {
        if (Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK) {
            GiftWallSliderContainer giftSliderContainer = (GiftWallSliderContainer) submoduleFactory.getGiftContainer();
            if (giftSliderContainer == null)
                return;
            giftController.load();
        }
    }

    /**
     * A value of -2 also ends any continuous send. After that the vehicle list reloads when the
     * vehicle tab is showing, and otherwise the backpack list reloads whichever tab is showing.
     */
    public void onEventMainThread(IntHolder intHolder) {
        if (intHolder == null) {
            return;
        }
        if (intHolder.value == -2) {
            resetContinueSend();
        }

        if (isVehiclePage()) {
            prepareVehicleList();
            return;
        }
        PackersPresenter packersPresenter = packersController;
        if (packersPresenter != null) {
            packersPresenter.load();
        }
    }


    /**
     * Any non-null EmptyHolder ends the continuous send.
     */
    public void onEventMainThread(EmptyHolder emptyHolder) {
        if (emptyHolder == null) {
            return;
        }

        resetContinueSend();
    }


    /**
     * Counts of -1, -2 and -3 end the continuous send. Every other count is ignored.
     */
    public void onEventMainThread(CountHolder countHolder) {
        if (countHolder == null) {
            return;
        }
        if (countHolder.count == -2 || countHolder.count == -1 || countHolder.count == -3) {
            resetContinueSend();
        }
    }


    @Override
    public void setData(List<GiftModel> gifts) {
        if (!CollectionUtils.isEmpty(gifts)) {
            this.gifts.clear();
            this.gifts.addAll(gifts);
        }

        prepareGiftList(0);

        GiftWallSliderContainer giftSliderContainer = (GiftWallSliderContainer) submoduleFactory.getGiftContainer();
        if (giftSliderContainer != null)
            giftSliderContainer.setCurrentPage(giftSliderContainer.getDefaultSelectedPage());
    }

    @Override
    public void setPackersData(PackersListModel packersListModel) {
        PackersWallSliderContainer packersSliderContainer = (PackersWallSliderContainer) submoduleFactory.getPackersContainer();

        if (packersListModel == null) {
            setPackageNoData(packersSliderContainer);
            return;
        }


        fillPackersList(packersListModel);
        if (CollectionUtils.isEmpty(packersList)) {
            setPackageNoData(packersSliderContainer);
            return;
        }

        enablePackersSend();
        preparePackersList();

        if (packersSliderContainer != null)
            packersSliderContainer.setCurrentPage(packersSliderContainer.getDefaultSelectedPage());
    }

    @Override
    public void setScoreData(GiftListModel giftListModel) {
        ScoreWallSliderContainer scoreSliderContainer = (ScoreWallSliderContainer) submoduleFactory.getScoreContainer();
        if (giftListModel == null) {
            return;
        }

        fillScoreList(giftListModel);
        if (CollectionUtils.isEmpty(scoreGifts)) {
            return;
        }

        enableScoreSend();
        prepareScoreList();

        if (scoreSliderContainer != null)
            scoreSliderContainer.setCurrentPage(scoreSliderContainer.getDefaultSelectedPage());

    }

    /**
     * The send button changes only when the score tab is showing, so another tab's button state is
     * left alone.
     */
    private void enableScoreSend() {
        if (isScorePage()) {
            BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
            if (bottomView != null)
                bottomView.setSendBtnEnable(true);
        }
    }

    /**
     * The send button changes only when the backpack tab is showing, for the same reason as
     * enableScoreSend.
     */
    private void enablePackersSend() {
        if (isPackersPage()) {
            BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
            if (bottomView != null)
                bottomView.setSendBtnEnable(true);
        }
    }

    /**
     * packersSliderContainer has to be non-null here. The button is disabled only on the backpack
     * tab, while the empty state and the end of continuous send always apply.
     */
    private void setPackageNoData(PackersWallSliderContainer packersSliderContainer) {

        if (isPackersPage()) {
            BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
            if (bottomView != null)
                bottomView.setSendBtnEnable(false);
        }
        packersSliderContainer.showEmptyState();
        resetContinueSend();
    }

    /**
     * Called only from selectScoreTab, after it has checked that the score container exists.
     */
    private void setScoreNoData(ScoreWallSliderContainer scoreSliderContainer) {

        if (isScorePage()) {
            BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
            if (bottomView != null)
                bottomView.setSendBtnEnable(false);
        }

        scoreSliderContainer.showEmpty();
        resetContinueSend();
    }

    /**
     * Ends any running combo on the continuous-send view. Callers use it whenever the item it was
     * sending may have changed or vanished.
     */
    private void resetContinueSend() {
        ContinueSendView continueSendView = (ContinueSendView) submoduleFactory.getContinueSendView();
        if (continueSendView != null) {
            continueSendView.finishSend();
        }
    }

    /**
     * Only entries with a non-null gift are kept. A null entry, or an entry without a gift, is
     * skipped, and the entries after it are still kept. A model with no item_list leaves
     * packersList empty.
     */
    private void fillPackersList(PackersListModel packersListModel) {
        if (packersList.size() != 0) {
            packersList.clear();
        }
        if (!CollectionUtils.isEmpty(packersListModel.item_list)) {
            for (PackersListModel.ItemListBean item : packersListModel.item_list) {
                if (item != null && item.gift != null) {
                    PackersModel packersModel = new PackersModel();
                    // The item count is written onto the gift object as well as onto the wrapper,
                    // so both carry the owned quantity.
                    item.gift.count = item.count;
                    packersModel.setGiftModel(item.gift);
                    packersModel.setCount(item.count);
                    packersList.add(packersModel);
                } else {
                    continue;
                }
            }
        }
    }

    /**
     * A model with no gifts leaves scoreGifts empty. setScoreData checks for that right after this
     * call.
     */
    private void fillScoreList(GiftListModel giftListModel) {
        if (scoreGifts.size() != 0) {
            scoreGifts.clear();
        }
        if (giftListModel != null && !CollectionUtils.isEmpty(giftListModel.gifts)) {

            scoreGifts.addAll(giftListModel.gifts);
        }
    }

    /**
     * The show animator is built once and reused, so the screen height read at creation stays
     * fixed.
     */
    @Override
    public void playShowAnimation() {
        // Visibility is switched on before the animator starts, so the slide-in is visible from
        // its first frame. The listener is notified every time, even when the animator was reused.
        setVisibility(VISIBLE);

        if (showAnimator == null) {
            showAnimator = createShowAnimator(GiftWallDelegate.this, 200);
        }
        showAnimator.start();

        if (builder.listener != null) {
            builder.listener.playShowAnimation();
        }
    }

    /**
     * LiveData ignores a second observeForever with the same observer, so repeated show or hide
     * calls do not stack callbacks. Each call delivers the current value right away if one is set.
     * The registrations are undone by unobserveWallet.
     */
    private void observeWallet() {
        WalletManager.Companion.getInstance().getPurseLiveData().observeForever(purseObserver);
        WalletManager.Companion.getInstance().getFirstRechargeLiveData().observeForever(firstRechargeObserver);
    }

    private void unobserveWallet() {
        WalletManager.Companion.getInstance().getPurseLiveData().removeObserver(purseObserver);
        WalletManager.Companion.getInstance().getFirstRechargeLiveData().removeObserver(firstRechargeObserver);
    }

    /**
     * Does nothing when the wall is not visible. Otherwise it closes the amount picker, starts the
     * hide animator (which sets GONE at its end) and tells the listener setLoading(true). It also
     * stops continuous send and the score presenter and detaches the wallet observers.
     */
    private void hideWithAnimation() {
        if (isShowing()) {
            closeSelectNumPanel();
            setSelectNumIcon(false);

            if (hideAnimator == null) {
                hideAnimator = createHideAnimator(GiftWallDelegate.this, 200);
            }
            hideAnimator.start();

            if (builder.listener != null) {
                builder.listener.setLoading(true);
            }

            ContinueSendView continueSendView = (ContinueSendView) submoduleFactory.getContinueSendView();
            if (continueSendView != null) {
                continueSendView.stop();
            }

            ScorePresenter scorePresenter = scoreController;
            if (scorePresenter != null) {
                scorePresenter.onStop();
            }
            unobserveWallet();
        }
    }

    /**
     * Slides in from one screen height below to 0 while fading from alpha 0 to 1 over duration ms.
     * Example: on a 2340 px tall screen, translationY runs from 2340 to 0 in 200 ms.
     */
    private ObjectAnimator createShowAnimator(View target, int duration) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat("translationY", DensityUtil.getScreenHeight(getContext()), 0),
                PropertyValuesHolder.ofFloat("alpha", 0, 1));
        objectAnimator.setDuration(duration);
        return objectAnimator;
    }

    /**
     * Mirror of the show animator: it slides down by one screen height while fading out, then sets
     * GONE so isShowing turns false. Android calls onAnimationEnd after onAnimationCancel too, so
     * a cancelled hide still ends GONE.
     */
    private ObjectAnimator createHideAnimator(View target, int duration) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat("translationY", 0, DensityUtil.getScreenHeight(getContext())),
                PropertyValuesHolder.ofFloat("alpha", 1, 0));
        objectAnimator.setDuration(duration);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return objectAnimator;
    }

    @Override
    public void onPageSelected(int selectedPage) {
        AppLogger.log("礼物墙滑动：selectedPage：" + selectedPage);
        resetContinueSend();

        BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
        if (bottomView != null)
            bottomView.updateChosenGift(null, false);
        if (selectedPage == 0) {
            selectGiftTab();
        } else if (selectedPage == 1) {
            selectPackersTab();
        } else if (selectedPage == 2) {
            selectScoreTab();
        } else if (selectedPage == 3) {
            selectVehicleTab();
        } else if (selectedPage == 4) {
            selectVipTab();
        }
        // 选中非礼物页，底下banner隐藏
        if (selectedPage != 0) {
            setLuckGiftBannerViewVisibility(false);
            hideRedPacketNotice();
        }
        notifyPageChanged(selectedPage);
        trackTab(selectedPage);
    }

    /**
     * Publishes the inner pager position of the selected tab's container through
     * CurrentPageHolder. A missing container, one that is not a PagePositionSource, or an unknown
     * tab gives 0. postValue hands the value to the main thread later, so observers get it after
     * this method returns.
     */
    private void notifyPageChanged(int selectedPage) {
        int pagerPosition = 0;
        if (selectedPage == 0) {
            pagerPosition = submoduleFactory.getGiftContainer() != null && submoduleFactory.getGiftContainer() instanceof PagePositionSource ? ((PagePositionSource) submoduleFactory.getGiftContainer()).getCurrentItemOnViewPager() : 0;

        } else if (selectedPage == 1) {
            pagerPosition = (submoduleFactory.getPackersContainer() != null && submoduleFactory.getPackersContainer() instanceof PagePositionSource ? ((PagePositionSource) submoduleFactory.getPackersContainer()).getCurrentItemOnViewPager() : 0);
        } else if (selectedPage == 2) {
            pagerPosition = (submoduleFactory.getScoreContainer() != null && submoduleFactory.getScoreContainer() instanceof PagePositionSource ? ((PagePositionSource) submoduleFactory.getScoreContainer()).getCurrentItemOnViewPager() : 0);
        } else if (selectedPage == 3) {
            pagerPosition = (submoduleFactory.getVehicleContainer() != null && submoduleFactory.getVehicleContainer() instanceof PagePositionSource ? submoduleFactory.getVehicleContainer().getCurrentItemOnViewPager() : 0);

        } else if (selectedPage == 4) {

            pagerPosition = (submoduleFactory.getVipContainer() != null && submoduleFactory.getVipContainer() instanceof PagePositionSource ? submoduleFactory.getVipContainer().getCurrentItemOnViewPager() : 0);
        }

        CurrentPageHolder.INSTANCE.getPageLiveData().postValue(pagerPosition);

    }

    /**
     * Sends one tab-show event per call. An index outside 0 to 4 sends the event with tab_name
     * left unset.
     */
    private void trackTab(int selectedPage) {
        TrackGiftWallTabShow trackGiftWallTabShow = new TrackGiftWallTabShow();
        if (selectedPage == 0) {

            trackGiftWallTabShow.tab_name = "礼物";
        } else if (selectedPage == 1) {

            trackGiftWallTabShow.tab_name = "背包";
        } else if (selectedPage == 2) {

            trackGiftWallTabShow.tab_name = "积分";
        } else if (selectedPage == 3) {

            trackGiftWallTabShow.tab_name = "座驾";
        } else if (selectedPage == 4) {

            trackGiftWallTabShow.tab_name = "VIP礼物";

        }
        Trackers.getInstance().sendTrackData(trackGiftWallTabShow);
    }

    /**
     * Requests a fresh VIP list, then works from the current vipGifts. The first entry flagged
     * isSelected becomes selectedGift and is shown in the bottom views, and an empty list disables
     * the send button.
     */
    private void selectVipTab() {
        loadVipList();
        BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
        if (bottomView != null) {
            bottomView.showCharge();
        }
        if (CollectionUtils.isEmpty(vipGifts)) {
            if (bottomView != null)
                bottomView.setSendBtnEnable(false);
            return;
        }
        if (bottomView != null)
            bottomView.setSendBtnEnable(true);
        for (GiftModel giftModel : vipGifts) {
            if (!giftModel.isSelected) {
                continue;
            }
            selectedGift = giftModel;
            showGiftInBottom(giftModel);
            if (bottomView != null) {
                bottomView.updateChosenGift(giftModel, true);
            }
            break;
        }
    }

    /**
     * Like selectVipTab for vehicles, but the charge entry is hidden and the selected vehicle's
     * gift is what becomes selectedGift.
     */
    private void selectVehicleTab() {
        prepareVehicleList();
        BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
        if (bottomView != null) {
            bottomView.hideCharge();
        }
        if (CollectionUtils.isEmpty(vehicles)) {
            if (bottomView != null)
                bottomView.setSendBtnEnable(false);
            return;
        }


        if (bottomView != null)
            bottomView.setSendBtnEnable(true);
        for (VehicleModel vehicleModel : vehicles) {
            if (!vehicleModel.getSelect()) {
                continue;
            }
            selectedGift = vehicleModel.getGiftModel();
            showGiftInBottom(vehicleModel.getGiftModel());
            if (bottomView != null) {
                bottomView.updateChosenGift(vehicleModel.getGiftModel(), true);
            }
            break;
        }
    }

    /**
     * Shows the score balance area. An empty list also puts the score slider into its empty state
     * and ends continuous send through setScoreNoData.
     */
    private void selectScoreTab() {

        BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
        if (bottomView != null) {
            bottomView.showScore();
        }
        if (CollectionUtils.isEmpty(scoreGifts)) {
            if (bottomView != null)
                bottomView.setSendBtnEnable(false);
            if (submoduleFactory != null && submoduleFactory.getScoreContainer() != null) {
                setScoreNoData((ScoreWallSliderContainer) submoduleFactory.getScoreContainer());
            }
            return;

        }
        if (bottomView != null)
            bottomView.setSendBtnEnable(true);
        for (GiftModel giftModel : scoreGifts) {
            if (!giftModel.isSelected) {
                continue;
            }
            selectedGift = giftModel;
            showGiftInBottom(giftModel);
            if (bottomView != null) {
                bottomView.updateChosenGift(giftModel, true);
            }
            break;
        }
    }

    /**
     * The IntHolder post makes this view's own handler reload the backpack. The rest of the method
     * works from packersList as it currently stands.
     */
    private void selectPackersTab() {

        EventBus.getDefault().post(new IntHolder());

        BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
        if (bottomView != null) {
            bottomView.hideCharge();
        }
        if (CollectionUtils.isEmpty(packersList)) {
            if (bottomView != null)
                bottomView.setSendBtnEnable(false);
            return;
        }

        if (bottomView != null)
            bottomView.setSendBtnEnable(true);
        for (PackersModel packersModel : packersList) {
            if (!packersModel.isSelect()) {
                continue;
            }
            selectedGift = packersModel.getGiftModel();
            showGiftInBottom(packersModel.getGiftModel());
            if (bottomView != null) {
                bottomView.updateChosenGift(packersModel.getGiftModel(), true);
            }
            break;
        }
    }

    /**
     * The first gift flagged isSelected becomes selectedGift and also drives the luck banner or
     * red-packet notice. When no gift is flagged, the bottom view is cleared and both the banner
     * and the notice are hidden.
     */
    private void selectGiftTab() {
        BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
        if (bottomView != null) {
            bottomView.showCharge();
        }

        if (CollectionUtils.isEmpty(gifts)) {
            if (bottomView != null)
                bottomView.setSendBtnEnable(false);
            return;
        }

        if (bottomView != null)
            bottomView.setSendBtnEnable(true);

        for (GiftModel giftModel : gifts) {
            if (giftModel.isSelected) {
                // if any of the gift is selected then return selected gift model
                selectedGift = giftModel;
                showGiftInBottom(giftModel);
                if (bottomView != null) {
                    bottomView.updateChosenGift(giftModel, true);
                }
                updateBannerFor(giftModel);
                return;
            }
        }
        if (bottomView != null)
            bottomView.updateChosenGift(null, false);

        // if none of the gift is selected
        setLuckGiftBannerViewVisibility(false);
        hideRedPacketNotice(); // 隐藏红包头部
    }

    /**
     * A null gift is ignored. This uses the one-argument update methods of both views.
     */
    private void showGiftInBottom(GiftModel giftModel) {
        if (giftModel == null) return;
        BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
        if (bottomView != null)
            bottomView.updateChosenGift(giftModel);
        ContinueSendView continueSendView = (ContinueSendView) submoduleFactory.getContinueSendView();
        if (continueSendView != null)
            continueSendView.updateChosenGift(giftModel);
    }

    /**
     * Values are passed through as given. Without a bottom view the call does nothing.
     */
    public void updateBalance(String gold, double diamond, double gift) {
        BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
        if (bottomView == null)
            return;
        bottomView.updateBalance(gold, diamond, gift);
    }

    /**
     * Tags every entry as a score gift and carries the remembered selection over by id. It fills
     * in missing layout rates and falls back to the first entry when nothing ends selected.
     * Callers guarantee scoreGifts is non-empty, so the fallback always has an entry.
     */
    private void prepareScoreList() {

        ScoreWallSliderContainer scoreSliderContainer = (ScoreWallSliderContainer) submoduleFactory.getScoreContainer();
        if (scoreSliderContainer == null) {
            return;
        }

        boolean selected = false;
        for (int i = 0; i < scoreGifts.size(); i++) {
            GiftModel giftModel = scoreGifts.get(i);
            if (giftModel != null) {
                giftModel.from_type = GiftModel.FROM_TYPE_SCORE;

                // With nothing remembered, entries keep the isSelected value they arrived with,
                // and any true value counts as a selection.
                if (selectedScoreGift != null) {
                    if (selectedScoreGift.id == giftModel.id) {
                        giftModel.isSelected = selectedScoreGift.isSelected;
                    } else {
                        giftModel.isSelected = false;
                    }
                }

                // Example: widthDivisor 5 gives widthRate 0.2, and widthDivisor 0 gives 0.25. A
                // rate already non-zero in the data is kept.
                if (giftModel.widthRate == 0) {
                    if (builder.widthDivisor != 0) {
                        giftModel.widthRate = 1d / (double) builder.widthDivisor;
                    } else {
                        giftModel.widthRate = 0.25d;
                    }
                }

                if (giftModel.heightRate == 0) {
                    if (builder.heightDivisor != 0) {
                        giftModel.heightRate = 1d / (double) builder.heightDivisor;
                    } else {
                        giftModel.heightRate = 0.5d;
                    }
                }

                if (giftModel.isSelected) {
                    selected = true;
                }
            }
        }

        // Example: if the remembered gift id 9 is absent from the new list, every entry ends
        // unselected and the first entry is selected. Then, if the score tab is showing,
        // continuous send is ended because its gift vanished.
        if (selectedScoreGift == null || !selected) {
            selectedScoreGift = scoreGifts.get(0);
            selectedScoreGift.isSelected = true;

            if (!selected && isScorePage()) {
                resetContinueSend();
            }
        }

        scoreSliderContainer.setData(scoreGifts, selectedScoreGift);
        if (isScorePage()) {
            showGiftInBottom(selectedScoreGift);
        }

    }

    /**
     * Carries the previous selection into a freshly filled packersList. The remembered
     * selectedPackers object is kept: the matching fresh entry takes its select flag, and the
     * remembered object takes the fresh entry's using flag and count. setPackersData guarantees
     * packersList is non-empty before calling.
     */
    private void preparePackersList() {

        PackersWallSliderContainer packersSliderContainer = (PackersWallSliderContainer) submoduleFactory.getPackersContainer();
        if (packersSliderContainer == null) {
            return;
        }

        boolean selected = false;
        for (int i = 0; i < packersList.size(); i++) {
            PackersModel packersModel = packersList.get(i);
            if (selectedPackers != null) {

                if (selectedPackers.getGiftModel() != null &&
                        packersModel.getGiftModel() != null &&
                        selectedPackers.getGiftModel().id == packersModel.getGiftModel().id) {
                    selectedPackers.setUsing(packersModel.getUsing());
                    packersModel.setSelect(selectedPackers.isSelect());
                } else {

                    // Gift-less matching needs src_type and item_id to be equal and both non-zero.
                    // Example: remembered 2/7 matches a fresh 2/7, but a remembered 0/0 matches
                    // nothing. Entries that match nothing keep whatever select flag they arrived
                    // with.
                    boolean isSourceTypeEqual = selectedPackers.getSrc_type() == packersModel.getSrc_type() && selectedPackers.getSrc_type() != 0;
                    boolean isItemIdEqual = selectedPackers.getItem_id() == packersModel.getItem_id() && selectedPackers.getItem_id() != 0;
                    if (isSourceTypeEqual && isItemIdEqual) {
                        selectedPackers.setUsing(packersModel.getUsing());
                        packersModel.setSelect(selectedPackers.isSelect());
                    }
                }

            }

            if (packersModel.getWidthRate() == 0) {
                if (builder.widthDivisor != 0) {
                    packersModel.setWidthRate(1d / (double) builder.widthDivisor);
                } else {
                    packersModel.setWidthRate(0.25d);
                }
            }

            if (packersModel.getHeightRate() == 0) {
                if (builder.heightDivisor != 0) {
                    packersModel.setHeightRate(1d / (double) builder.heightDivisor);
                } else {
                    packersModel.setHeightRate(0.5d);
                }
            }

            if (packersModel.isSelect()) {
                selected = true;
            }

        }

        // When nothing matched, the first entry becomes the selection. A continuous send on the
        // backpack tab is ended because its item is no longer the selected one.
        if (selectedPackers == null || !selected) {
            selectedPackers = packersList.get(0);
            selectedPackers.setSelect(true);

            if (!selected && isPackersPage()) {
                resetContinueSend();
            }
        }

        // Copies the fresh count onto the remembered entry's gift, so the bottom view shows the
        // current quantity after the reload.
        for (int i = 0; i < packersList.size(); i++) {
            PackersModel packersModel = packersList.get(i);
            if (selectedPackers != null &&
                    selectedPackers.getGiftModel() != null &&
                    packersModel.getGiftModel() != null &&
                    selectedPackers.getGiftModel().id == packersModel.getGiftModel().id) {
                selectedPackers.getGiftModel().count = packersModel.getCount();
                break;
            }
        }
        packersSliderContainer.updateData(packersList, selectedPackers);
        if (isPackersPage()) {
            showGiftInBottom(selectedPackers.getGiftModel());
        }
    }

    /**
     * Fills in layout rates and picks the selected gift, with priority to a red packet never
     * selected before, then the first luck-banner gift, then the stored id, then the first gift.
     * Gifts whose rules match go through applyCrossSelection during the loop, and the list is
     * pushed to the slider once at the end with this.selectedGiftId.
     */
    private void prepareGiftList(int selectedGiftId) {
        GiftWallSliderContainer sliderContainer = (GiftWallSliderContainer) submoduleFactory.getGiftContainer();
        if (sliderContainer == null) return;

        boolean selected = false;
        boolean hasRedPacket = false; //是否有红包

        for (int i = 0; i < gifts.size(); i++) {
            GiftModel giftModel = gifts.get(i);
            if (giftModel.widthRate == 0) {
                if (builder.widthDivisor != 0) {
                    giftModel.widthRate = 1d / (double) builder.widthDivisor;
                } else {
                    giftModel.widthRate = 0.25d;
                }
            }
            if (giftModel.heightRate == 0) {
                if (builder.heightDivisor != 0) {
                    giftModel.heightRate = 1d / (double) builder.heightDivisor;
                } else {
                    giftModel.heightRate = 0.5d; // default 2 sections
                }
            }
            // hasRedPacket covers only entries up to and including the current one, so a red
            // packet later in the list does not affect earlier entries.
            if (!hasRedPacket && giftModel != null && giftModel.type == 4) {
                hasRedPacket = true;
            }

            // Example with flag unset and gifts [A type 0, R type 4, B]: A goes to
            // setSelectRedPacket and ends unselected, then R is selected and stored and the flag
            // is written. B then takes the other branch, where hasRedPacket is true, and
            // selectDefaultGift deselects it because its id differs from R's.
            if (selectedGiftId == 0) {
                //如果之前没有点击过红包
                if (!mmkv.decodeBool("prefs_red_packet_selected", false)) {
                    //设置选中红包
                    setSelectRedPacket(giftModel);
                } else {
                    // Until a banner gift has been auto-selected, and while no red packet has been
                    // seen, each gift goes through applyBannerGift. Gifts before the first banner
                    // gift are deselected.
                    if (luckGiftFirst.get() && !hasRedPacket) {

                        applyBannerGift(giftModel);

                    } else {
                        selectDefaultGift(giftModel, i);
                    }

                }


                if (giftModel.isSelected) {
                    selected = true;
                }
            }
        }

        // Reached when no rule selected anything. The stored id is reset to 0 so selectDefaultGift
        // picks index 0.
        if (selectedGiftId == 0 && !selected && !CollectionUtils.isEmpty(gifts)) {
            this.selectedGiftId = 0;
            // there is no gift selected so use first gift
            selectDefaultGift(gifts.get(0), 0);
        }

        sliderContainer.setGifts(gifts, this.selectedGiftId);
    }

    /**
     * The flag is written on the first red packet found, so the entries after it in the same loop
     * take the banner or default branches. Non-red-packet entries reaching this method are
     * deselected.
     */
    private void setSelectRedPacket(GiftModel giftModel) {
        if (giftModel != null && giftModel.type == 4) {
            giftModel.isSelected = true;
            this.selectedGiftId = giftModel.id;
            mmkv.encode("prefs_red_packet_selected", true);
            applyCrossSelection(giftModel, true);
        } else if (giftModel != null) {
            giftModel.isSelected = false;
        }

    }

    /**
     * Runs while luckGiftFirst is true. The first gift with isShowBanner is selected and stored,
     * and the preference is cleared, so later entries go through selectDefaultGift against that
     * stored id.
     */
    private void applyBannerGift(GiftModel giftModel) {
        if (giftModel == null) {
            return;
        }
        if (luckGiftFirst.get()) {
            if (giftModel.isShowBanner) {
                luckGiftFirst.set(false);
                giftModel.isSelected = true;
                this.selectedGiftId = giftModel.id;
                applyCrossSelection(giftModel, true);
            } else {
                giftModel.isSelected = false;
            }
        }
    }

    /**
     * Uses the selectedGiftId field. With the field at 0 only index 0 is selected, and otherwise
     * only gifts with the stored id are. Example: field 55 selects the gift with id 55 and
     * deselects the rest, whatever their positions.
     */
    public void selectDefaultGift(GiftModel giftModel, int index) {
        if (giftModel == null) {
            return;
        }
        if (selectedGiftId == 0) {//第一次进入选中

            if (index == 0) {
                giftModel.isSelected = true;
                applyCrossSelection(giftModel, true);
            } else {
                giftModel.isSelected = false;
            }
        } else if (selectedGiftId == giftModel.id) {
            giftModel.isSelected = true;
            applyCrossSelection(giftModel, true);
        } else {
            giftModel.isSelected = false;
        }
    }

    /**
     * Each page check other than isGiftPage needs the tab strip, so without one only the gift
     * tab's callbacks and updates run.
     */
    private boolean isPackersPage() {
        return submoduleFactory.getGiftTopTabView() != null && submoduleFactory.getGiftTopTabView().getSelectedPage() == 1;
    }

    private boolean isScorePage() {
        return submoduleFactory.getGiftTopTabView() != null && submoduleFactory.getGiftTopTabView().getSelectedPage() == 2;
    }

    private boolean isGiftPage() {
        return submoduleFactory.getGiftTopTabView() == null || submoduleFactory.getGiftTopTabView().getSelectedPage() == 0;
    }

    private boolean isVehiclePage() {
        return submoduleFactory.getGiftTopTabView() != null && submoduleFactory.getGiftTopTabView().getSelectedPage() == 3;
    }

    private boolean isVipPage() {
        return submoduleFactory.getGiftTopTabView() != null && submoduleFactory.getGiftTopTabView().getSelectedPage() == 4;
    }


    /**
     * Returns quietly before init. The result comes back asynchronously through onWallListUpdated.
     */
    private void prepareVehicleList() {
        VehiclePresenter vehiclePresenter = vehicleController;
        if (vehiclePresenter == null) {
            return;
        }
        vehiclePresenter.loadVehicleList();

    }


    /**
     * A null model or an empty vehicle list shows the empty state and disables sending on the
     * vehicle tab. Otherwise sending is enabled there, the selection is prepared and the slider
     * jumps to its default page.
     */
    @Override
    public void onWallListUpdated(VehicleWallListModel listModel) {
        VehicleWallSliderContainer sliderContainer = submoduleFactory.getVehicleContainer();
        if (listModel == null) {
            if (sliderContainer != null)
                sliderContainer.showEmptyState();
            setVehicleHaveDataBottomView(false);
            return;
        }

        fillVehicleList(listModel);
        if (CollectionUtils.isEmpty(vehicles)) {
            if (sliderContainer != null)
                sliderContainer.showEmptyState();
            setVehicleHaveDataBottomView(false);
            return;
        }
        setVehicleHaveDataBottomView(true);
        prepareVehicleGifts();
        if (sliderContainer != null)
            sliderContainer.selectPage(sliderContainer.getDefaultSelectedPage());

    }

    /**
     * Tags each vehicle's gift as FROM_TYPE_VEHICLE with the owned count, so sendGift uses source
     * code 6. It restores the remembered selection by gift id, fills in layout rates and falls
     * back to the first vehicle. onWallListUpdated guarantees vehicles is non-empty.
     */
    private void prepareVehicleGifts() {

        VehicleWallSliderContainer sliderContainer = submoduleFactory.getVehicleContainer();
        if (sliderContainer == null) {
            return;
        }
        int size = vehicles.size();

        boolean selected = false;
        for (int i = 0; i < size; i++) {
            VehicleModel vehicleModel = vehicles.get(i);
            if (vehicleModel != null) {

                if (vehicleModel.getGiftModel() != null ) {
                    vehicleModel.getGiftModel().from_type = GiftModel.FROM_TYPE_VEHICLE;
                    vehicleModel.getGiftModel().count = vehicleModel.getCount();
                }
                // With a remembered vehicle, exactly the entries whose gift id matches stay
                // selected. Without one, the flags from the data are kept.
                if (selectedVehicle != null) {
                    if (selectedVehicle.getGiftModel() != null &&
                            vehicleModel.getGiftModel() != null &&
                            selectedVehicle.getGiftModel().id == vehicleModel.getGiftModel().id) {
                        vehicleModel.setSelect(true);
                    } else {
                        vehicleModel.setSelect(false);
                    }
                }

                if (vehicleModel.getWidthRate() == 0) {
                    if (builder.widthDivisor != 0) {
                        vehicleModel.setWidthRate(1d / (double) builder.widthDivisor);
                    } else {
                        vehicleModel.setWidthRate(0.25d);
                    }
                }

                if (vehicleModel.getHeightRate() == 0) {
                    if (builder.heightDivisor != 0) {
                        vehicleModel.setHeightRate(1d / (double) builder.heightDivisor);
                    } else {
                        vehicleModel.setHeightRate(0.5d);
                    }
                }

                if (vehicleModel.getSelect()) {
                    selected = true;
                }
            }


        }


        // When nothing is selected, the first vehicle becomes the selection, and a continuous send
        // on the vehicle tab is ended.
        if (selectedVehicle == null || !selected) {
            selectedVehicle = vehicles.get(0);
            selectedVehicle.setSelect(true);
            if (!selected && isVehiclePage()) {
                resetContinueSend();
            }
        }


        // The remembered vehicle may be an object from an earlier list, so its gift count is
        // refreshed from the matching fresh entry.
        for (int i = 0; i < vehicles.size(); i++) {
            VehicleModel vehicleModel = vehicles.get(i);
            if (selectedVehicle != null &&
                    selectedVehicle.getGiftModel() != null &&
                    vehicleModel.getGiftModel() != null &&
                    selectedVehicle.getGiftModel().id == vehicleModel.getGiftModel().id) {
                selectedVehicle.getGiftModel().count = vehicleModel.getCount();
                break;
            }
        }
        sliderContainer.setData(vehicles, selectedVehicle);
        if (isVehiclePage()) {
            showGiftInBottom(selectedVehicle.getGiftModel());
        }
    }

    /**
     * The list is cleared first, so a model without data leaves vehicles empty.
     */
    private void fillVehicleList(VehicleWallListModel listModel) {
        if (vehicles.size() != 0) {
            vehicles.clear();
        }
        if (listModel != null && listModel.getData() != null && !CollectionUtils.isEmpty(listModel.getData().getList())) {
            vehicles.addAll(listModel.getData().getList());
        }
    }

    /**
     * Changes the send button only while the vehicle tab is showing.
     */
    private void setVehicleHaveDataBottomView(boolean state) {
        if (isVehiclePage()) {
            BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
            if (bottomView != null)
                bottomView.setSendBtnEnable(state);
        }


    }

    /**
     * Only on the gift tab with a non-null gift. A red packet hides the luck banner and shows the
     * red-packet notice on the top view when its luckGiftBanner data exists. Any other gift hides
     * the notice and binds and shows the luck banner only when isShowBanner is true and banner
     * data exists. Anything else hides both.
     */
    private void updateBannerFor(GiftModel giftModel) {
        if (isGiftPage() && giftModel != null) {

            if (giftModel.type == 4) {
                setLuckGiftBannerViewVisibility(false);

                if (submoduleFactory != null && submoduleFactory.getTopView() != null && giftModel.luckGiftBanner != null) {
                    submoduleFactory.getTopView().setRedPacketNoticeView(giftModel);
                }

            } else {
                hideRedPacketNotice();

                if (!giftModel.isShowBanner) {
                    setLuckGiftBannerViewVisibility(false);
                    return;
                }

                if (submoduleFactory != null && submoduleFactory.getLuckGiftBannerView() != null) {
                    submoduleFactory.getLuckGiftBannerView().bind(
                            giftModel.luckGiftBanner,
                            giftModel.id,
                            builder.userId,
                            builder.roomId);
                }
                setLuckGiftBannerViewVisibility(giftModel.luckGiftBanner != null ? true : false);
            }
        } else {
            setLuckGiftBannerViewVisibility(false);
            hideRedPacketNotice();
        }
    }

    /**
     * Does nothing when the factory has no banner, for example with hideTop.
     */
    private void setLuckGiftBannerViewVisibility(boolean visible) {
        if (submoduleFactory != null &&
                submoduleFactory.getLuckGiftBannerView() != null) {
            submoduleFactory.getLuckGiftBannerView().setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Passing null to the top view clears the red-packet notice.
     */
    private void hideRedPacketNotice() {
        if (submoduleFactory != null &&
                submoduleFactory.getTopView() != null) {
            submoduleFactory.getTopView().setRedPacketNoticeView(null);
        }
    }

    /**
     * Empty URLs are ignored. Others are handed to the listener to open.
     */
    @Override
    public void onBannerClick(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (builder != null && builder.listener != null) {
            builder.listener.openBannerUrl(url);
        }
    }

    /**
     * VIP list result. A null model or an empty list shows the empty state and disables sending on
     * the VIP tab. Otherwise the list is prepared with the model's userVipLevel and the slider
     * jumps to its default page.
     */
    @Override
    public void onGiftListUpdated(GiftListModel giftListModel) {
        VipWallSliderContainer sliderContainer = submoduleFactory.getVipContainer();
        if (giftListModel == null) {
            if (sliderContainer != null)
                sliderContainer.showEmptyState();
            setVipHaveDataBottomView(false);
            return;
        }

        fillVipList(giftListModel);
        if (CollectionUtils.isEmpty(vipGifts)) {
            if (sliderContainer != null)
                sliderContainer.showEmptyState();
            setVipHaveDataBottomView(false);
            return;
        }

        prepareVipList(giftListModel.userVipLevel);
        if (sliderContainer != null)
            sliderContainer.selectPage(sliderContainer.getDefaultSelectedPage());
    }

    /**
     * Tags each gift as FROM_TYPE_VIP and stamps the user's level on it, which applyVipSelection
     * compares with giftLevel. It restores the remembered selection by id, fills in layout rates
     * and falls back to the first gift.
     */
    private void prepareVipList(int userVipLevel) {
        VipWallSliderContainer packersSliderContainer = submoduleFactory.getVipContainer();
        if (packersSliderContainer == null) {
            return;
        }

        boolean selected = false;
        int size = vipGifts.size();
        for (int i = 0; i < size; i++) {
            GiftModel giftModel = vipGifts.get(i);
            if (giftModel != null) {
                giftModel.from_type = GiftModel.FROM_TYPE_VIP;
                giftModel.userVipLevel = userVipLevel;
                if (selectedVipGift != null) {
                    giftModel.isSelected = selectedVipGift.id == giftModel.id;
                }
                if (giftModel.widthRate == 0) {
                    if (builder.widthDivisor != 0) {
                        giftModel.widthRate = 1d / (double) builder.widthDivisor;
                    } else {
                        giftModel.widthRate = 0.25d;
                    }
                }

                if (giftModel.heightRate == 0) {
                    if (builder.heightDivisor != 0) {
                        giftModel.heightRate = 1d / (double) builder.heightDivisor;
                    } else {
                        giftModel.heightRate = 0.5d; // default 2 sections
                    }
                }
                if (giftModel.isSelected) {
                    selected = true;
                }
            }
        }

        // With nothing selected the first gift is chosen, and a continuous send on the VIP tab is
        // ended.
        if (selectedVipGift == null || !selected) {
            selectedVipGift = vipGifts.get(0);
            selectedVipGift.isSelected = true;
            if (!selected && isVipPage()) {
                resetContinueSend();
            }
        }

        packersSliderContainer.updateGiftList(vipGifts, selectedVipGift);
        if (isVipPage()) {
            showGiftInBottom(selectedVipGift);
        }

    }

    /**
     * Changes the send button only while the VIP tab is showing.
     */
    private void setVipHaveDataBottomView(boolean state) {
        if (isVipPage()) {
            BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
            if (bottomView != null)
                bottomView.setSendBtnEnable(state);
        }
    }

    /**
     * Passes both levels to the bottom view so it can set its send mode. This happens only on the
     * VIP tab.
     */
    private void setSendVipLimit(GiftModel giftModel) {
        if (isVipPage()) {
            BottomView bottomView = (BottomView) submoduleFactory.getBottomView();
            if (bottomView != null)
                bottomView.setVipSendMode(giftModel.userVipLevel, giftModel.giftLevel);
        }
    }

    /**
     * The list is cleared first, so a model without gifts leaves vipGifts empty.
     */
    private void fillVipList(GiftListModel giftListModel) {
        if (vipGifts.size() != 0) {
            vipGifts.clear();
        }
        if (giftListModel != null && !CollectionUtils.isEmpty(giftListModel.gifts)) {

            vipGifts.addAll(giftListModel.gifts);
        }
    }


    /**
     * Returns quietly before init. Results arrive through onGiftListUpdated.
     */
    private void loadVipList() {
        VipGiftListPresenter vipPresenter = vipController;
        if (vipPresenter == null) {
            return;
        }
        vipPresenter.loadGiftList();
    }

    /**
     * Collects the settings read by init, the slider builders and the prepare methods. maxHeight,
     * showBottom and aspectRatio have no setters, so they keep their defaults. build creates the
     * view from the stored context and returns the result of init.
     */
    public static class Builder {
        public int widthDivisor; // 资源宽度和item宽度比例，如item宽度为资源宽度的1/4，widthRate为0.25，只有widthRate == 0时生效
        public int heightDivisor; // 同上
        public int topMargin;
        public int bottomMargin;
        private int maxHeight = (int) AndroidUnit.DP.toPx(230); // 當前畫面可最高的空間


        public int sliderPadding;
        public String userId;
        public String roomId;
        public Context context;
        private boolean showBottom;
        private double aspectRatio = 1.63;
        public int sliderMode;
        public String tabKey;
        public GiftWallPresenterApi listener;
        private boolean hideVip;
        private boolean hideTop;


        public Builder(Context context) {
            this.context = context;

        }


        public Builder setWidthDivisor(int widthDivisor) {
            this.widthDivisor = widthDivisor;
            return this;
        }

        public Builder setHeightDivisor(int heightDivisor) {
            this.heightDivisor = heightDivisor;
            return this;
        }

        public Builder setTopMargin(int topMargin) {
            this.topMargin = topMargin;
            return this;
        }

        public Builder setBottomMargin(int bottomMargin) {
            this.bottomMargin = bottomMargin;
            return this;
        }

        public Builder setSliderMode(int sliderMode) {
            this.sliderMode = sliderMode;
            return this;
        }

        public Builder setSliderPadding(int sliderPadding) {
            this.sliderPadding = sliderPadding;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setRoomId(String roomId) {
            this.roomId = roomId;
            return this;
        }

        public Builder setTabKey(String tabKey) {
            this.tabKey = tabKey;
            return this;
        }


        public Builder setListener(GiftWallPresenterApi listener) {
            this.listener = listener;
            return this;
        }

        public Builder setHideVip(boolean hideVip) {
            this.hideVip = hideVip;
            return this;
        }

        public Builder setHideTop(boolean hideTop) {
            this.hideTop = hideTop;
            return this;
        }

        /**
         * Creates a fresh delegate for every call, so each built wall has its own lists,
         * presenters and EventBus registration.
         */
        public GiftWallView build() {
            return new GiftWallDelegate(context).init(this);
        }
    }

    /**
     * Maps VIP levels 1 to 7 to fixed display names for the toast in applyVipSelection. Any other
     * level gives an empty string, so that toast then begins with the bracketed text.
     */
    private String vipLevelName(int giftLevel) {
        switch (giftLevel) {
            case 1:
                return "白银";
            case 2:
                return "黄金";
            case 3:
                return "铂金";
            case 4:
                return "钻石";
            case 5:
                return "至尊";
            case 6:
                return "神豪";
            case 7:
                return "尊神";
            default:
                return "";
        }
    }


}
