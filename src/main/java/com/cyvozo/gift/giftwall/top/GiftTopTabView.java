/*
 * Tab strip for the gift wall that switches among five slider pages by sliding their root views
 * sideways. A tab click goes through onClick to one show method. That method rejects the click if
 * its page is already selected or a slide is running; otherwise it updates the five selection
 * flags, hides the continuous-send view and restyles the tabs. It then slides the outgoing page
 * out and the incoming page in, stores the new index in selectedPage and reports it through
 * SliderViewCallBack. The selection flags and selectedPage must agree, and the animating flag
 * blocks further switches until an animator's end callback clears it.
 */
package com.cyvozo.gift.giftwall.top;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvozo.gift.R;
import com.cyvozo.gift.giftwall.bottom.BottomView;
import com.cyvozo.gift.giftwall.bottom.ContinueSendView;
import com.cyvozo.gift.giftwall.slider.gift.GiftWallSliderContainer;
import com.cyvozo.gift.giftwall.slider.packers.PackersWallSliderContainer;
import com.cyvozo.gift.giftwall.slider.score.ScoreWallSliderContainer;
import com.cyvozo.gift.giftwall.slider.vehicle.VehicleWallSliderContainer;
import com.cyvozo.gift.giftwall.slider.vip.VipWallSliderContainer;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;

public class GiftTopTabView extends LinearLayout implements View.OnClickListener {

    /**
     * Page 0; whenever it is selected, its root view slides in from the left, with translationX
     * going from -slideDistance to 0.
     */
    private GiftWallSliderContainer giftWallSliderContainer;
    //背包礼物界面
    private PackersWallSliderContainer packersWallSliderContainer;
    //等级宝箱界面
    private ScoreWallSliderContainer scoreWallSliderContainer;
    //座驾界面
    private VehicleWallSliderContainer vehicleWallSliderContainer;
    //vip界面
    private VipWallSliderContainer vipWallSliderContainer;
    //连送界面
    private ContinueSendView continueSendView;

    private BottomView bottomView;
    /**
     * Clickable tab containers; onClick dispatches on their ids, and updateTabStates swaps their
     * backgrounds.
     */
    private LinearLayout packersPresentLayout;
    private LinearLayout giftPresentLayout;
    private LinearLayout scorePresentLayout;
    private LinearLayout vehiclePresentLayout;
    private LinearLayout vipPresentLayout;
    /**
     * Tab icons, switched between select and normal drawables by updateTabStates.
     */
    private ImageView packersPresentIcon;
    private ImageView giftPresentIcon;
    private ImageView scorePresentIcon;
    private ImageView vehiclePresentIcon;
    private ImageView vipPresentIcon;
    /**
     * Tab titles, white when their tab is selected and the 430 color otherwise.
     */
    private TextView packersPresentTitle;
    private TextView giftPresentTitle;
    private TextView scorePresentTitle;
    private TextView vehiclePresentTitle;
    private TextView vipPresentTitle;

    /**
     * After init and after each show method, exactly one of these flags is true, and it names the
     * page stored in selectedPage.
     */
    private boolean giftSelected;
    private boolean packersSelected;
    private boolean scoreSelected;
    private boolean vehicleSelected;
    private boolean vipSelected;

    /**
     * Set true just before either animator starts and back to false in its end callback; every
     * show method returns early while it is true.
     */
    private boolean animating = false;
    /**
     * Hold the most recently created animators; each animateForward or animateBackward call
     * replaces the stored reference.
     */
    private ObjectAnimator forwardAnimator;
    private ObjectAnimator backwardAnimator;

    /**
     * Index of the visible page: 0 gift, 1 packers, 2 score, 3 vehicle, 4 vip. It starts at 0 to
     * match giftSelected. The show methods read the old value to pick which page slides out and
     * from which side the new page enters.
     */
    private int selectedPage;
    private SliderViewCallBack sliderCallback;

    /**
     * Travel of every slide, one full screen width in pixels; field initializers run after
     * super(context), so getContext() already returns the constructor's context.
     */
    private int slideDistance = DensityUtil.getScreenWidth(getContext());

