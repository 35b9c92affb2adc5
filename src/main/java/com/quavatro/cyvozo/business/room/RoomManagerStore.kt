/*
 * Keeps one process-wide copy of the manager list for whichever room is currently set, and exposes
 * it as LiveData. setRoomId switches rooms by clearing the list and fetching it again. isManager
 * answers from the cached list, and it starts a fetch when no fetch has finished yet. Changing a
 * role, adding a manager and removing one all call the repository and, on success, fetch the whole
 * list again. Each reply is compared with the room id at the moment it arrives, so replies for a
 * room already left are dropped.
 */
package com.quavatro.cyvozo.business.room

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.business.room.entity.ManagerListModel
import com.quavatro.cyvozo.business.room.repo.ManagerRepository
import com.quavatro.cyvozo.logger.AppLogger
import io.reactivex.functions.Consumer

/**
 * 管理员管理状态
 */
class RoomManagerStore private constructor() {
    val managerListData = MutableLiveData<ManagerListModel>()

    private var roomId: String? = null
    /**
     * Set once a fetch for the current room finishes, whether it succeeds or fails, so isManager
     * can tell a list that is not known yet from one with no match.
     */
    private var loaded: Boolean = false

    fun setRoomId(newId: String?) {
        // Passing the same id again, including null for both, keeps the cached list and skips a
        // fetch.
        if (TextUtils.equals(newId, roomId)) return
        managerListData.value = null
        loaded = false
        roomId = newId
        loadManagers()
    }

    /**
     * Returns false until a fetch has finished, so early callers see a non-manager; for example,
     * user 7 checked before the first reply gets false, and that check starts a fetch.
     */
    fun isManager(userId: Int): Boolean {
        if (!loaded) {
            loadManagers()
            return false
        }
        return managerListData.value?.managers?.find { it.user.id == userId } != null
    }

    fun loadManagers() {
        roomId?.let { rid ->
            ManagerRepository.getManagerList(rid).subscribe(Consumer {
                // rid was captured when the request was made; if setRoomId has moved to another
                // room since then, this reply is stale and must not overwrite the new room's list.
                if (!TextUtils.equals(rid, roomId)) return@Consumer
                loaded = true
                managerListData.value = it
            }, Consumer {
                if (!TextUtils.equals(rid, roomId)) return@Consumer
                // A failure still counts as loaded, so later isManager calls return false rather
                // than starting a new fetch each time.
                loaded = true
                managerListData.value = null
                AppLogger.e("获取管理员列表失败：${it.message}")
            })
        }
    }

    fun changeRole(userId: Int, role: Int) {
        roomId?.let { rid ->
            ManagerRepository.changeDuty(rid, userId, role).subscribe(Consumer<Any> {
                ToastUtils.show("更改管理角色成功")
                loadManagers()
            }, ChangeRoleErrorHandler)
        }
    }

    fun addManager(userId: Int, role: Int) {
        roomId?.let { rid ->
            ManagerRepository.addManager(rid, userId, role).subscribe(Consumer<Any> {
                ToastUtils.show("设为管理成功，此人拥有禁言权限")
                loadManagers()
            }, AddManagerErrorHandler)
        }
    }

    fun removeManager(userId: Int) {
        roomId?.let { rid ->
            ManagerRepository.removeManager(rid, userId).subscribe(Consumer<Any> {
                ToastUtils.show("撤销管理成功")
                loadManagers()
            }, RemoveManagerErrorHandler)
        }
    }

    companion object {
        fun getInstance(): RoomManagerStore = SingletonHolder.getInstance()
    }

    private object SingletonHolder {
        private val instance: RoomManagerStore = RoomManagerStore()
        fun getInstance(): RoomManagerStore {
            return instance
        }
    }

    /**
     * A failure only logs and shows a toast; the cached list stays as it was, with no fetch.
     */
    private object ChangeRoleErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            handleError(t)
        }

        private fun handleError(e: Throwable) {
            AppLogger.e("更改管理角色失败：${e.message}")
            ToastUtils.show(e.message)
        }
    }

    private object AddManagerErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            handleError(t)
        }

        private fun handleError(e: Throwable) {
            AppLogger.e("添加管理员失败：${e.message}")
            ToastUtils.show(e.message)
        }
    }

    private object RemoveManagerErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            handleError(t)
        }

        private fun handleError(e: Throwable) {
            AppLogger.e("删除管理员失败：${e.message}")
            ToastUtils.show(e.message)
        }
    }
}
