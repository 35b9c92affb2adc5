package com.quavatro.cyvozo.business.room.pk.ui.view

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.widget.ImageView
import android.widget.TextView
import com.quavatro.cyvozo.R

// Slides the right image in from the width of the right progress bar back to its place
internal class RightAnimFactory(
    val view: AudioRoomPkNewView
) : () -> ObjectAnimator {
    /**
     * Each call builds a new animator. The start offset is read from the width at that moment, so
     * a width of 300 starts the image 300 px right. A width of 0 gives no visible slide.
     */
    override fun invoke(): ObjectAnimator =
        ObjectAnimator.ofPropertyValuesHolder(
            view.findViewById<ImageView>(R.id.imgRight),
            PropertyValuesHolder.ofFloat("translationX",
                view.findViewById<TextView>(R.id.rightProgress).width.toFloat(), 0f)
        ).apply {
            // The slide runs once, over 500 ms.
            duration = 500L
            repeatCount = 0
            addListener(RightAnimEndListener(this@RightAnimFactory))
        }
}
