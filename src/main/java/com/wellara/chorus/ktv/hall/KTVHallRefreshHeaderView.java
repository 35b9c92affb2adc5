/*
 * Header view for a pull-to-refresh frame that spins an icon while a refresh is under way. The
 * frame calls it through `PtrUIHandler`. On refresh-prepare the rotation starts. On
 * refresh-complete the icon is hidden and stopped, and `onUIReset` shows it again for the next
 * pull. Every handler uses the fields set in `initViews`, so those callbacks must come after it.
 */
package com.wellara.chorus.ktv.hall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.wellara.chorus.R;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class KTVHallRefreshHeaderView extends CustomBaseViewRelative implements PtrUIHandler {
    private ImageView refreshIcon;
    private Animation rotateAnimation;

    public KTVHallRefreshHeaderView(Context context) {
        super(context);
    }

    public KTVHallRefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final void initViews() {
        refreshIcon = (ImageView) findViewById(R.id.iv_refresh_icon);
        // Loaded once and reused for every refresh cycle rather than rebuilt per pull.
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_crown);
    }

    @Override
    public final void onUIReset(PtrFrameLayout frame) {
        refreshIcon.setVisibility(VISIBLE);
    }

    @Override
    public final void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator mPtrIndicator) {}

    @Override
    protected int getLayoutId() {
        return R.layout.view_loading;
    }

    @Override
    public final void onUIRefreshPrepare(PtrFrameLayout frame) {
        refreshIcon.startAnimation(rotateAnimation);
    }

    @Override
    public final void onUIRefreshBegin(PtrFrameLayout frame) {

    }

    @Override
    public final void onUIRefreshComplete(PtrFrameLayout frame) {
        // Hides the icon, then stops the spin and returns it to 0 degrees, so the next prepare
        // starts from upright. It stays hidden until `onUIReset` runs.
        refreshIcon.setVisibility(INVISIBLE);
        refreshIcon.clearAnimation();
        refreshIcon.setRotation(0);
    }
}
