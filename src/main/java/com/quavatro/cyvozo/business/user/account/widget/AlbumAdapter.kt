/*
 * Pager adapter that builds one center-cropped image view per URI string in pics, on demand, and
 * removes that view when the pager drops the page.
 */
package com.quavatro.cyvozo.business.user.account.widget

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView

/**
 * One album picture per page of the profile's album pager.
 */
class AlbumAdapter(private val pics: List<String>) : PagerAdapter() {

    override fun getCount(): Int = pics.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // A new view is made on each call. The returned view itself is the page key, which
        // isViewFromObject matches by identity.
        val view = SimpleDraweeView(container.context)
        view.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.CENTER_CROP
        view.setImageURI(pics[position])
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // obj is the view that instantiateItem returned for this page.
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    /**
     * Gives null for a position outside pics instead of throwing.
     */
    fun getItem(position: Int): String? = pics.getOrNull(position)
}
