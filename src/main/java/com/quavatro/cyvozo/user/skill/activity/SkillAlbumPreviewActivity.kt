/*
 * Adds saving, replacing and deleting of the currently shown skill photo on top of the base album
 * preview. A replacement is uploaded through the view model. The URL it emits swaps the item at
 * the current position and is broadcast on EventBus together with that position. A deletion
 * broadcasts the position first and then removes the item. Saving runs on a pool thread: it
 * fetches the bitmap for the current URL, writes it as a JPEG into the camera directory and
 * reports back on the main thread through the handler.
 */
package com.quavatro.cyvozo.user.skill.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.toast.ToastManager
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.base.utils.ContextUtils
import com.quavatro.cyvozo.base.utils.concurrent.ExecutorPools
import com.quavatro.cyvozo.business.user.account.ui.audit.PhotoActionChooseDialog
import com.quavatro.cyvozo.business.user.album.BaseAlbumPreviewActivity
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.navigation.ActivityLauncher
import com.quavatro.cyvozo.mechanism.image.BitmapUtils
import com.quavatro.cyvozo.mechanism.image2.ImageFileUtils
import com.quavatro.cyvozo.mechanism.image2.ImageLoader
import com.quavatro.cyvozo.photoselector.album.PhotoInfo
import com.quavatro.cyvozo.user.skill.model.value.IdNamePair
import com.quavatro.cyvozo.user.skill.model.value.IdWrapper
import com.quavatro.cyvozo.user.skill.viewmodel.SkillAlbumPreviewViewModel
import de.greenrobot.event.EventBus
import java.io.File

class SkillAlbumPreviewActivity : BaseAlbumPreviewActivity() {

    /**
     * Stays null until setupViewModel runs, so the safe calls below do nothing before then.
     */
    private var viewModel: SkillAlbumPreviewViewModel? = null

    /**
     * Brings bitmap-load results back to the main thread, where the button state and toasts are
     * changed.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun setupViewModel(root: View?) {
        super.setupViewModel(root)
        viewModel = ViewModelProviders.of(this).get(SkillAlbumPreviewViewModel::class.java)

        // Each emitted URL is applied to the position that is current when the value arrives, not
        // the one shown when the upload started.
        viewModel?.previewUrl?.observe(this, Observer<String> {
            replaceItem(position, it)
            EventBus.getDefault().post(IdNamePair(position, it))
        })
    }

    override fun downloadImage() {
        // Blocks repeated taps from starting overlapping saves. It is set clickable again once
        // the loaded bitmap has been handled below.
        downloadButton.isClickable = false
        ExecutorPools.pool.get().execute {
            // The millisecond timestamp gives each save its own file name, so repeated saves do
            // not overwrite one another.
            val path = ImageFileUtils.getCameraDir() + File.separator + "INKE_" + System.currentTimeMillis() + ".jpg"
            ImageLoader.fetchBitmap(0, imgUrls[position], 0, 0, object : ImageLoader.BitmapLoadCallback {
                override fun onBitmapLoaded(callbackId: Int, bitmap: Bitmap) {
                    // Both branches re-enable the button, so a failed load does not leave it
                    // disabled. Only a successful write adds the file to the gallery and shows the
                    // toast.
                    if (BitmapUtils.isValid(bitmap)) {
                        val result = ImageFileUtils.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG, true)
                        handler.post {
                            downloadButton.isClickable = true
                            if (result) {
                                ImageFileUtils.addToGallery(this@SkillAlbumPreviewActivity, path)
                                ToastManager.getInstance().showToast("已保存到系统相册")
                            }
                        }
                    } else {
                        handler.post { downloadButton.isClickable = true }
                    }
                }
            })
        }
    }

    override fun showActionDialog() {
        val dialog = PhotoActionChooseDialog(this)
        dialog.configure(true, true, 4)
        dialog.setOnActionListener(object : PhotoActionChooseDialog.OnActionListener {
            override fun onPhotosSelected(list: List<PhotoInfo>?) {
                // Only the first selected photo is used, and only if its file still exists on
                // disk.
                if (list.isNullOrEmpty().not()) {
                    AppLogger.info("裁剪后图片 " + list!![0].path)
                    val photo = File(list[0].path)
                    if (photo.exists()) {
                        viewModel?.uploadImage(list[0].path)
                    } else {
                        ToastUtils.show(ContextUtils.getString(R.string.userhome_pic_noexsists))
                    }
                }
            }
        })

        dialog.setOnDeleteListener(object : PhotoActionChooseDialog.OnDeleteListener {
            override fun onDelete() {
                // The event is posted before removeItem, so listeners receive the index of the
                // deleted image before the list shifts.
                EventBus.getDefault().post(IdWrapper(position))
                removeItem(position)
            }
        })
        dialog.show()
    }

    companion object {
        /**
         * A null context makes this a no-op; otherwise the URLs, position and type travel as
         * intent extras.
         */
        fun start(context: Context?, imgUrls: ArrayList<String>?, position: Int, type: String?) {
            context?.apply {
                val intent = Intent(this, SkillAlbumPreviewActivity::class.java).apply {
                    putExtra("imgUrls", imgUrls)
                    putExtra("position", position)
                    putExtra("type", type)
                }
                ActivityLauncher.start(this, intent)
            }
        }
    }
}
