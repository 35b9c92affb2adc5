/*
 * Custom ConstraintLayout that shows a two-sided score bar, with the left and right counts as text
 * and a Guideline marking the split. setProgress writes both counts in a shortened form and moves
 * the guideline to the left share of the total. The share is clamped to a range, or reset to the
 * middle when both counts are zero. A single reused ValueAnimator can slide the guideline from the
 * last stored percent to the new one, and the animator is ended when the view leaves the window.
 */
package com.quavatro.cyvozo.business.room.pk.ui.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.quavatro.cyvozo.R

class AudioRoomPkProgressBar : ConstraintLayout {

    /**
     * Last split applied to the guideline; the next animation starts from here, and it starts at
     * the midpoint.
     */
    private var percent = .5f
    private var animator: ValueAnimator? = null

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_room_pk_progress_bar, this, true)
    }

    fun setProgress(leftCount: Int, rightCount: Int, animated: Boolean) {
        updateProgress(leftCount, rightCount, animated)
    }

    private fun updateProgress(leftCount: Int, rightCount: Int, animated: Boolean) {
        findViewById<TextView>(R.id.tv_leftNum).text = formatCount(leftCount)
        findViewById<TextView>(R.id.rightProgress).text = formatCount(rightCount)
        val downTotal = rightCount + leftCount
        // A zero total would divide by zero, so the bar is centered at once and any running
        // animation is cancelled.
        if (downTotal == 0) {
            animator?.cancel()
            findViewById<Guideline>(R.id.percent).setGuidelinePercent(.5f)
            this.percent = .5f
            return
        }

        // Keep the split between 20% and 80% so both sides stay visible
        var percent = leftCount.toFloat() / downTotal
        // Example: left 1 and right 9 give 0.1, which becomes 0.2; left 95 and right 5 give 0.95,
        // which becomes 0.8.
        if (percent < .2f) {
            percent = .2f
        } else if (percent > .8f) {
            percent = .8f
        }
        if (animated) {
            setPercentWithAnimation(percent)
        } else {
            findViewById<Guideline>(R.id.percent).setGuidelinePercent(percent)
        }
        this.percent = percent
    }

    private fun setPercentWithAnimation(percent: Float) {
        // Ending a running animation snaps the guideline to that animation's target before a new
        // one starts, so two animations never fight over the guideline.
        animator?.end()
        if (animator == null) {
            animator = ValueAnimator
                .ofFloat(this.percent, percent)
                .setDuration(300)
                .apply {
                    addUpdateListener {
                        findViewById<Guideline>(R.id.percent)?.setGuidelinePercent(it.animatedValue as Float)
                    }
                }
        } else {
            // Reuses the existing animator and its update listener, retargeting it from the stored
            // split to the new one.
            animator!!.setFloatValues(this.percent, percent)
        }
        animator!!.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.end()
    }

    /**
     * Examples: 9999 stays as "9999", 123456 becomes "12.3w", and 150000000 becomes "1.5e";
     * String.format follows the default locale, so the decimal separator can vary.
     */
    private fun formatCount(count: Int): String {
        return when {
            count >= 100000000 -> "${String.format("%.1f", count.toDouble() / 100000000)}e"
            count > 9999 -> "${String.format("%.1f", count.toDouble() / 10000)}w"
            else -> count.toString()
        }
    }
}
