package com.quavatro.cyvozo.utils

import android.view.View
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView
import kotlinx.coroutines.CoroutineScope

/**
 * The function forms of the view helpers in KotlinExtendsKt.kt, as many callers name them.
 */
fun View.getViewLifecycleScope(): CoroutineScope = viewLifecycleScope

fun View.lifecycleScope(): CoroutineScope = viewLifecycleScope

fun AutoScaleDraweeView.setAvatar(url: String?, errorImage: Int = R.drawable.user_avatar_circle_place_holder) =
    setAvatarWith(url, errorImage)
