/*
 * Bottom-anchored dialog that lets the user pick images from the album or by taking a photo, then
 * hands the chosen PhotoInfo list to a callback. The companion show builds the dialog, stores the
 * activity, applies configure and attaches the callback before showing it, so all state is in
 * place before any click. onClick checks the camera and storage permissions, starts the matching
 * PhotoSelector flow and dismisses. The selector's result comes back later through returnResult,
 * which invokes the callback once and then clears it.
 */
package com.quavatro.cyvozo.business.groupchat.detail.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.utils.ContextUtils
import com.quavatro.cyvozo.base.utils.permission.InkePermission
import com.quavatro.cyvozo.common.util.UserViewUtils
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper
import com.quavatro.cyvozo.photoselector.picker.PhotoSelector
import com.quavatro.cyvozo.photoselector.picker.PhotoSelector.PhotoSelectCallback
import com.quavatro.cyvozo.photoselector.album.PhotoInfo

/**
 * 拍照相册选择
 */
class PhotoActionChooseNewDialog private constructor(context: Context) :
    Dialog(context, R.style.GroupChatDialogStyle), View.OnClickListener {
    private var activity: Activity? = null

    /**
     * Receives the picked photos; returnResult sets it to null after its first use, so later
     * results are dropped.
     */
    private var resultCallback: ((photoInfos: List<PhotoInfo>?) -> Unit)? = null

    companion object {
        /**
         * 相册选择器
         *
         * @param mActivity
         * @param singleSelect          是否单张选择
         * @param mCropEnabled          是否需要打开编辑页面
         * @param mMultiMaxCount        单次最多可以选择的图片数量
         * @param callback              选择完成
         */
        fun show(
            mActivity: Activity,
            singleSelect: Boolean = true,
            mCropEnabled: Boolean = true,
            mMultiMaxCount: Int = 4,
            callback: ((photoInfos: List<PhotoInfo>?) -> Unit)?
        ) {
            // mMultiMaxCount becomes maxCount; for example, show(activity, singleSelect = false)
            // leaves maxCount at 4 and passes 4 to selectMultiple.
            PhotoActionChooseNewDialog(mActivity).apply {
                setActivity(mActivity)
                configure(singleSelect, mCropEnabled, mMultiMaxCount)
                resultCallback = callback
            }.show()
        }
    }

    // 添加 日志
    private val TAG = "PhotoActionChooseNewDialog"


    /**
     * Window layout is set in init, before onCreate, so the dialog fills the screen width, wraps
     * its content height and sits at the bottom.
     */
    init {
        window?.run {
            attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            setGravity(Gravity.BOTTOM)
        }
    }

    fun setActivity(activity: Activity) {
        this.activity = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_group_info_choose_cover)
        val cancelBtn = findViewById<TextView>(R.id.photo_action_new_dialog_cancel)
        cancelBtn.setOnClickListener(this)

        val cameraBtn = findViewById<TextView>(R.id.photo_action_new_dialog_camera)
        cameraBtn.setOnClickListener(this)

        val albumBtn = findViewById<TextView>(R.id.photo_action_new_dialog_album)
        albumBtn.setOnClickListener(this)
    }

    /**
     *选中图片的 行为 。。
     */
    private var singleSelect = true
    private var cropEnabled = false
    private var maxCount: Int = 4

    /**
     * Passed as the third argument of selectMultiple; configure never changes it, so it stays 9.
     */
    private var multiMaxCount: Int = 9  //多选

    /**
     * Overwrites the selection mode, crop flag and count; onClick reads these fields at click
     * time, so a call made before a tap takes effect on that tap.
     */
    fun configure(finalSingleSelect: Boolean, finalCropEnabled: Boolean, finalMaxCount: Int) {
        singleSelect = finalSingleSelect
        cropEnabled = finalCropEnabled
        maxCount = finalMaxCount
    }

    override fun onClick(view: View) {
        // Each branch compares the clicked view with a view looked up by id, so a view that is not
        // one of the three buttons does nothing.
        when (view) {
            findViewById<TextView>(R.id.photo_action_new_dialog_album) -> {
                try {
                    // Without the permissions, a request with code 100 goes to the activity and
                    // the method returns without dismissing, so the user has to tap again once the
                    // permissions are granted.
                    if (!InkePermission.hasPermissions(*PermissionHelper.cameraStoragePermissions)) {
                        InkePermission.requestPermissions(
                            activity,
                            ContextUtils.getString(R.string.apply_for_permission),
                            100,
                            *PermissionHelper.cameraStoragePermissions
                        )
                        return
                    }

                    // Single mode forwards only a non-null, non-empty list, so an empty pick never
                    // reaches the callback; multi mode forwards whatever comes back, null
                    // included.
                    if (singleSelect) {
                        PhotoSelector.selectFromAlbum(
                            activity, cropEnabled, 1.0f, maxCount,
                            object : PhotoSelectCallback {
                                override fun onResult(photoInfos: List<PhotoInfo>?) {
                                    if (photoInfos != null && photoInfos.isNotEmpty()) {
                                        returnResult(photoInfos)
                                    }
                                }
                            })
                    } else {
                        PhotoSelector.selectMultiple(
                            activity, maxCount, multiMaxCount,
                            object : PhotoSelectCallback {
                                override fun onResult(photoInfos: List<PhotoInfo>?) {
                                    returnResult(photoInfos)
                                }
                            })
                    }
                    // The dialog closes as soon as the selector starts; the result still arrives
                    // later through returnResult, because the callback is held in a field rather
                    // than in the views.
                    dismiss()
                    return
                } catch (e: Exception) {
                    // Any exception is only printed; control then leaves the when without
                    // dismissing, so the dialog stays open.
                    e.printStackTrace()
                }
            }
            findViewById<TextView>(R.id.photo_action_new_dialog_camera) -> {
                try {
                    if (!InkePermission.hasPermissions(*PermissionHelper.cameraStoragePermissions)) {
                        InkePermission.requestPermissions(
                            activity,
                            ContextUtils.getString(R.string.apply_for_permission),
                            100,
                            *PermissionHelper.cameraStoragePermissions
                        )
                        return
                    }
                    val uri = UserViewUtils.pickImageUri()
                    PhotoSelector.takePhoto(
                        activity,
                        uri,
                        cropEnabled,
                        1.0f,
                        object : PhotoSelectCallback {
                            override fun onResult(photoInfos: List<PhotoInfo>?) {
                                // The camera result is copied into a new ArrayList before it goes
                                // to returnResult.
                                val arr = ArrayList<PhotoInfo>(photoInfos!!)
                                returnResult(arr)
                            }
                        })
                    dismiss()
                    return
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            findViewById<TextView>(R.id.photo_action_new_dialog_cancel) -> {
                // 取消
                dismiss()
            }
        }

    }

    /**
     * Logs each photo's path, then invokes the callback and sets it to null, so a second result is
     * ignored, for example one from another selector launch.
     */
    private fun returnResult(photoInfos: List<PhotoInfo>?) {
        photoInfos?.forEach {

            AppLogger.log(TAG, "returnResult = ${it.path}")
        }

        resultCallback?.let {
            it(photoInfos)
        }
        resultCallback = null
    }


}
