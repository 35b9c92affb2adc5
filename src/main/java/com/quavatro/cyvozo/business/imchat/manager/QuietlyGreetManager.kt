/*
 * Keeps two process-wide flags set by background server checks, and a per-peer fast-chat send
 * throttle stored in MMKV. checkoutAccount and checkFastChatSwitch each launch a GlobalScope
 * coroutine on the IO dispatcher, so their flags change only after the call has returned.
 * canSendFastChat reads the whole statistics map as JSON, updates one peer's entry and writes the
 * map back after each allowed send.
 */
package com.quavatro.cyvozo.business.imchat.manager

import com.galleza.android.network.ApiServiceCreator
import com.google.gson.reflect.TypeToken
import com.quavatro.cyvozo.business.imchat.dialog.FastChatStatisticsModel
import com.quavatro.cyvozo.json.GsonUtils
import com.quavatro.cyvozo.logger.AppLogger
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object QuietlyGreetManager {

    private val mmkv = MMKV.defaultMMKV()

    /**
     * 是否需要调用checkoutAccount校验，校验成功后为false
     */
    var needsCheckout = true

    //快捷聊天开关，true：开启 false:关闭
    var fastChatEnabled = false

    /**
     * A null parse result falls back to an empty map, so every peer starts with no history.
     */
    private fun loadStatistics(): HashMap<Int, FastChatStatisticsModel> {
        return GsonUtils.fromJson(
            mmkv.decodeString("KEY_FAST_CHAT_STATISTICS"),
            FastChatStatisticsTypeToken().type
        ) ?: hashMapOf()
    }

    private fun saveStatistics(statistics: HashMap<Int/*targetId*/, FastChatStatisticsModel>) {
        mmkv.encode("KEY_FAST_CHAT_STATISTICS", GsonUtils.toJson(statistics))
    }

    fun checkoutAccount() {
        GlobalScope.launch(Dispatchers.IO) {
            val api = ApiServiceCreator.create(CheckoutApi::class.java)
            try {
                val data = api.checkAccount()
                // Only a successful result clears needsCheckout; failed results and exceptions
                // leave it true.
                if (data.success()) {
                    needsCheckout = false
                }
                AppLogger.log("checkoutAccount, code:${data.code}, message:${data.message}")
            } catch (e: Exception) {
                AppLogger.log("checkoutAccount, Exception:${e.message}")
            }
        }
    }

    /**
     * 开关控制, 接口正常，返回1时开启，其余都是关闭
     */
    @JvmStatic
    fun checkFastChatSwitch() {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val api = ApiServiceCreator.create(CheckoutApi::class.java)
                val data = api.checkSwitch()
                // show is true only for switch value 1, and any exception below forces the switch
                // off.
                fastChatEnabled = data.data.show
            } catch (e: Exception) {
                fastChatEnabled = false
                AppLogger.log("FastChatSuspendView Status Exception:${e.message}")
            }
        }
    }

    /**
     * 快捷聊天发送频率限制：1分钟内累计3次后，距上次发送30秒内不可再发送
     */
    @JvmStatic
    fun canSendFastChat(peerId: Int): Boolean {
        val statistics = loadStatistics()
        val currentTime = System.currentTimeMillis()

        val currentStatistics = statistics[peerId]
            ?: FastChatStatisticsModel(0, currentTime, currentTime)
        AppLogger.log("getSendFastChatLimitStatus peerId:$peerId, firstTime:${currentStatistics.firstTime}, lastTime:${currentStatistics.lastTime}, currentTime:$currentTime")
        // Example: the third send at t sets count 3, a try at t+20000 is refused, and one at
        // t+31000 restarts the count at 1.
        if (currentStatistics.count >= 3) {
            if (currentTime - currentStatistics.lastTime < 30000) {
                //超出限制
                return false
            }
            //重置，可重新开始计算
            statistics[peerId] = FastChatStatisticsModel(1, currentTime, currentTime)
        } else {
            // The window runs from firstTime, not lastTime, so sends at 0, 50000 and 61000 ms give
            // counts 1, 2, then a fresh 1.
            if (currentTime - currentStatistics.firstTime < 60000) {
                //小于计算周期，则累加
                ++currentStatistics.count
                currentStatistics.lastTime = currentTime
                statistics[peerId] = currentStatistics
            } else {
                //超出周期，重新开始计算
                statistics[peerId] = FastChatStatisticsModel(1, currentTime, currentTime)
            }
        }
        // Refused sends return before this save, so they never count toward the limit.
        saveStatistics(statistics)
        return true
    }

    /**
     * Captures the generic map type so Gson can rebuild Int keys and model values.
     */
    private class FastChatStatisticsTypeToken :
        TypeToken<HashMap<Int, FastChatStatisticsModel>>()
}
