package com.wellara.chorus.ktv.ui.room;

import android.content.Context;
import android.util.DisplayMetrics;

import com.quavatro.cyvozo.base.utils.ResourceUtils;

/**
 * Sizes the room's public chat to the screen: on narrow (tall) screens the list takes more of the
 * width, so messages wrap less.
 */
public final class ChatterLayoutHelper {
    private ChatterLayoutHelper() {
    }

    /**
     * Screens taller than twice their width give the list 80% of the width, others 75%.
     */
    public static void refresh() {
        Context context = ResourceUtils.getAppContext();
        if (context == null) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        boolean tall = metrics.widthPixels > 0 && metrics.heightPixels >= metrics.widthPixels * 2;
        RoomChatterConfig.setWidthRatio(tall ? 0.8f : RoomChatterConfig.DEFAULT_WIDTH_RATIO);
    }
}
