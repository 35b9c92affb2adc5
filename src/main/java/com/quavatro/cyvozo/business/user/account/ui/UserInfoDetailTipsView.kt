/*
 * Shows a tip overlay in which a circle, placed at given coordinates, blinks while a finger image
 * moves down and back. The layout is inflated in onViewHidden, and setCirclePosition needs it,
 * because it looks up the circle and finger views. setCirclePosition moves the circle and then
 * queues both looping animations. stopAnimations cancels them through the stored animator fields.
 */
package com.quavatro.cyvozo.business.user.account.ui

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galleza.common.ui.util.DensityUtils
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.display.DensityUtil
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView

class UserInfoDetailTipsView : CyvoZoBaseView {

    /**
     * These fields keep the running animators so that stopAnimations can reach them later.
     */
    var alphaAnim: ObjectAnimator? = null
    var slipUpHandAnim: ObjectAnimator? = null
    var slipUpAnim: ObjectAnimator? = null

    constructor(context: Context) : super(context)

    /**
     * The circle and finger views only exist after this inflation. Until then, the casts in
     * setCirclePosition and the animation methods fail on a missing view.
     */
    override fun onViewHidden() {
        setContentView(R.layout.user_info_edit_detail_tips_layout)
    }

    /**
     * 圈圈闪烁动画
     */
    private fun startCircleBlink() {
        // Five evenly spaced keyframes over 1500 ms fade the circle out and back twice per cycle;
        // it repeats until cancelled.
        val alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0f, 1.0f, 0f, 1.0f)
        alphaAnim = ObjectAnimator.ofPropertyValuesHolder(findViewById<View>(R.id.user_info_detail_tips_circle) as ImageView, alphaHolder);
        alphaAnim?.duration = 1500
        alphaAnim?.repeatCount = ValueAnimator.INFINITE
        alphaAnim?.start()
    }

    /**
     * 手指划动动画
     */
    private fun startFingerAnimation() {
        // The six keyframes are spread evenly over 1500 ms, so each step takes 300 ms. The finger
        // moves down 10 dp and back twice, then rests for the last 300 ms of each loop.
        val slipUpHolder =
                PropertyValuesHolder.ofFloat("translationY", 0f, DensityUtil.dpToPx(context, 10f).toFloat(), 0f, DensityUtil.dpToPx(context, 10f).toFloat(), 0f, 0f)
        slipUpHandAnim = ObjectAnimator.ofPropertyValuesHolder(findViewById<View>(R.id.user_info_detail_tips_finger) as ImageView, slipUpHolder)
        slipUpHandAnim?.duration = 1500
        slipUpHandAnim?.repeatCount = ValueAnimator.INFINITE
        slipUpHandAnim?.start()
    }

    fun setCirclePosition(x: Int, y: Int) {
        val layout = findViewById<View>(R.id.user_info_detail_tips_circle) as ImageView
        val parent: ConstraintLayout.LayoutParams = layout.layoutParams as ConstraintLayout.LayoutParams
        parent.leftMargin = x
        // The x value is used as it is, but the top margin is pushed down by an extra 1 dp.
        parent.topMargin = y + DensityUtils.dpToPx(1f)
        findViewById<View>(R.id.user_info_detail_tips_circle).requestLayout()
        // Starting the animations is deferred to a later turn of the UI message queue, after this
        // call returns.
        this.post {
            startFingerAnimation()
            startCircleBlink()
        }
    }

    /**
     * An animator that was never created is null here, so cancelling it does nothing.
     */
    fun stopAnimations() {
        slipUpAnim?.cancel()
        slipUpHandAnim?.cancel()
        alphaAnim?.cancel()
    }

}
