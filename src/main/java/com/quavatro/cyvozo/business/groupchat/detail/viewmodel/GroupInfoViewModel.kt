/*
 * Backs a group-chat info screen: it loads group details, runs the owner and member edits, and
 * reports each outcome through LiveData fields that the view observes. Setting liveId has to come
 * first, because that setter creates the message listener, and loadGroupInfo, uploadCover and
 * quitGroup all read liveId. Incoming listener callbacks either trigger a refresh, show a toast or
 * reload the group info. The editing calls all report through one operationStatus stream, and each
 * result is tagged with an event key so the observer can tell them apart. The cover change runs in
 * two steps: an image upload, then a server update with the returned url.
 */
package com.quavatro.cyvozo.business.groupchat.detail.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiException
import com.quavatro.cyvozo.business.groupchat.bean.GroupInfoBean
import com.quavatro.cyvozo.business.groupchat.conn.GroupChatListener
import com.quavatro.cyvozo.business.groupchat.conn.GroupChatMsgListener
import com.quavatro.cyvozo.business.groupchat.detail.api.GroupInfoRepository
import com.quavatro.cyvozo.business.groupchat.detail.model.GroupJoinInBean
import com.quavatro.cyvozo.business.imchat.upload.ChatUploader
import com.quavatro.cyvozo.business.request.params.ExtraParams
import com.quavatro.cyvozo.business.superadmin.model.SuperAdminModel
import com.quavatro.cyvozo.mechanism.event.EventManager
import com.quavatro.cyvozo.mechanism.user.UserManager
import com.quavatro.cyvozo.network.http.response.UploadResponse
import io.reactivex.functions.Function
import io.reactivex.ObservableSource
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1

class GroupInfoViewModel : ViewModel(), GroupChatListener {

    /**
     * Each assignment builds a new GroupChatMsgListener bound to this model and the new id. The
     * listener's callbacks then arrive in onMsgRemoved, onUserBanned and onGroupUpdated.
     */
    var liveId: Int = 0
        set(value) {
            field = value
            groupChatMsgReceiver = GroupChatMsgListener(this@GroupInfoViewModel, liveId)
        }
    var groupInfo: GroupInfoBean? = null

    /**
     * This stays uninitialized until liveId is first assigned, which is why onCleared checks
     * isInitialized before unregistering.
     */
    private lateinit var groupChatMsgReceiver: GroupChatMsgListener
    /**
     * The value carries no data; observers treat any emission, even null, as a request to refresh.
     */
    val refreshEvent = MutableLiveData<Any?>()

    /**
     * One stream serves every edit. The string key in each GroupInfoOperationStatus identifies
     * which edit finished, for example "event_update_top_status".
     */
    private val _operationStatus = MutableLiveData<GroupInfoOperationStatus>()
    val operationStatus : LiveData<GroupInfoOperationStatus> = _operationStatus

    private val _groupInfoStatus = MutableLiveData<GroupInfoLoadStatus>()
    val groupInfoStatus : LiveData<GroupInfoLoadStatus> = _groupInfoStatus

    private val _joinStatus = MutableLiveData<JoinStatus>()
    val joinStatus: LiveData<JoinStatus> = _joinStatus

    private val _superAdminFlag = MutableLiveData<Boolean>()
    val superAdminFlag : LiveData<Boolean> = _superAdminFlag

    val toastMessage = MutableLiveData<String>()

    override fun onCleared() {
        if (this::groupChatMsgReceiver.isInitialized) {
            groupChatMsgReceiver.unregister()
        }
    }

    override fun onMsgRemoved() {
        // postValue can be called from any thread, so the listener may call this off the main
        // thread.
        refreshEvent.postValue(null)
    }

    override fun onUserBanned(reason: String) {
        // Reads the groupInfo cached by the loaders, and falls back to a generic group label when
        // nothing has loaded yet.
        val groupName = groupInfo?.groupProfile?.name ?: "该群"
        toastMessage.postValue("${groupName}已被封禁：$reason")
    }

    override fun onGroupUpdated() {
        loadGroupInfo()
    }

    /**
     * Fetches details for the current liveId and caches them in groupInfo before publishing, so
     * later ban toasts can use the group name.
     */
    fun loadGroupInfo() {
        GroupInfoRepository.fetchGroupInfo(liveId)
            .subscribe({
                    it ->
                groupInfo = it.data
                _groupInfoStatus.value = GroupInfoLoadStatus(true,null,it.data)
            }, {
                _groupInfoStatus.value = GroupInfoLoadStatus(false,it.message,null)
            })
    }

