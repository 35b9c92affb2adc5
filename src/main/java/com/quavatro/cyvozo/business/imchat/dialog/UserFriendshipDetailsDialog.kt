/*
 * Shows a fixed-size dialog describing the friendship between the current user and another user
 * identified by an int id. Launcher.show passes the id and a source tag in the arguments.
 * onActivityCreated sizes the window, subscribes FriendshipDetailsObserver to the ViewModel's
 * LiveData and asks the ViewModel to fetch the detail through UserFriendshipRepository. The
 * ViewModel publishes either the fetched model or null, and the observer then fills in the views
 * or shows a toast and closes the dialog. Tracking events are sent when the dialog is shown and
 * when the info link is clicked.
 */
package com.quavatro.cyvozo.business.imchat.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.LeakDialogFragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.SpanUtils
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequest
import com.galleza.common.ui.xui.layout.XUIConstraintLayout
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.imchat.model.UserFriendshipDetailModel
import com.quavatro.cyvozo.business.imchat.repository.UserFriendshipRepository
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity
import com.quavatro.cyvozo.findFragmentActivity
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.chatter.RoomChatterSpanUtil
import com.quavatro.cyvozo.mechanism.network.H5Url
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFriendPopShow
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFriendRelationIconClick
import com.quavatro.cyvozo.tracker.Trackers
import com.quavatro.cyvozo.utils.classTag
import com.quavatro.cyvozo.utils.dpToPx
import com.quavatro.cyvozo.utils.showToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.launch

/**
 * 显示好友关系
 *
 */
