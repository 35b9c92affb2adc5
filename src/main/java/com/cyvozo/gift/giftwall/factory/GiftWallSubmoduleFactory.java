/*
 * Creates the gift wall's subviews. Each is given a generated view id and stored, so getters and
 * later calls can reach it. Call order matters: createTopTabView hands the current gift, bottom,
 * packers, score, continue-send, vehicle and vip fields to GiftTopTabView, so those create methods
 * must run first or it gets nulls. Calling a create method again replaces the stored view and
 * drops the earlier reference. The packers, score, vehicle and vip containers start with their
 * root view hidden, while the gift container stays visible.
 */
package com.cyvozo.gift.giftwall.factory;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.cyvozo.gift.common.ViewUtils;
import com.cyvozo.gift.giftwall.bottom.BottomView;
import com.cyvozo.gift.giftwall.bottom.ChatBottomView;
import com.cyvozo.gift.giftwall.bottom.ContinueSendView;
import com.cyvozo.gift.giftwall.bottom.SelectNumView;
import com.cyvozo.gift.giftwall.slider.gift.GiftWallSliderContainer;
import com.cyvozo.gift.giftwall.slider.packers.PackersWallSliderContainer;
import com.cyvozo.gift.giftwall.slider.score.ScoreWallSliderContainer;
import com.cyvozo.gift.giftwall.slider.vehicle.VehicleWallSliderContainer;
import com.cyvozo.gift.giftwall.slider.vip.VipWallSliderContainer;
import com.cyvozo.gift.giftwall.top.GiftTopTabView;
import com.cyvozo.gift.giftwall.top.LuckGiftBannerView;
import com.cyvozo.gift.giftwall.top.TopView;

/**
 * 礼物墙所有子模块的工厂
 */
public class GiftWallSubmoduleFactory {

    private final Context context;

    private TopView topView;

    private GiftWallSliderContainer giftContainer;

    private BottomView bottomView;

    private ContinueSendView continueSendView;

    private PackersWallSliderContainer packersContainer;
    private ScoreWallSliderContainer scoreContainer;
    private VehicleWallSliderContainer vehicleContainer;
    private VipWallSliderContainer vipContainer;

    private GiftTopTabView giftTopTabView;

    private SelectNumView selectNumView;

    private LuckGiftBannerView luckGiftBannerView;

    public GiftWallSubmoduleFactory(Context context) {
        this.context = context;
    }

    public TopView createTopView(String channelName, int liveObjType) {
        topView = new TopView(context, channelName, liveObjType);
        // Each created view gets a fresh generated id; getGiftContainerId and getBottomViewId read
        // these ids back.
        topView.setId(ViewUtils.generateId());

        return topView;
    }

    public ViewGroup createGiftContainer(GiftWallSliderContainer.Builder builder) {
        giftContainer = builder.build();
        giftContainer.setId(ViewUtils.generateId());

        return giftContainer;
    }

    public ViewGroup createPackersContainer(PackersWallSliderContainer.Builder builder) {
        packersContainer = builder.build();
        packersContainer.setId(ViewUtils.generateId());
        // Hidden at creation; only the gift container is left visible by this factory.
        packersContainer.getCurrentRootView().setVisibility(View.GONE);
        return packersContainer;
    }

    public ViewGroup createScoreContainer(ScoreWallSliderContainer.Builder builder) {
        scoreContainer = builder.build();
        scoreContainer.setId(ViewUtils.generateId());
        scoreContainer.getCurrentRootView().setVisibility(View.GONE);
        return scoreContainer;
    }

    public ViewGroup createVehicleContainer(VehicleWallSliderContainer.Builder builder) {
        vehicleContainer = builder.build();
        vehicleContainer.setId(ViewUtils.generateId());
        vehicleContainer.getCurrentRootView().setVisibility(View.GONE);
        return vehicleContainer;
    }

    public ViewGroup createVipContainer(VipWallSliderContainer.Builder builder) {
        vipContainer = builder.build();
        vipContainer.setId(ViewUtils.generateId());
        vipContainer.getCurrentRootView().setVisibility(View.GONE);
        return vipContainer;
    }

    /**
     * Reads the container, bottom and continue-send fields as they are now; any not yet created
     * arrive as null.
     */
    public ViewGroup createTopTabView() {
        giftTopTabView = new GiftTopTabView(
                context,
                giftContainer,
                bottomView,
                packersContainer,
                scoreContainer,
                continueSendView,
                vehicleContainer,
                vipContainer);
        giftTopTabView.setId(ViewUtils.generateId());

        return giftTopTabView;
    }

    public ViewGroup createLuckGiftBanner() {
        luckGiftBannerView = new LuckGiftBannerView(context);
        luckGiftBannerView.setId(ViewUtils.generateId());

        return luckGiftBannerView;
    }

    /**
     * Returns -1 before createGiftContainer has run, so callers can tell that no id exists yet.
     */
    public int getGiftContainerId() {
        if(giftContainer == null) {
            return -1;
        }
        return giftContainer.getId();
    }

    public ViewGroup createBottomView(String channelName, int liveObjType) {

        // Only the channel "gift_wall_chat" selects ChatBottomView. TextUtils.equals returns false
        // for a null channelName, so null gets a plain BottomView.
        if (TextUtils.equals("gift_wall_chat", channelName)) {
            bottomView = new ChatBottomView(context, channelName, liveObjType);
        } else {
            bottomView = new BottomView(context, channelName, liveObjType);
        }
        bottomView.setId(ViewUtils.generateId());

        return bottomView;
    }

    public ViewGroup createSelectNumView() {
        selectNumView = new SelectNumView(context);
        selectNumView.setId(ViewUtils.generateId());

        return selectNumView;
    }

    /**
     * Returns -1 until createBottomView has run.
     */
    public int getBottomViewId() {
        if (bottomView == null) {
            return -1;
        }

        return bottomView.getId();
    }

    public ViewGroup createContinueSendView() {
        continueSendView = new ContinueSendView(context);
        continueSendView.setId(ViewUtils.generateId());

        return continueSendView;
    }


    /**
     * These getters return null until the matching create method has been called.
     */
    public TopView getTopView() {
        return topView;
    }

    public ViewGroup getGiftContainer() {
        return giftContainer;
    }

    public ViewGroup getBottomView() {
        return bottomView;
    }

    public ViewGroup getContinueSendView() {
        return continueSendView;
    }

    public ViewGroup getPackersContainer() {
        return packersContainer;
    }

    public ViewGroup getScoreContainer() {
        return scoreContainer;
    }

    public VehicleWallSliderContainer getVehicleContainer() {
        return vehicleContainer;
    }

    public VipWallSliderContainer getVipContainer() {
        return vipContainer;
    }

    public GiftTopTabView getGiftTopTabView() {
        return giftTopTabView;
    }

    public SelectNumView getSelectNumView() {
        return selectNumView;
    }

    public LuckGiftBannerView getLuckGiftBannerView() {
        return luckGiftBannerView;
    }

    /**
     * Resets the bottom view's state if it was created, but keeps the reference, so getBottomView
     * still returns it afterwards.
     */
    public void releaseBottomView() {
        if (bottomView != null) {
            bottomView.reset();
        }
    }
}
