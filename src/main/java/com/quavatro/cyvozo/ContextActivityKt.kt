/*
 * Extension for finding the hosting FragmentActivity of any Context, compiled into the
 * ContextActivityKt facade for Java callers.
 */
@file:JvmMultifileClass
@file:JvmName("ContextActivityKt")

package com.quavatro.cyvozo

import android.content.Context
import android.content.ContextWrapper

import androidx.fragment.app.FragmentActivity

/**
 * Unwraps ContextWrapper base contexts until a FragmentActivity is found.
 */
fun Context.lifeCycleActivity(): FragmentActivity? {
    return when (this) {
        is FragmentActivity -> {
            this
        }
        is ContextWrapper -> {
            // Recurses one wrapper layer at a time and returns null once a non-wrapper Context is
            // reached.
            baseContext.lifeCycleActivity()
        }
        else -> null
    }
}