class UserFriendshipDetailsDialog: LeakDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No title bar, and the transparent background style lets the layout's own background
        // decide what shows behind the content.
        setStyle(STYLE_NO_TITLE, R.style.TransparentBackgroundDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_user_friendship_details, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.apply {
            // The dialog is fixed at 340 by 225 dp, converted to pixels for the window layout
            // parameters.
            attributes.width = dpToPx(340)
            attributes.height = dpToPx(225)
            // Assigning the attributes back goes through Window.setAttributes, which applies the
            // width and height changed on the object above.
            this.attributes = this.attributes
        }
        // The observer is bound to the view lifecycle, so it is detached when the view is
        // destroyed. Because the ViewModel outlives configuration changes, a recreated view gets
        // the last value again.
        viewModel.detailLiveData.observe(viewLifecycleOwner, FriendshipDetailsObserver(this))
        arguments?.run {
            // getInt returns 0 when the key is absent, so a dialog built without Launcher requests
            // id 0.
            val id = getInt("id")
            viewModel.requestDetail(id)
        }

        // The show event is tracked only when a source string was supplied; its value becomes the
        // event's enter field.
        arguments?.getString("from")?.let {
            TrackFriendPopShow().run {
                enter = it
                Trackers.getInstance().sendTrackData(this)
            }
        }

    }

    /**
     * Created lazily on first access in onActivityCreated and scoped to this fragment, so the same
     * instance survives rotation.
     */
    private val viewModel: UserFriendshipDetailsViewModel by lazy {
        UserFriendshipDetailsViewModel::class.java.let {
            ViewModelProvider(this).get(it)
        }
    }

    class UserFriendshipDetailsViewModel : ViewModel() {

        /**
         * Null signals any failure: an unsuccessful result, a thrown error, or a successful result
         * carrying no data.
         */
        val detailLiveData = MutableLiveData<UserFriendshipDetailModel?>()

        private val disposables = CompositeDisposable()

        override fun onCleared() {
            // Clearing drops any request still in flight, so no value is posted after the
            // ViewModel is gone.
            disposables.clear()
            super.onCleared()
        }

        /**
         * Each call adds a new subscription without cancelling earlier ones. Results are switched
         * to the main thread because LiveData.setValue must run there.
         */
        fun requestDetail(id: Int) {
            disposables.add(UserFriendshipRepository
                    .getFriendshipDetail(id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        if (result.success()) {
                            // With success() true but null data, observers see the same null as on
                            // failure.
                            detailLiveData.value = result.data
                        } else {
                            detailLiveData.value = null
                            AppLogger.e(classTag(), "reqFriendshipDetail fail, code:${result.code},message:${result.message}")
                        }
                    }, {
                        // Error path of the Rx stream, such as a network exception; it is handled
                        // the same way as a failed result.
                        detailLiveData.value = null
                        AppLogger.e(classTag(), "reqFriendshipDetail exception, message:${it.message}")
                    }))
        }

    }

    /**
     * Holds the dialog directly so it can reach its view, dismiss it and use its lifecycle scope.
     */
    private class FriendshipDetailsObserver(private val dialog: UserFriendshipDetailsDialog) :
            Observer<UserFriendshipDetailModel?> {

        override fun onChanged(model: UserFriendshipDetailModel?) {
            bindDetail(model)
        }

        private fun bindDetail(model: UserFriendshipDetailModel?) {
            // Any failure ends the dialog after a toast, so no half-filled layout is ever shown.
            if (model == null) {
                showToast("获取好友关系失败")
                dialog.dismiss()
                return
            }
            val friendshipDesc = model.friendshipDesc
            // With no relationship description, the empty layout is shown on an opaque white root.
            // Otherwise the root is made transparent (color 0) so the friendshipBg image forms the
            // backdrop.
            if (friendshipDesc == null) {
                (dialog.requireView().findViewById(R.id.rootView) as XUIConstraintLayout).setBackgroundColor(0xFFFFFFFF.toInt())
                (dialog.requireView().findViewById(R.id.emptyLayout) as ConstraintLayout).visibility = View.VISIBLE
                (dialog.requireView().findViewById(R.id.friendshipLayout) as ConstraintLayout).visibility = View.GONE
                (dialog.requireView().findViewById(R.id.friendshipBg) as ImageView).visibility = View.GONE
            } else {
                (dialog.requireView().findViewById(R.id.rootView) as XUIConstraintLayout).setBackgroundColor(0)
                (dialog.requireView().findViewById(R.id.emptyLayout) as ConstraintLayout).visibility = View.GONE
                (dialog.requireView().findViewById(R.id.friendshipLayout) as ConstraintLayout).visibility = View.VISIBLE
                (dialog.requireView().findViewById(R.id.friendshipBg) as ImageView).visibility = View.VISIBLE
                (dialog.requireView().findViewById(R.id.friendRelationDesc) as TextView).text = model.prefixTxt
                (dialog.requireView().findViewById(R.id.friendshipIconDesc) as TextView).text = friendshipDesc.desc
                (dialog.requireView().findViewById(R.id.friendshipIcon) as SimpleDraweeView).setImageURI(friendshipDesc.friendshipUrl)

                (dialog.requireView().findViewById(R.id.userHeadMine) as AutoScaleDraweeView).setImageURI(model.myPortrait)
                (dialog.requireView().findViewById(R.id.userHeadOther) as AutoScaleDraweeView).setImageURI(model.otherPortrait)

                (dialog.requireView().findViewById(R.id.friendshipIconBg) as SimpleDraweeView).controller =
                        Fresco.newDraweeControllerBuilder().setOldController((dialog.requireView().findViewById(R.id.friendshipIconBg) as SimpleDraweeView).controller)
                                .setImageRequest(ImageRequest.fromUri("res://com.quavatro.cyvozo/${R.drawable.icon_friend_relation_bg}"))
                                .setAutoPlayAnimations(true).build()

                // Runs in the fragment's lifecycleScope on the main thread and is cancelled when
                // the fragment is destroyed.
                dialog.lifecycleScope.launch {
                    val nextFriendshipDesc = model.nextFriendshipDesc
                    if (nextFriendshipDesc == null) {
                        (dialog.requireView().findViewById(R.id.nextFriendshipDesc) as TextView).visibility = View.GONE
                    } else {
                        // The next-level hint is built as text followed by a centered inline
                        // image.
                        val spanUtils = SpanUtils.with(dialog.requireView().findViewById(R.id.nextFriendshipDesc))
                        // If no bitmap comes back, the text view keeps whatever text the layout
                        // gave it.
                        RoomChatterSpanUtil.loadBitmap(nextFriendshipDesc.friendshipUrl, 15f)?.let { bitmap ->
                            (dialog.requireView().findViewById(R.id.nextFriendshipDesc) as TextView).text =
                                    spanUtils
                                    .append(nextFriendshipDesc.desc)
                                    .appendImage(bitmap, SpanUtils.ALIGN_CENTER)
                                    .create()
                        }
                    }
                }
            }

            (dialog.requireView().findViewById(R.id.lookFriendshipInfo) as TextView).setOnClickListener {
                // Opens the friendship-level explanation page in the in-app web activity, hosted
                // by the dialog's activity.
                val baseType = WebKitParam(H5Url.FRIENDSHIP_LEVEL_DESC.url)
                InKeWebActivity.openLink(dialog.activity, baseType)

                // Unlike the show event, this click is always tagged with the fixed source
                // "relation_pop".
                TrackFriendRelationIconClick().run {
                    enter = "relation_pop"
                    Trackers.getInstance().sendTrackData(this)
                }
            }
        }
    }

    companion object Launcher {
        /**
         * Nothing is shown when no FragmentActivity can be found from the context. The class tag
         * serves as the fragment manager tag.
         */
        fun show(context: Context, id: Int, from: String) {
            findFragmentActivity(context)?.let { activity ->
                UserFriendshipDetailsDialog().apply {
                    arguments = Bundle().apply {
                        putInt("id", id)
                        putString("from", from)
                    }
                }.show(activity.supportFragmentManager, classTag())
            }
        }
    }

    override fun onDestroyView() {
        // Only delegates to super; the LiveData observer is detached through viewLifecycleOwner,
        // not here.
        super.onDestroyView()
    }
}
