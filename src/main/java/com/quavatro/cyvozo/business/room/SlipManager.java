/*
 * Decides whether sliding between rooms is enabled for an entry source, and counts per user how
 * often the slide hint animation has been shown. isSlipEnabled computes a fresh answer for any
 * source other than the slip source and caches it, so rooms reached by sliding reuse the answer of
 * the room where sliding began. The animation count lives in a preference keyed by the current
 * uid.
 */
package com.quavatro.cyvozo.business.room;

import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.abtest.ABTestManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;

/**
 * 直播间上滑开关控制
 */
public class SlipManager {
    public static SlipManager getInstance() {
        return SlipManagerHolder.instance;
    }

    private SlipManager() {

    }

    /**
     * Starts false, so a slip entry before any other entry reports sliding as disabled.
     */
    private boolean slipResultCache = false;

    public boolean isSlipEnabled(String fromStr) {
        // A room reached by sliding keeps the answer of the room the sliding started from.
        if (FromRegistry.INSTANCE.getSlip().getSourceName().equals(fromStr)) {
            return slipResultCache;
        }
        slipResultCache = checkSlipAbTest(fromStr);
        return slipResultCache;
    }

    private boolean checkSlipAbTest(String fromStr) {
        // Both the ROOM_SLIP test and the source must pass; sources are matched by exact string,
        // so any source missing from this list yields false.
        boolean isEnabled = ABTestManager.getInstance().isEnabled("ROOM_SLIP");
        return isEnabled && (FromRegistry.INSTANCE.getFriend().getSourceName().equals(fromStr) || FromRegistry.INSTANCE.getByKey("my_fans").getSourceName().equals(fromStr)
                || FromRegistry.INSTANCE.getNear().getSourceName().equals(fromStr) || FromRegistry.INSTANCE.getQq().getSourceName().equals(fromStr)
                || FromRegistry.INSTANCE.getQzone().getSourceName().equals(fromStr) || "sina".equals(fromStr)
                || FromRegistry.INSTANCE.getWechat().getSourceName().equals(fromStr) || "facebook".equals(fromStr)
                || "twitter".equals(fromStr) || "sms".equals(fromStr)
                || FromRegistry.INSTANCE.getWeb().getSourceName().equals(fromStr) || FromRegistry.INSTANCE.getSendgift().getSourceName().equals(fromStr)
                || FromRegistry.INSTANCE.getMoments().getSourceName().equals(fromStr) || FromRegistry.INSTANCE.getSendgift().getSourceName().equals(fromStr));
    }

    public boolean shouldShowSlipAnim() {
        int count = PreferenceHelper.ofInt(getSlipCountKey(), 0).get();
        AppLogger.debug("SlipManager-isShowSlipAnim-count:" + count);
        // Counts 0 and 1 show the animation; from 2 on it is hidden, so two recorded showings turn
        // it off.
        if (count < 2) {
            return true;
        }
        return false;
    }

    public void recordSlipAnimShown() {
        int count = PreferenceHelper.ofInt(getSlipCountKey(), 0).get();
        // Writes stop once the count passes 2: the stored value goes 0, 1, 2, 3 and then stays at
        // 3.
        if (count > 2) return;
        PreferenceHelper.ofInt(getSlipCountKey(), 0).set(count + 1);
        AppLogger.debug("SlipManager-storageShowSlipAnim-count:" + count);
    }

    private String getSlipCountKey() {
        return "sp_slip_up_count" + UserManager.getInstance().getUid();
    }

    private static class SlipManagerHolder {
        private static final SlipManager instance = new SlipManager();
    }
}