    fun uploadCover(path: String?) {
        if (path == null) return
        val extraParams = ExtraParams(path)
        ChatUploader.getInstance().uploadImage(extraParams)
            .doOnSubscribe({
                // doOnSubscribe publishes the pending status before the upload starts, so the view
                // can show progress right away.
                _operationStatus.value = GroupInfoOperationStatus("event_upload_local_cover",false,"图片正在上传审核")
            })
            .map(UploadUrlMapper)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ updateCover(liveId, it) }, {
                _operationStatus.value = GroupInfoOperationStatus("event_change_cover",false,it.message)
            })
    }

    // Turns an upload response into the uploaded image url, failing when there is none.
    private object UploadUrlMapper : Func1<UploadResponse, String> {
        /**
         * Returns the url only when the response exists and the url is non-empty; otherwise it
         * throws ApiException with code 1000.
         */
        override fun call(rspUpLoad: UploadResponse?): String {
            rspUpLoad ?: throw ApiException(1000, "图片上传失败,rspUpLoad is null")
            val uploadedUrl = ChatUploader.getInstance().getUploadedUrl(rspUpLoad)
            if (uploadedUrl.isNullOrEmpty()) {
                throw ApiException(1000, "图片上传失败,url is isNullOrEmpty")
            }
            return uploadedUrl
        }
    }

    /**
     * Success means only that the server accepted the cover; the message published says it is
     * under review before other users can see it.
     */
    private fun updateCover(liveId: Int, cover: String) {
        val uid = UserManager.ins().getUserId()
        GroupInfoRepository.updateCover(liveId, uid, cover)
            .subscribe({
                _operationStatus.value = GroupInfoOperationStatus("event_change_cover",true,"图片审核中，通过后其他用户可查看")
            }, {
                _operationStatus.value = GroupInfoOperationStatus("event_change_cover",false,it.message)
            })
    }

    /**
     * Unlike loadGroupInfo, the edit methods take liveId as a parameter rather than reading the
     * property.
     */
    fun updateName(liveId: Int, name: String) {
        val uid = UserManager.ins().getUserId()
        GroupInfoRepository.updateName(liveId, name, uid)
            .subscribe({
                _operationStatus.value = GroupInfoOperationStatus("event_update_name",true,"资料审核中，通过后其他用户可查看")
            }, {
                _operationStatus.value = GroupInfoOperationStatus("event_update_name",false,it.message)
            })
    }

    fun updatePresentation(liveId : Int, desc: String) {
        val uid = UserManager.ins().getUserId()
        GroupInfoRepository.updatePresentation(liveId, desc, uid)
            .subscribe({
                _operationStatus.value = GroupInfoOperationStatus("event_update_presentation",true,"资料审核中，通过后其他用户可查看")
            }, {
                _operationStatus.value = GroupInfoOperationStatus("event_update_presentation",false,it.message)
            })
    }

    /**
     * disturb and top are passed to the repository as given, with no checks on their range.
     */
    fun setDisturb(liveId: Int, disturb: Int) {
        GroupInfoRepository.setDisturb(liveId, disturb)
            .subscribe({
                _operationStatus.value = GroupInfoOperationStatus("event_update_disturb_status",true)
            }, {
                _operationStatus.value = GroupInfoOperationStatus("event_update_disturb_status",false, it.message)
            })
    }

    fun setTop(liveId: Int, top: Int) {
        GroupInfoRepository.setTop(liveId, top)
            .subscribe({
                _operationStatus.value = GroupInfoOperationStatus("event_update_top_status",true)
            }, {
                _operationStatus.value = GroupInfoOperationStatus("event_update_top_status",false,it.message)
            })
    }

    fun updateJoinCondition(liveId: Int, condition: Int) {
        val userId = UserManager.ins().getUserId()
        GroupInfoRepository.updateJoinCondition(liveId, condition, userId)
            .subscribe({
                _operationStatus.value = GroupInfoOperationStatus("event_update_join_condition",true)
            }, {
                _operationStatus.value = GroupInfoOperationStatus("event_update_join_condition",false,it.message)
            })
    }

    fun quitGroup() {
        GroupInfoRepository.quitGroup(liveId)
            .subscribe({
                _operationStatus.value = GroupInfoOperationStatus("event_quit_group",true)
            },{
                // The failure status carries no message here, unlike the other edits.
                _operationStatus.value = GroupInfoOperationStatus("event_quit_group",false)
            })
    }

    // Fetches the join status of the group once its info has been loaded.
    private class JoinInfoMapper(private val liveId: Int) : Function<ApiDataResult<GroupInfoBean>, ObservableSource<out ApiDataResult<GroupJoinInBean>>> {
        /**
         * The group info result is ignored; this mapper only makes the join request wait until the
         * info fetch has emitted.
         */
        @Throws(Exception::class)
        override fun apply(it: ApiDataResult<GroupInfoBean>): ObservableSource<out ApiDataResult<GroupJoinInBean>> {
            return GroupInfoRepository.applyJoin(liveId)
        }
    }

    /**
     * Chains two requests: the group info is fetched and cached first, then applyJoin runs through
     * JoinInfoMapper. A failure in either step ends up in the same error callback.
     */
    fun loadJoinStatus(liveId: Int) {
        GroupInfoRepository.fetchGroupInfo(liveId)
            .doOnNext({
                    it ->
                groupInfo = it.data
                // Uses postValue inside doOnNext, which works whichever thread emits the info.
                _groupInfoStatus.postValue(GroupInfoLoadStatus(true,null,it.data))
            })
            .flatMap(JoinInfoMapper(liveId))
            .subscribe({
                it ->
                val status = it.data.status
                _joinStatus.value = JoinStatus(true, status, null)
            }, {
                // A failure reports status 0 along with the error message.
                _joinStatus.value = JoinStatus(false, 0, it.message)
            })
    }

    /**
     * Publishes whether the current user's permission data has isSuper equal to 1, and publishes
     * false on error.
     */
    fun checkSuperAdmin() {
        SuperAdminModel.getSuperAdminPermission().subscribe({
            rsp ->
            _superAdminFlag.value = rsp.data!!.isSuper == 1
            if (rsp.isSuccess && rsp.data != null) {
                // When log_flag is 1, event 2104 is posted through EventManager with zero
                // arguments and no payload.
                if (rsp.data!!.log_flag == 1) {
                    EventManager.getInstance().post(2104, 0, 0, null)
                }
            }
        },{
            _superAdminFlag.value = false
        })
    }
}
