/*
 * Gets activity results through a callback instead of onActivityResult. One headless
 * ResultFragment per activity, found by tag or added, starts each intent with a new request code.
 * That request code maps to its listener, and the fragment calls the listener once when the result
 * arrives.
 */
package com.quavatro.cyvozo.photoselector.avoidonresult

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.os.Bundle

/**
 * Starts an activity for a result without the caller overriding onActivityResult: a headless
 * fragment added to [activity] starts the intent and hands the result to the listener.
 */
class AvoidOnResultHelper(activity: Activity) {

    interface ActivityResultListener {
        fun onActivityResult(resultCode: Int, data: Intent?)
    }

    /**
     * The fragment is looked up or added when the helper is constructed, so creating several
     * helpers on one activity shares one fragment.
     */
    private val fragment: ResultFragment = findOrAdd(activity)

    fun startForResult(intent: Intent, listener: ActivityResultListener) {
        fragment.startForResult(intent, listener)
    }

    fun startForResult(intent: Intent, callback: (Int, Intent?) -> Unit) {
        fragment.startForResult(intent, object : ActivityResultListener {
            override fun onActivityResult(resultCode: Int, data: Intent?) {
                callback(resultCode, data)
            }
        })
    }

    private fun findOrAdd(activity: Activity): ResultFragment {
        val manager = activity.fragmentManager
        var found = manager.findFragmentByTag(TAG) as? ResultFragment
        if (found == null) {
            found = ResultFragment()
            manager.beginTransaction().add(found, TAG).commitAllowingStateLoss()
            // The add runs at once, so the fragment is attached before startActivityForResult and
            // the next findFragmentByTag sees it.
            manager.executePendingTransactions()
        }
        return found
    }

    class ResultFragment : Fragment() {

        private val listeners = HashMap<Int, ActivityResultListener>()
        private var nextCode = 1

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The instance is kept across configuration changes, and the pending listeners are
            // kept with it.
            retainInstance = true
        }

        fun startForResult(intent: Intent, listener: ActivityResultListener) {
            // The code is masked to 0..65535, e.g. 65536 becomes 0.
            val code = nextCode++ and 0xffff
            listeners[code] = listener
            startActivityForResult(intent, code)
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // remove() calls each listener once at most, and a result with an unknown code is
            // ignored.
            listeners.remove(requestCode)?.onActivityResult(resultCode, data)
        }
    }

    companion object {
        private const val TAG = "AvoidOnResultHelper"
    }
}
