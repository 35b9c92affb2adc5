/*
 * Extension helpers for views, strings, coroutines and images. Pixel sizes come from the system
 * display density with a +0.5 offset. View coroutines use the context's lifecycle scope when the
 * context is a LifecycleOwner, and otherwise a scope cached in a view tag. The launch helpers wrap
 * one suspend block in try/catch/finally. Strings can be toasted, shortened, turned into JSON
 * through GsonUtils, or wrapped as left-to-right text.
 */
@file:JvmName("KotlinExtendsKt")

package com.quavatro.cyvozo.utils

import android.content.Intent
import android.content.res.Resources
import android.text.BidiFormatter
import android.text.TextDirectionHeuristics
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.toast.ToastManager
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView
import com.quavatro.cyvozo.json.GsonUtils
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

val Float.dp: Float
    get() {
        val r = Resources.getSystem()
        // Uses system-wide metrics, not a per-context density; at density 2.0, 10f.dp gives 20.5f,
        // since the float keeps the +0.5 offset.
        val px = this * r.displayMetrics.density + 0.5f
        return px
    }

val Int.dp: Int
    get() {
        val r = Resources.getSystem()
        val px = this * r.displayMetrics.density + 0.5f
        // Truncation after +0.5 rounds positive values to nearest: 3.dp at density 1.5 is 4.5 +
        // 0.5 = 5.0, giving 5.
        return px.toInt()
    }

val <T : Any> T.TAG: String
    get() = javaClass.simpleName

val View.viewLifecycleScope: CoroutineScope
    get() {
        val ctx = context
        if (ctx is LifecycleOwner) {
            return ctx.lifecycleScope
        }
        // Views without a lifecycle-owning context cache their own scope in a tag
        // A detach cancels the cached scope, so a cancelled one is replaced by a fresh scope.
        val scope = (getTag(R.id.kotlin_extends_view_scope_tag) as? CoroutineScope)?.takeIf { it.isActive }
        // The SupervisorJob keeps one failing child from cancelling its siblings, and
        // Main.immediate runs without redispatch when already on the main thread.
        return scope ?: ViewCoroutineScope(SupervisorJob() + Dispatchers.Main.immediate, this).also {
            setTag(R.id.kotlin_extends_view_scope_tag, it)
        }
    }

fun String.showToast() {
    ToastManager.show(this)
}

/** Toasts [message]; a null or empty message shows nothing. (JvmName: String.showToast() has the same JVM signature.) */
@JvmName("showToastMessage")
fun showToast(message: String?) {
    if (!message.isNullOrEmpty()) ToastManager.show(message)
}

fun String.ellipsize(maxLength: Int = 6): String {
    // "abcdefgh".ellipsize() returns "abcdef..." and a 6-character string comes back unchanged, so
    // results can be up to maxLength + 3 characters.
    return if (this.length > maxLength) {
        "${this.substring(0, maxLength)}..."
    } else {
        this
    }
}

fun <T : Any> T.toJson(): String {
    return GsonUtils.toJson(this)
}

fun ViewModel.launchWithTry(
    context: CoroutineContext = SupervisorJob() + Dispatchers.Main.immediate,
    whenTry:suspend () -> Unit = {},
    whenCatch: suspend (Exception) -> Unit = {},
    whenFinally: suspend () -> Unit = {}
) {
    this.viewModelScope.launch(context) {
        // CancellationException is an Exception, so cancellation also reaches whenCatch;
        // whenFinally runs after either path.
        try {
            whenTry()
        } catch (e: Exception) {
            whenCatch(e)
        } finally {
            whenFinally()
        }
    }
}

fun LifecycleOwner.launchWithTry(
    context: CoroutineContext = SupervisorJob() + Dispatchers.Main.immediate,
    whenTry:suspend () -> Unit = {},
    whenCatch: suspend (Exception) -> Unit = {},
    whenFinally: suspend () -> Unit = {}
) {
    // Same try/catch/finally flow as the ViewModel version, started from the owner's
    // lifecycleScope.
    this.lifecycleScope.launch(context) {
        try {
            whenTry()
        } catch (e: Exception) {
            whenCatch(e)
        } finally {
            whenFinally()
        }
    }
}

fun AutoScaleDraweeView.setAvatarWith(url: String?, errorImage: Int = R.drawable.user_avatar_circle_place_holder) {
    // A null or empty url shows the errorImage resource instead of loading anything.
    if (url.isNullOrEmpty()) {
        setActualImageResource(errorImage)
    } else {
        setImageURI(url)
    }
}

fun String.unicodeWrapLTR(): String {
    // The LTR heuristic keeps the text reading left-to-right when it is placed in right-to-left
    // surroundings.
    return BidiFormatter.getInstance().unicodeWrap(this, TextDirectionHeuristics.LTR)
}

// No-op block applied to an Intent
object EmptyIntentAction : Function1<Intent, Unit> {
    override fun invoke(intent: Intent) {
    }
}
