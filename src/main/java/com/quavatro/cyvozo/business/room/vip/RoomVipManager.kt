/*
 * Caches VIP badge bitmaps for levels 1 to 7 in two sizes, and maps a level to its drawable
 * resource. init starts a background load on the shared IO pool. That load decodes each level's
 * big badge (37x15 dp) and its square short badge (14 dp), and stores the ones that pass
 * validation in two SparseArrays keyed by level. getBigBadge reads the cache and, on a miss,
 * starts another full load without waiting for it, so early calls can return null until decoding
 * finishes. The two mapping methods need no loading and return null for any level outside 1 to 7.
 */
package com.quavatro.cyvozo.business.room.vip

import android.graphics.Bitmap
import android.util.SparseArray
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.display.DensityUtil
import com.quavatro.cyvozo.base.utils.ContextUtils
import com.quavatro.cyvozo.base.utils.concurrent.ThreadPools
import com.quavatro.cyvozo.mechanism.image.BitmapUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

object RoomVipManager {

    /**
     * Keyed by VIP level. load writes to it from the IO pool thread, and getBigBadge reads it on
     * the caller's thread, with no locking between them.
     */
    private val bigBadges = SparseArray<Bitmap>()
    /**
     * These dp sizes are computed in the object's initializer, so the first access to
     * RoomVipManager needs ContextUtils.getContext() to return a context.
     */
    private val bigBadgeWidth = DensityUtil.dp2px(ContextUtils.getContext(), 37f)
    private val bigBadgeHeight = DensityUtil.dp2px(ContextUtils.getContext(), 15f)
    fun getBigBadge(uLevel: Int): Bitmap? {
        // A level that does not exist and a level that is not loaded yet look the same here: both
        // give null.
        val bitmap = bigBadges[uLevel]
        if (bitmap == null) {
            // The load is asynchronous, so this call still returns the null it read. The bitmap
            // shows up on a later call once decoding is done. Every miss starts a fresh reload of
            // all seven levels, including misses for levels outside 1..7, which never get an
            // entry.
            init()
        }
        return bitmap
    }

    private val shortBadges = SparseArray<Bitmap>()
    private val shortBadgeSize = DensityUtil.dp2px(ContextUtils.getContext(), 14f)

    fun init() {
        // The IO pool is wrapped as a coroutine dispatcher so that decoding runs off the caller's
        // thread.
        val single = ThreadPools.IO_THREAD_POOL.get().asCoroutineDispatcher()
        // GlobalScope ties the job to no lifecycle, so it runs to the end even if the screen that
        // asked for it is gone.
        GlobalScope.launch(single) { loadBadges() }
    }

    private suspend fun loadBadges() {
        // Levels are decoded one after another. An invalid bitmap for one level leaves its slot
        // empty, and the loop moves on to the next level.
        for (i in 1..7) load(i)
    }

