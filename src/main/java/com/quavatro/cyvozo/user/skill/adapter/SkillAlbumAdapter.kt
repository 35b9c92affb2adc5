/*
 * Shows album images as square tiles, four to a row. A null or empty string entry shows an add
 * placeholder instead of a photo. SkillAlbumHolder sizes its tile once when it is created.
 * onBindViewHolder hands items[position] to the holder's bindData, which switches between the
 * photo and the add group and loads the image through ImageLoader.
 */
package com.quavatro.cyvozo.user.skill.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.facebook.imagepipeline.request.ImageRequest
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.display.DensityUtil
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder
import com.quavatro.cyvozo.fresco.widget.SafetySimpleDraweeView
import com.quavatro.cyvozo.mechanism.image2.ImageLoader

/**
 * @Description: 相册Adapter
 *
 * @ClassName: SkillAlbumAdapter
 */
class SkillAlbumAdapter(context: Context) : BaseRecyclerAdapter<String>(context) {

    class SkillAlbumHolder(view: View) : BaseRecycleViewHolder<String>(view) {

        init {
            val clParent: ConstraintLayout = itemView.findViewById(R.id.clParent) as ConstraintLayout
            // The four tiles share the screen width minus 55.5dp. Of that, 25.5dp is the three
            // 8.5dp right gaps that AlbumItemDecoration puts between columns, leaving 30dp. Height
            // is set to the same value, so tiles are square.
            val itemWidth =
                (DensityUtil.screenWidth(context) - DensityUtil.dp2px(context, 55.5f)) / 4
            clParent.layoutParams.width = itemWidth
            clParent.layoutParams.height = itemWidth
        }


        override fun bindData(item: String?, position: Int) {
            // Null and empty strings both select the add group. Both views are set on each branch
            // because holders are reused for other positions.
            if (item == null || item.isEmpty()) {
                itemView.findViewById<SafetySimpleDraweeView>(R.id.photo).visibility =
                    View.GONE
                itemView.findViewById<Group>(R.id.groupAdd).visibility = View.VISIBLE
            } else {
                itemView.findViewById<SafetySimpleDraweeView>(R.id.photo).visibility =
                    View.VISIBLE
                itemView.findViewById<Group>(R.id.groupAdd).visibility = View.GONE

                ImageLoader.load(
                    itemView.findViewById<SafetySimpleDraweeView>(R.id.photo),
                    item,
                    ImageRequest.CacheChoice.DEFAULT
                )

            }
        }

        companion object {
            fun create(parent: ViewGroup?): SkillAlbumHolder {
                return SkillAlbumHolder(
                    LayoutInflater.from(parent?.context).inflate(
                        R.layout.recycle_item_skill_edit_album,
                        parent,
                        false
                    )
                )
            }
        }
    }

    override fun createItemHolder(
        parent: ViewGroup?,
        viewType: Int
    ): BaseRecycleViewHolder<String> {
        return SkillAlbumHolder.create(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createItemHolder only ever builds SkillAlbumHolder instances.
        bindItem(holder as BaseRecycleViewHolder<String>, position)
    }

    fun bindItem(viewHolder: BaseRecycleViewHolder<String>, position: Int) {
        // If items is null, bindData receives null and the tile shows the add placeholder. A
        // position past the list's end still throws from get.
        viewHolder.bindData(items?.get(position),position)
    }


}
