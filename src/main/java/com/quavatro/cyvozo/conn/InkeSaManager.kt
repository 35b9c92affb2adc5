/*
 * Owns one shared broadcast connection for group messages and records which group each of two
 * subscription types (0 and 1) is in. subscribe creates the connection on first use or after
 * shutdown, rebuilds it when the slot changes, and then points it at the group and subscribes.
 * unSubscribe leaves a group and retargets the connection to the other type's recorded group.
 * shutdown clears both records and closes the connection, so the next subscribe starts fresh.
 */
package com.quavatro.cyvozo.conn

import java.util.concurrent.locks.ReentrantLock

import com.wellara.conn.ConnectionManager
import com.wellara.conn.core.uint.UInt64
import com.wellara.conn.sa.BroadcastConnection
import com.quavatro.cyvozo.logger.AppLogger

object InkeSaManager {
    private lateinit var conn: BroadcastConnection
    private val lock by lazy {
        ReentrantLock()
    }
    private var slot0GroupId = ""
    private var slot1GroupId = ""

    @JvmStatic
    fun getConn(): BroadcastConnection {
        // Only subscribe assigns conn, so calling this before any subscribe throws.
        if (!::conn.isInitialized) {
            throw IllegalArgumentException("conn is not initialized, do you forget subscribe InkeSaManager")
        }
        return conn
    }

    @JvmStatic
    fun subscribe(uid: UInt64, groupId: String, slot: Int, type: Int) {
        lock.lock()
        // Type values other than 0 and 1 record nothing, so unSubscribe has nothing to restore for
        // them.
        when(type) {
            0 -> {
                slot0GroupId = groupId
            }
            1 -> {
                slot1GroupId = groupId
            }
        }
        // A shut-down connection is never reused; a new one is created for this uid.
        if (!::conn.isInitialized || conn.isShutdown) {
            conn = ConnectionManager.createSa(uid)
            conn.setGroup(groupId, slot)
            conn.start("group broadcast conn first subscribe")
        } else if (conn.slot != slot) {
            // 槽位变化时重建连接
            conn.shutdown()
            conn = ConnectionManager.createSa(uid)
            conn.setGroup(groupId, slot)
            conn.start("group broadcast conn subscribe for another slot")
        }
        lock.unlock()
        AppLogger.info("GroupSaManager.subscribe uid:$uid, groupId:$groupId, slot:$slot")
        // Runs on every path, so a live connection already on the same slot is simply retargeted
        // to this group.
        conn.setGroup(groupId, slot)
        conn.subscribe()
    }

    @JvmStatic
    fun unSubscribe(groupId: String, slot: Int, type: Int) {
        if (::conn.isInitialized) {
            conn.setGroup(groupId, slot)
            conn.unsubscribe()
            // 恢复另一类型仍在订阅的群
            when (type) {
                0 -> {
                    slot0GroupId = ""
                    if (slot1GroupId.isNotEmpty()) {
                        conn.setGroup(slot1GroupId, slot)
                    }
                }
                1 -> {
                    slot1GroupId = ""
                    if (slot0GroupId.isNotEmpty()) {
                        conn.setGroup(slot0GroupId, slot)
                    }
                }
            }
        }
        AppLogger.info("GroupSaManager.unsubscribe groupId:$groupId, slot:$slot")
    }

    @JvmStatic
    fun shutdown() {
        lock.lock()
        if (::conn.isInitialized) {
            if (!conn.isShutdown) {
                slot0GroupId = ""
                slot1GroupId = ""
                conn.shutdown()
            }
        }
        lock.unlock()
    }
}