    /**
     * Each page container and continueSendView may be null; every use is null-checked, so a
     * missing page is simply not animated.
     */
    public GiftTopTabView(Context context, GiftWallSliderContainer giftWallSliderContainer, BottomView bottomView, PackersWallSliderContainer packersWallSliderContainer, ScoreWallSliderContainer scoreWallSliderContainer, ContinueSendView continueSendView, VehicleWallSliderContainer vehicleWallSliderContainer, VipWallSliderContainer vipWallSliderContainer) {
        super(context);
        this.continueSendView = continueSendView;
        this.giftWallSliderContainer = giftWallSliderContainer;
        this.packersWallSliderContainer = packersWallSliderContainer;
        this.scoreWallSliderContainer = scoreWallSliderContainer;
        this.bottomView = bottomView;
        this.vehicleWallSliderContainer = vehicleWallSliderContainer;
        this.vipWallSliderContainer = vipWallSliderContainer;
        init(context);
    }

    /**
     * Starts with the gift tab selected; updateTabStates is not called here, so the first tab
     * drawables are the ones the inflated layout defines.
     */
    private void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);

        giftSelected = true;
        packersSelected = false;
        scoreSelected = false;
        vipSelected = false;

        // Inflated with a null parent, so the root's layout_ attributes are not applied and
        // addView gives it this LinearLayout's default layout parameters.
        View inflate = LayoutInflater.from(context).inflate(R.layout.gift_packers_layout, null);
        bindViews(inflate);
        addView(inflate);
    }

    /**
     * Finds each tab's container, icon and title; only the five containers get this view as their
     * click listener.
     */
    private void bindViews(View view) {
        giftPresentLayout = (LinearLayout) view.findViewById(R.id.gift_wall_present_llyt);
        giftPresentLayout.setOnClickListener(this);
        giftPresentIcon = (ImageView) view.findViewById(R.id.gift_wall_present_icon_iv);
        giftPresentTitle = (TextView) view.findViewById(R.id.gift_wall_present_title_tv);
        packersPresentLayout = (LinearLayout) view.findViewById(R.id.packers_present_llyt);
        packersPresentLayout.setOnClickListener(this);
        packersPresentIcon = (ImageView) view.findViewById(R.id.packers_present_icon_iv);
        packersPresentTitle = (TextView) view.findViewById(R.id.packers_present_title_tv);
        scorePresentLayout = (LinearLayout) view.findViewById(R.id.score_present_llyt);
        scorePresentLayout.setOnClickListener(this);
        scorePresentIcon = (ImageView) view.findViewById(R.id.score_present_icon_iv);
        scorePresentTitle = (TextView) view.findViewById(R.id.score_present_title_tv);

        vehiclePresentLayout = (LinearLayout) view.findViewById(R.id.vehicle_present_llyt);
        vehiclePresentLayout.setOnClickListener(this);
        vehiclePresentIcon = (ImageView) view.findViewById(R.id.vehicle_present_icon_iv);
        vehiclePresentTitle = (TextView) view.findViewById(R.id.vehicle_present_title_tv);

        vipPresentLayout = (LinearLayout) view.findViewById(R.id.vip_present_llyt);
        vipPresentLayout.setOnClickListener(this);
        vipPresentIcon = (ImageView) view.findViewById(R.id.vip_present_icon_iv);
        vipPresentTitle = (TextView) view.findViewById(R.id.vip_present_title_tv);
    }

    @Override
    public void onClick(View v) {
        // Clicks flagged by ClickUtils.isFastClick are dropped before any selection state is
        // touched.
        if (ClickUtils.isFastClick(v)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.packers_present_llyt) {//背包
            showPackersPage();
        } else if (id == R.id.gift_wall_present_llyt) {
            //礼物
            showGiftPage();
        } else if (id == R.id.score_present_llyt) {//等级
            showScorePage();
        } else if (id == R.id.vehicle_present_llyt) {//座驾
            showVehiclePage();
        } else if (id == R.id.vip_present_llyt) {//vip
            showVipPage();
        }
    }

    /**
     * 显示礼物界面
     */
    private void showGiftPage() {

        // Re-selecting the current tab, or clicking while a slide runs, does nothing; both checks
        // come before the flags change, so a rejected click leaves state untouched.
        if (giftSelected) {
            return;
        }

        if (animating) return;

        giftSelected = true;
        scoreSelected = false;
        packersSelected = false;
        vehicleSelected = false;
        vipSelected = false;

        //把连送控件隐藏
        if (continueSendView != null) continueSendView.setVisibility(View.GONE);

        // Tabs are restyled from the flags just set, before either slide starts.
        updateTabStates();

        if (giftWallSliderContainer != null && giftWallSliderContainer.getCurrentRootView() != null) {
            animateForward(giftWallSliderContainer.getCurrentRootView(), -slideDistance, 0);
        }

        // The slide directions treat the pages as ordered gift, vip, score, packers, vehicle, and
        // gift is first, so the old page leaves to the right. With a width of 1080 coming from
        // score, score moves from 0 to 1080 while gift moves from -1080 to 0.
        if (1 == selectedPage) {
            if (packersWallSliderContainer != null && packersWallSliderContainer.getCurrentRootView() != null) {
                animateBackward(packersWallSliderContainer.getCurrentRootView(), 0, slideDistance);
            }
        } else if (2 == selectedPage) {
            if (scoreWallSliderContainer != null && scoreWallSliderContainer.getCurrentRootView() != null) {
                animateBackward(scoreWallSliderContainer.getCurrentRootView(), 0, slideDistance);
            }
        } else if (3 == selectedPage) {
            if (vehicleWallSliderContainer != null && vehicleWallSliderContainer.getCurrentRootView() != null) {
                animateBackward(vehicleWallSliderContainer.getCurrentRootView(), 0, slideDistance);
            }
        } else if (4 == selectedPage) {
            if (vipWallSliderContainer != null && vipWallSliderContainer.getCurrentRootView() != null) {
                animateBackward(vipWallSliderContainer.getCurrentRootView(), 0, slideDistance);
            }
        }


        // Assigned only after the exit branch above, which needs the old index.
        selectedPage = 0;

        // The listener hears the new index once both slides have started, not when they finish.
        if (sliderCallback != null) {
            sliderCallback.onPageSelected(0);
        }
    }

    /**
     * 显示背包礼物界面
     */
    private void showPackersPage() {

        if (packersSelected) {
            return;
        }

        if (animating) return;

        giftSelected = false;
        scoreSelected = false;
        packersSelected = true;
        vehicleSelected = false;
        vipSelected = false;

        //把连送控件隐藏
        if (continueSendView != null) continueSendView.setVisibility(View.GONE);

        updateTabStates();

        // Pages before packers in the slide order (gift, score, vip) leave to the left; vehicle,
        // which comes after it, leaves to the right.
        if (selectedPage == 0) {
            if (giftWallSliderContainer != null && giftWallSliderContainer.getCurrentRootView() != null) {
                animateBackward(giftWallSliderContainer.getCurrentRootView(), 0, -slideDistance);
            }
        } else if (2 == selectedPage) {
            if (scoreWallSliderContainer != null && scoreWallSliderContainer.getCurrentRootView() != null) {
                animateBackward(scoreWallSliderContainer.getCurrentRootView(), 0, -slideDistance);
            }
        } else if (3 == selectedPage) {
            if (vehicleWallSliderContainer != null && vehicleWallSliderContainer.getCurrentRootView() != null) {
                animateBackward(vehicleWallSliderContainer.getCurrentRootView(), 0, slideDistance);
            }
        } else if (4 == selectedPage) {
            if (vipWallSliderContainer != null && vipWallSliderContainer.getCurrentRootView() != null) {
                animateBackward(vipWallSliderContainer.getCurrentRootView(), 0, -slideDistance);
            }
        }

        if (packersWallSliderContainer != null && packersWallSliderContainer.getCurrentRootView() != null) {
            packersWallSliderContainer.getCurrentRootView().setVisibility(VISIBLE);
            // selectedPage still holds the old index here. Coming from vehicle (3), packers enters
            // from the left at -slideDistance; otherwise it enters from the right. For example,
            // from gift with a width of 1080, gift moves from 0 to -1080 while packers moves from
            // 1080 to 0.
            animateForward(packersWallSliderContainer.getCurrentRootView(), 3 == selectedPage ? -slideDistance : slideDistance, 0);
        }

        selectedPage = 1;
        if (sliderCallback != null) {
            sliderCallback.onPageSelected(1);
        }
    }

    /**
     * 等级宝箱
     */
    private void showScorePage() {

        if (scoreSelected) {
            return;
        }

        if (animating) return;

        giftSelected = false;
        scoreSelected = true;
        packersSelected = false;
        vehicleSelected = false;
        vipSelected = false;

        //把连送控件隐藏
        if (continueSendView != null) continueSendView.setVisibility(View.GONE);

        updateTabStates();

        // Gift and vip come before score in the slide order and leave to the left; packers and
        // vehicle come after it and leave to the right.
        if (selectedPage == 0) {
            if (giftWallSliderContainer != null && giftWallSliderContainer.getCurrentRootView() != null) {
                animateBackward(giftWallSliderContainer.getCurrentRootView(), 0, -slideDistance);
            }
        } else if (1 == selectedPage) {
            if (packersWallSliderContainer != null && packersWallSliderContainer.getCurrentRootView() != null) {
                animateBackward(packersWallSliderContainer.getCurrentRootView(), 0, slideDistance);
            }
        } else if (3 == selectedPage) {
            if (vehicleWallSliderContainer != null && vehicleWallSliderContainer.getCurrentRootView() != null) {
                animateBackward(vehicleWallSliderContainer.getCurrentRootView(), 0, slideDistance);
            }
        } else if (4 == selectedPage) {
            if (vipWallSliderContainer != null && vipWallSliderContainer.getCurrentRootView() != null) {
                animateBackward(vipWallSliderContainer.getCurrentRootView(), 0, -slideDistance);
            }
        }

        if (scoreWallSliderContainer != null && scoreWallSliderContainer.getCurrentRootView() != null) {
            scoreWallSliderContainer.getCurrentRootView().setVisibility(VISIBLE);
            // Mirrors the exits above: score enters from the right when the old page was gift (0)
            // or vip (4), and from the left otherwise.
            animateForward(scoreWallSliderContainer.getCurrentRootView(), selectedPage == 0 || 4 == selectedPage ? slideDistance : -slideDistance, 0);
        }

        selectedPage = 2;
        if (sliderCallback != null) {
            sliderCallback.onPageSelected(2);
        }

    }

    /**
     * 座驾
     */
    private void showVehiclePage() {

        if (vehicleSelected) {
            return;
        }

        if (animating) return;

        giftSelected = false;
        packersSelected = false;
        scoreSelected = false;
        vehicleSelected = true;
        vipSelected = false;

        //把连送控件隐藏
        if (continueSendView != null) continueSendView.setVisibility(View.GONE);

        updateTabStates();

        // Vehicle is last in the slide order, so every other page leaves to the left and vehicle
        // always enters from +slideDistance.
        if (selectedPage == 0) {
            if (giftWallSliderContainer != null && giftWallSliderContainer.getCurrentRootView() != null) {
                animateBackward(giftWallSliderContainer.getCurrentRootView(), 0, -slideDistance);
            }
        } else if (1 == selectedPage) {
            if (packersWallSliderContainer != null && packersWallSliderContainer.getCurrentRootView() != null) {
                animateBackward(packersWallSliderContainer.getCurrentRootView(), 0, -slideDistance);
            }
        } else if (2 == selectedPage) {
            if (scoreWallSliderContainer != null && scoreWallSliderContainer.getCurrentRootView() != null) {
                animateBackward(scoreWallSliderContainer.getCurrentRootView(), 0, -slideDistance);
            }
        } else if (4 == selectedPage) {
            if (vipWallSliderContainer != null && vipWallSliderContainer.getCurrentRootView() != null) {
                animateBackward(vipWallSliderContainer.getCurrentRootView(), 0, -slideDistance);
            }
        }

        if (vehicleWallSliderContainer != null && vehicleWallSliderContainer.getCurrentRootView() != null) {
            vehicleWallSliderContainer.getCurrentRootView().setVisibility(VISIBLE);
            animateForward(vehicleWallSliderContainer.getCurrentRootView(), slideDistance, 0);
        }

        selectedPage = 3;
        if (sliderCallback != null) {
            sliderCallback.onPageSelected(3);
        }

    }

    /**
     * vip
     */
    private void showVipPage() {

        if (vipSelected) {
            return;
        }

        if (animating) return;

        giftSelected = false;
        packersSelected = false;
        scoreSelected = false;
        vehicleSelected = false;
        vipSelected = true;

        //把连送控件隐藏
        if (continueSendView != null) continueSendView.setVisibility(View.GONE);

        updateTabStates();

        // Only gift precedes vip in the slide order. From gift, gift leaves left and vip enters
        // from the right; from packers, vehicle or score, the old page leaves right and vip enters
        // from -slideDistance.
        if (selectedPage == 0) {
            if (giftWallSliderContainer != null && giftWallSliderContainer.getCurrentRootView() != null) {
                animateBackward(giftWallSliderContainer.getCurrentRootView(), 0, -slideDistance);
            }
        } else if (1 == selectedPage) {
            if (packersWallSliderContainer != null && packersWallSliderContainer.getCurrentRootView() != null) {
                animateBackward(packersWallSliderContainer.getCurrentRootView(), 0, slideDistance);
            }
        } else if (3 == selectedPage) {
            if (vehicleWallSliderContainer != null && vehicleWallSliderContainer.getCurrentRootView() != null) {
                animateBackward(vehicleWallSliderContainer.getCurrentRootView(), 0, slideDistance);
            }
        } else if (2 == selectedPage) {
            if (scoreWallSliderContainer != null && scoreWallSliderContainer.getCurrentRootView() != null) {
                animateBackward(scoreWallSliderContainer.getCurrentRootView(), 0, slideDistance);
            }
        }

        if (vipWallSliderContainer != null && vipWallSliderContainer.getCurrentRootView() != null) {
            vipWallSliderContainer.getCurrentRootView().setVisibility(VISIBLE);
            animateForward(vipWallSliderContainer.getCurrentRootView(), selectedPage == 0 ? slideDistance : -slideDistance, 0);
        }

        selectedPage = 4;
        if (sliderCallback != null) {
            sliderCallback.onPageSelected(4);
        }

    }


    /**
     * Restyles all five tabs from the selection flags: the selected tab gets the select
     * background, icon and a white title. An unselected tab uses the _left background when it
     * comes before the selected tab in the slide order, and the plain normal one otherwise. Gift
     * and vehicle never use the _left background.
     */
    private void updateTabStates() {
        giftPresentLayout.setBackgroundResource(giftSelected ? R.drawable.gift_wall_present_select_icon : R.drawable.gift_wall_present_normal_icon);
        vipPresentLayout.setBackgroundResource(vipSelected ? R.drawable.backpackers_wall_present_select_icon : (giftSelected ? R.drawable.backpackers_wall_present_normal_icon : R.drawable.backpackers_wall_present_normal_icon_left));
        scorePresentLayout.setBackgroundResource(scoreSelected ? R.drawable.backpackers_wall_present_select_icon : ((giftSelected || vipSelected) ? R.drawable.backpackers_wall_present_normal_icon : R.drawable.backpackers_wall_present_normal_icon_left));
        packersPresentLayout.setBackgroundResource(packersSelected ? R.drawable.backpackers_wall_present_select_icon : (vehicleSelected ? R.drawable.backpackers_wall_present_normal_icon_left : R.drawable.backpackers_wall_present_normal_icon));
        vehiclePresentLayout.setBackgroundResource(vehicleSelected ? R.drawable.backpackers_wall_present_select_icon : R.drawable.backpackers_wall_present_normal_icon);

        giftPresentIcon.setImageResource(giftSelected ? R.drawable.gift_wall_gift_present_select_icon : R.drawable.gift_wall_gift_present_normal_icon);
        vipPresentIcon.setImageResource(vipSelected ? R.drawable.ic_giftwall_vip_select : R.drawable.ic_giftwall_vip_normal);
        scorePresentIcon.setImageResource(scoreSelected ? R.drawable.ic_giftwall_score_select : R.drawable.ic_giftwall_score_normal);
        packersPresentIcon.setImageResource(packersSelected ? R.drawable.backpackers_gift_present_select_icon : R.drawable.backpackers_gift_present_normal_icon);
        vehiclePresentIcon.setImageResource(vehicleSelected ? R.drawable.ic_giftwall_vehicle_select : R.drawable.ic_giftwall_vehicle_normal);

        giftPresentTitle.setTextColor(giftSelected ? getResources().getColor(R.color.inke_color_white) : getResources().getColor(R.color.inke_color_430));
        vipPresentTitle.setTextColor(vipSelected ? getResources().getColor(R.color.inke_color_white) : getResources().getColor(R.color.inke_color_430));
        scorePresentTitle.setTextColor(scoreSelected ? getResources().getColor(R.color.inke_color_white) : getResources().getColor(R.color.inke_color_430));
        packersPresentTitle.setTextColor(packersSelected ? getResources().getColor(R.color.inke_color_white) : getResources().getColor(R.color.inke_color_430));
        vehiclePresentTitle.setTextColor(vehicleSelected ? getResources().getColor(R.color.inke_color_white) : getResources().getColor(R.color.inke_color_430));
    }

    /**
     * Slides rootView's translationX from start to end over 500 ms with ease-in-out and marks
     * animating until the end callback runs. A null view returns before animating is set, so it
     * blocks no switch.
     */
    private void animateForward(final View rootView, float start, float end) {
        if (rootView == null) return;
        forwardAnimator = ObjectAnimator.ofFloat(rootView, "translationX", start, end);
        forwardAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        forwardAnimator.setDuration(500);
        forwardAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Both animators share this flag, so whichever of a switch's two slides ends first
                // re-enables switching.
                animating = false;
            }
        });
        animating = true;
        forwardAnimator.start();
    }

    /**
     * Same 500 ms slide as animateForward, used for the page leaving view; its animator is kept in
     * backwardAnimator.
     */
    private void animateBackward(final View rootView, float start, float end) {
        if (rootView == null) return;
        backwardAnimator = ObjectAnimator.ofFloat(rootView, "translationX", start, end);
        backwardAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        backwardAnimator.setDuration(500);
        backwardAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });
        animating = true;
        backwardAnimator.start();
    }

    /**
     * Shows or hides the score tab. Hiding it while score is selected (selectedPage 2) forces a
     * switch to the gift page; animating is cleared first so a running slide cannot make
     * showGiftPage return early.
     */
    public void setPointViewVisibility(boolean showPointView) {
        if (scorePresentLayout != null) {
            scorePresentLayout.setVisibility(showPointView ? View.VISIBLE : View.GONE);
        }
        if (!showPointView && selectedPage == 2) {
            animating = false;
            showGiftPage();
        }
    }

    /**
     * 0 gift, 1 packers, 2 score, 3 vehicle, 4 vip; the value changes as soon as a switch starts,
     * before its slides finish.
     */
    public int getSelectedPage() {
        return selectedPage;
    }

    /**
     * Only one listener is kept: a later call replaces it, and null stops the notifications.
     */
    public void setOnSliderViewCallBack(SliderViewCallBack sliderCallback) {
        this.sliderCallback = sliderCallback;
    }

    /**
     * Receives the new page index from each accepted switch.
     */
    public interface SliderViewCallBack {
        void onPageSelected(int selectedPage);
    }
}
