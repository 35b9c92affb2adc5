/*
 * Shows a tag-choice dialog for a live room, backed by RoomTagOptionsViewModel and a grid of tags
 * drawn by TagAdapter. The Launcher stores the live id and the current tag in the arguments, then
 * shows the dialog. onCreateDialog creates the view model and wraps the inflated layout in an
 * AlertDialog. The grid is filled when the view model's LiveData emits after loadOptions. Taps on
 * the grid update selectedTag. Submit either asks for confirmation and saves through
 * LiveRepository when the room has no tag yet, or passes the choice to the submit listener.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import com.galleza.common.ui.dialog.IkAlertDialog
import com.galleza.common.ui.widget.GridItemDecoration
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.audio.audience.ui.entity.RoomTagOption
import com.quavatro.cyvozo.business.audio.repo.LiveRepository
import com.quavatro.cyvozo.common.plugin.model.RoomTag
import com.quavatro.cyvozo.logger.AppLogger
import kotlinx.android.synthetic.main.dialog_audio_room_tag_option.view.*

class RoomTagOptionDialog : DialogFragment() {

    // The Launcher sets this first, and onCreateDialog replaces it with the hosting activity; it
    // is cleared in onDestroyView, after which showInActivity does nothing.
    private var activity: FragmentActivity? = null
    // This is read from the arguments on every access and is an empty string if the arguments lack
    // the key.
    private val liveId: String get() = arguments?.getString("live_id") ?: ""
    // Null means the room has no tag yet, which makes the dialog uncancelable and sends submit
    // through the confirmation prompt.
    private val initialTag: RoomTag? get() = arguments?.getParcelable("room_tag")

    private lateinit var viewModel: RoomTagOptionsViewModel

    // This stays null until the user taps a tag or the initial tag is found in the loaded list;
    // submit refuses while it is null.
    private var selectedTag: RoomTag? = null

    private var submitListener: TagSubmitListener? = null

    // This is filled from tips_subtitle when options load and is used as the text of the
    // confirmation prompt.
    private var message = ""

    // The activity field must already be set, as the Launcher does; otherwise no dialog is shown.
    fun showInActivity() {
        activity?.let {
            show(it.supportFragmentManager, null)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        activity = requireActivity()
        // This must run before buildContentView, which observes the view model and starts loading
        // through it.
        viewModel = ViewModelProviders.of(this).get(RoomTagOptionsViewModel::class.java)

        val dialog = AlertDialog.Builder(context!!, R.style.RoomTagDialogStyle)
            .setView(buildContentView())
            .create()

        if (initialTag == null) {
            // 尚未设置标签时，不可取消
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            // Returning true consumes every key event, Back included, so the user cannot leave
            // before choosing a tag.
            dialog.setOnKeyListener { _, _, _ -> true }
        }

        return dialog
    }

    private fun buildContentView(): View? {

        // Without an activity there is no inflater, and the dialog gets no content view.
        activity?.layoutInflater?.let {

            val root = it.inflate(R.layout.dialog_audio_room_tag_option, null)

            // 标签列表
            root.tag_list.layoutManager = GridLayoutManager(context, 3)
            // The span of 3 here matches the three columns of the GridLayoutManager.
            root.tag_list.addItemDecoration(GridItemDecoration(3, 10, 10))

            // 添加观察者
            viewModel.optionData.observe(this, Observer<RoomTagOption> { option ->

                // 获取列表失败，取消弹窗
                if (option == null) {
                    ToastUtils.show("获取标签列表失败")
                    // cancel() still closes the dialog even when setCancelable(false) is set,
                    // because that setting only blocks user-initiated cancels.
                    dialog?.cancel()
                    return@Observer
                }

                message = option.tips_subtitle ?: ""

                // 标题
                root.change_tag_tips.text = option.tips_title

                // 选中/默认 标签序号
                val index = option.list?.indexOfFirst {
                    // Tags are matched by id. For example, an initial tag with id 7 at position 2
                    // gives index 2 and is shown checked. A null initial tag, or one missing from
                    // the list, gives -1, and nothing is checked.
                    initialTag != null && it.id == initialTag?.id
                } ?: -1

                // initialTag is adopted only when it appears in the list, so submitting without a
                // tap still fails if the stored tag is absent.
                if (index != -1) selectedTag = initialTag

                // 列表
                option.list?.let { tags ->
                    root.tag_list.adapter = TagAdapter(tags, index, object : TagSelectListener {
                        override fun onTagSelected(tag: RoomTag) {
                            selectedTag = tag
                        }
                    })
                }
            })

            // 拉取标签列表
            viewModel.loadOptions()

            // 确定 按钮
            root.submit_button.setOnClickListener { v: View ->

                if (ClickUtils.isFastClick(v)) return@setOnClickListener

                if (selectedTag == null) {
                    ToastUtils.show("你还没有选择标签哦～")
                    return@setOnClickListener
                }

                // 尚未设置标签时，先弹出提示，确认后保存
                if (initialTag == null) {
                    // This path saves directly through LiveRepository and never calls the submit
                    // listener. This dialog closes only after the prompt is confirmed; leaving the
                    // prompt keeps it open.
                    IkAlertDialog.Builder(activity).setMessage(message)
                        .setPositiveButton("确定") { _, _ ->
                            selectedTag?.let { tag ->
                                LiveRepository.updateRoomTag(liveId, tag, true)
                            }
                            dialog?.cancel()
                        }
                        .show()
                    return@setOnClickListener
                }

                // 提交修改
                submitListener?.onTagSubmitted(selectedTag)

                // By this point selectedTag is non-null, because of the earlier check.
                dialog?.cancel()
            }

            return root
        }

        return null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment drops its activity reference once its view is gone.
        activity = null
    }

    companion object Launcher {

        fun show(
            activity: FragmentActivity, liveId: String,
            tag: RoomTag?, listener: TagSubmitListener?
        ) {
            // The listener is set before showInActivity so it is in place before the first click.
            RoomTagOptionDialog().apply {
                // showInActivity reads this field, because onCreateDialog has not run yet when the
                // dialog is shown.
                this.activity = activity
                arguments = Bundle().apply { putString("live_id", liveId); putParcelable("room_tag", tag) }
                submitListener = listener
                showInActivity()
            }
        }

        fun show(
            context: Context, liveId: String,
            tag: RoomTag?, listener: TagSubmitListener?
        ) {
            // With any context other than a FragmentActivity, the call only logs an error and
            // shows no dialog.
            when (context) {
                is FragmentActivity -> {
                    show(context, liveId, tag, listener)
                }
                else -> {
                    AppLogger.e("Show RoomTagOptionDialog need a FragmentActivity context!!")
                }
            }
        }
    }
}
