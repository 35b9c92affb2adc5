/*
 * When the right image's slide animation ends, this listener hides the image, waits 50 ms in the
 * view's lifecycle scope, and then has the view process its next queued right-side entry.
 */
package com.quavatro.cyvozo.business.room.pk.ui.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.widget.ImageView
import androidx.core.view.isVisible
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.utils.getViewLifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class RightAnimEndListener(
    private val factory: RightAnimFactory
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // The image is hidden only if imgRight is found, but the queue step below runs either way.
        factory.view.findViewById<ImageView>(R.id.imgRight)?.isVisible = false
        factory.view.getViewLifecycleScope().launch {
            delay(50)
            factory.view.processRightQueue()
        }
    }
}
