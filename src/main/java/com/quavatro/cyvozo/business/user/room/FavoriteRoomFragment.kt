/*
 * Wraps a MyFavoriteListView as the fragment's whole view and forwards the fragment's lifecycle
 * events to it. The view is created in onCreateView, kept in listView, and released in
 * onDestroyView.
 */
package com.quavatro.cyvozo.business.user.room

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.quavatro.cyvozo.business.audio.favorite.ui.MyFavoriteListView

class FavoriteRoomFragment:Fragment() {
    /**
     * 收藏房间View.
     */
    private var listView: MyFavoriteListView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val listView = MyFavoriteListView(context)
        this.listView = listView
        return listView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs once after each view creation, before the first onResume reaches the list.
        listView?.onViewHidden()
    }

    override fun onResume() {
        super.onResume()

        listView?.onActivityResume()
    }

    override fun onPause() {
        // The list is told about the pause before super.onPause runs, which mirrors onResume,
        // where it is told after super.
        listView?.onActivityPause()
        super.onPause()
    }

    override fun onDestroyView() {
        listView?.onActivityDestroy()
        // Clearing the reference stops the fragment from holding the destroyed view; the ?. calls
        // above then do nothing until the next onCreateView.
        listView = null
        super.onDestroyView()
    }
}