    /**
     * Each branch decodes the big badge at bigBadgeWidth x bigBadgeHeight and the short badge at
     * shortBadgeSize x shortBadgeSize. Each one is cached only if BitmapUtils.isValid accepts it,
     * and a rejected bitmap leaves any earlier entry in place. Levels outside 1..7 match no branch
     * and do nothing. Adding a level needs a branch here, an entry in both mapping methods and a
     * wider range in loadBadges.
     */
    private fun load(level: Int) {
        when (level) {
            1 -> {
                val bigBadge =
                    BitmapUtils.getResourceBitmap(ContextUtils.getContext(), R.drawable.room_vip_1, bigBadgeWidth, bigBadgeHeight)
                if (BitmapUtils.isValid(bigBadge)) {
                    // put replaces any bitmap that an earlier load stored for the same level.
                    bigBadges.put(1, bigBadge)
                }
                val shortBadge = BitmapUtils.getResourceBitmap(
                    ContextUtils.getContext(),
                    R.drawable.room_vip_short_1,
                    shortBadgeSize,
                    shortBadgeSize
                )
                if (BitmapUtils.isValid(shortBadge)) {
                    shortBadges.put(1, shortBadge)
                }
            }
            2 -> {
                val bigBadge =
                    BitmapUtils.getResourceBitmap(ContextUtils.getContext(), R.drawable.room_vip_2, bigBadgeWidth, bigBadgeHeight)
                if (BitmapUtils.isValid(bigBadge)) {
                    bigBadges.put(2, bigBadge)
                }
                val shortBadge = BitmapUtils.getResourceBitmap(
                    ContextUtils.getContext(),
                    R.drawable.room_vip_short_2,
                    shortBadgeSize,
                    shortBadgeSize
                )
                if (BitmapUtils.isValid(shortBadge)) {
                    shortBadges.put(2, shortBadge)
                }
            }
            3 -> {
                val bigBadge =
                    BitmapUtils.getResourceBitmap(ContextUtils.getContext(), R.drawable.room_vip_3, bigBadgeWidth, bigBadgeHeight)
                if (BitmapUtils.isValid(bigBadge)) {
                    bigBadges.put(3, bigBadge)
                }
                val shortBadge = BitmapUtils.getResourceBitmap(
                    ContextUtils.getContext(),
                    R.drawable.room_vip_short_3,
                    shortBadgeSize,
                    shortBadgeSize
                )
                if (BitmapUtils.isValid(shortBadge)) {
                    shortBadges.put(3, shortBadge)
                }
            }
            4 -> {
                val bigBadge =
                    BitmapUtils.getResourceBitmap(ContextUtils.getContext(), R.drawable.room_vip_4, bigBadgeWidth, bigBadgeHeight)
                if (BitmapUtils.isValid(bigBadge)) {
                    bigBadges.put(4, bigBadge)
                }
                val shortBadge = BitmapUtils.getResourceBitmap(
                    ContextUtils.getContext(),
                    R.drawable.room_vip_short_4,
                    shortBadgeSize,
                    shortBadgeSize
                )
                if (BitmapUtils.isValid(shortBadge)) {
                    shortBadges.put(4, shortBadge)
                }
            }
            5 -> {
                val bigBadge =
                    BitmapUtils.getResourceBitmap(ContextUtils.getContext(), R.drawable.room_vip_5, bigBadgeWidth, bigBadgeHeight)
                if (BitmapUtils.isValid(bigBadge)) {
                    bigBadges.put(5, bigBadge)
                }
                val shortBadge = BitmapUtils.getResourceBitmap(
                    ContextUtils.getContext(),
                    R.drawable.room_vip_short_5,
                    shortBadgeSize,
                    shortBadgeSize
                )
                if (BitmapUtils.isValid(shortBadge)) {
                    shortBadges.put(5, shortBadge)
                }
            }
            6 -> {
                val bigBadge =
                    BitmapUtils.getResourceBitmap(ContextUtils.getContext(), R.drawable.room_vip_6, bigBadgeWidth, bigBadgeHeight)
                if (BitmapUtils.isValid(bigBadge)) {
                    bigBadges.put(6, bigBadge)
                }
                val shortBadge = BitmapUtils.getResourceBitmap(
                    ContextUtils.getContext(),
                    R.drawable.room_vip_short_6,
                    shortBadgeSize,
                    shortBadgeSize
                )
                if (BitmapUtils.isValid(shortBadge)) {
                    shortBadges.put(6, shortBadge)
                }
            }
            7 -> {
                val bigBadge =
                    BitmapUtils.getResourceBitmap(ContextUtils.getContext(), R.drawable.room_vip_7, bigBadgeWidth, bigBadgeHeight)
                if (BitmapUtils.isValid(bigBadge)) {
                    bigBadges.put(7, bigBadge)
                }
                val shortBadge = BitmapUtils.getResourceBitmap(
                    ContextUtils.getContext(),
                    R.drawable.room_vip_short_7,
                    shortBadgeSize,
                    shortBadgeSize
                )
                if (BitmapUtils.isValid(shortBadge)) {
                    shortBadges.put(7, shortBadge)
                }
            }
        }
    }

    /**
     * Accepts a nullable level. Null, like any value outside 1..7, maps to null.
     */
    fun mapLevelToBigRes(level: Int?): Int? {
        return when (level) {
            1 -> R.drawable.room_vip_1
            2 -> R.drawable.room_vip_2
            3 -> R.drawable.room_vip_3
            4 -> R.drawable.room_vip_4
            5 -> R.drawable.room_vip_5
            6 -> R.drawable.room_vip_6
            7 -> R.drawable.room_vip_7
            else -> null
        }
    }

    /**
     * Uses the same level-to-drawable table as load uses for the short badges. Unlike
     * mapLevelToBigRes, the level here cannot be null.
     */
    fun mapLevelToShortRes(level: Int): Int? {
        return when (level) {
            1 -> R.drawable.room_vip_short_1
            2 -> R.drawable.room_vip_short_2
            3 -> R.drawable.room_vip_short_3
            4 -> R.drawable.room_vip_short_4
            5 -> R.drawable.room_vip_short_5
            6 -> R.drawable.room_vip_short_6
            7 -> R.drawable.room_vip_short_7
            else -> null
        }
    }
}
