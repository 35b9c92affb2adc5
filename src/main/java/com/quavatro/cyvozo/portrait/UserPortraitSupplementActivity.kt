/*
 * Lets the user supply a portrait photo, either picked from the album or taken with the camera,
 * and returns the chosen photos to whoever launched it. The launcher calls start with a gender
 * flag. onCreate reads that flag and shows the matching head illustration. Each button first
 * checks the shared camera and storage permission set and asks for it with request code 100 if any
 * permission is missing. Otherwise it opens PhotoSelector, whose callback sets RESULT_OK with a
 * "result" list of PhotoInfo and finishes.
 */
package com.quavatro.cyvozo.portrait

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galleza.common.ui.app.annotation.ActivityConfig
import com.galleza.common.ui.widget.IkTitleBar
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.utils.ContextUtils
import com.quavatro.cyvozo.base.utils.permission.InkePermission
import com.quavatro.cyvozo.common.util.UserViewUtils
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper
import com.quavatro.cyvozo.mechanism.route.DMGT
import com.quavatro.cyvozo.photoselector.picker.PhotoSelector
import com.quavatro.cyvozo.photoselector.album.PhotoInfo
import com.quavatro.cyvozo.photoselector.avoidonresult.AvoidOnResultHelper
import java.io.Serializable

/**
 * <pre>
 *      desc : 形象补充拍照/选择界面
 * </pre>
 */
@ActivityConfig(
    translucentStatusBar = true,
    lightStatusBar = true,
    fitsSystemWindows = true
)
class UserPortraitSupplementActivity : CyvoZoBaseActivity(), View.OnClickListener, InkePermission.PermissionCallbacks {
    /**
     * Read from the launch intent in onCreate and defaults to false; it only picks which head
     * drawable is shown.
     */
    private var isMan = false

    companion object {

        /**
         * 支持携带参数启动Activity，且得到返回后的结果
         * @param activity  Activity对象
         * @param isMan 是否男生
         * @param callback  回调结果
         */
        fun start(activity: Activity, isMan: Boolean, callback: (Int, Intent?) -> Unit) {
            // The caller's callback is handed to AvoidOnResultHelper with the intent, so it gets
            // the result code and data: RESULT_OK with a "result" list, or RESULT_CANCELED with
            // null data from the back button.
            AvoidOnResultHelper(activity).startForResult(
                Intent(activity, UserPortraitSupplementActivity::class.java).apply {
                    putExtra("", isMan)
                },
                callback
            )
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // The layout must be set before setupViews, because every findViewById there depends on
        // it.
        setContentView(R.layout.activity_user_portrait_supplement_layout)

        // A null intent or a missing extra leaves isMan false, so the lady head is shown.
        intent?.let {
            isMan = it.getBooleanExtra("", false)
        }

        setupViews()
        playEnterAnimation()
    }

    private fun setupViews() {
        findViewById<IkTitleBar>(R.id.user_portrait_supplement_title).apply {
            setTitle("")
            setNavListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Cancelled with no data, so callers must treat a null Intent as "no photo".
                    setResult(Activity.RESULT_CANCELED, null)
                    finish()
                }
            })
        }

        findViewById<TextView>(R.id.user_portrait_supplement_local_btn).setOnClickListener(this)
        findViewById<TextView>(R.id.user_portrait_supplement_camera_btn).setOnClickListener(this)

        val headImageResId = if (isMan) R.drawable.user_portrait_supplement_man_head else R.drawable.user_portrait_supplement_lady_head
        findViewById<ImageView>(R.id.user_portrait_supplement_head_view).setImageResource(headImageResId)
    }

    /**
     * 权限回调
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        InkePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * 权限申请拒绝
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        PermissionHelper.showPermissionDialog(this@UserPortraitSupplementActivity, ContextUtils.getString(R.string.apply_for_photo_permission), "", true)
    }

    /**
     * 权限申请成功
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    /**
     * 控件点击回调
     */
    override fun onClick(v: View) {
        // The clicked view is compared with the views looked up again on each click; a view
        // matching neither button does nothing.
        when (v) {
            findViewById<TextView>(R.id.user_portrait_supplement_local_btn) -> {
                try {
                    // Missing permissions trigger a request and return without opening the picker.
                    // onPermissionsGranted does nothing, so the user has to tap again after
                    // granting.
                    if (!InkePermission.hasPermissions(*PermissionHelper.cameraStoragePermissions)) {
                        InkePermission.requestPermissions(this, ContextUtils.getString(R.string.apply_for_permission), 100, *PermissionHelper.cameraStoragePermissions)
                        return
                    }

                    PhotoSelector.selectFromAlbum(this, true, 1.0f, 4, object : PhotoSelector.PhotoSelectCallback {
                        override fun onPhotosSelected(photos: List<PhotoInfo>) {
                            // 选中后的回调
                            val selectedPhotos = ArrayList<PhotoInfo>(photos)

                            setResult(Activity.RESULT_OK, Intent().apply {
                                putExtra("result", selectedPhotos as Serializable)
                            })
                            // Finishing right after setResult delivers RESULT_OK and also runs the
                            // overridden finish with its exit slide.
                            finish()
                        }
                    })
                } catch (e: Exception) {
                    // Any exception from the permission check or the picker is only printed. The
                    // screen stays open and no result is set.
                    e.printStackTrace()
                }
            }
            findViewById<TextView>(R.id.user_portrait_supplement_camera_btn) -> {
                try {
                    if (!InkePermission.hasPermissions(*PermissionHelper.cameraStoragePermissions)) {
                        InkePermission.requestPermissions(this, ContextUtils.getString(R.string.apply_for_permission), 100, *PermissionHelper.cameraStoragePermissions)
                        return
                    }


                    // Passed to takePhoto as the target for the captured image.
                    val uri = UserViewUtils.pickImageUri()

                    PhotoSelector.takePhoto(this, uri, true, 1.0f, object : PhotoSelector.PhotoSelectCallback {
                        override fun onPhotosSelected(photos: List<PhotoInfo>) {
                            // 选中后的回调
                            val selectedPhotos = ArrayList<PhotoInfo>(photos)

                            // Same result shape as the album branch, so the caller handles both
                            // sources alike.
                            setResult(Activity.RESULT_OK, Intent().apply {
                                putExtra("result", selectedPhotos as Serializable)
                            })
                            finish()
                        }
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun playEnterAnimation() {
        overridePendingTransition(R.anim.slide_right_in,R.anim.empyt_anim)
    }

    private fun playExitAnimation() {
        overridePendingTransition(R.anim.empyt_anim,R.anim.slide_right_out)
    }

    /**
     * Every exit path goes through here. The exit transition is set after super.finish(), which is
     * when overridePendingTransition affects the closing animation.
     */
    override fun finish() {
        super.finish()
        playExitAnimation()
    }

    override fun onDestroy() {
        super.onDestroy()
        // DMGT.startIfNotAlive is called with this activity on every destroy, whatever the result
        // was.
        DMGT.startIfNotAlive(this)
    }
}
