@file:JvmMultifileClass
@file:JvmName("ContextActivityKt")

package com.quavatro.cyvozo

import android.content.Context

import androidx.fragment.app.FragmentActivity

/**
 * The FragmentActivity behind this context (see lifeCycleActivity), or null when there is none or
 * the context is null.
 */
fun Context?.findFragmentActivity(): FragmentActivity? = this?.lifeCycleActivity()

/**
 * Same as [findFragmentActivity] for callers that pass the context as an argument. Another JVM
 * name keeps it apart from the extension, which compiles to the same signature.
 */
@JvmName("findFragmentActivityOf")
fun findFragmentActivity(context: Context?): FragmentActivity? = context.findFragmentActivity()
