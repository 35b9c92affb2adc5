/*
 * Calls reset on a weakly held gift channel when an animation ends, so the animation does not keep
 * the channel alive.
 */
package com.cyvozo.gift.continuegift

import android.view.animation.Animation
import java.lang.ref.WeakReference

class WeakAnimationListener(giftView: GiftChannel) : Animation.AnimationListener {
  private val giftViewRef = WeakReference<GiftChannel>(giftView)

  override fun onAnimationRepeat(animation: Animation?) {
  }

  override fun onAnimationEnd(animation: Animation?) {
    // Skipped if the channel was already collected.
    giftViewRef.get()?.reset()
  }

  override fun onAnimationStart(animation: Animation?) {

  }
}
