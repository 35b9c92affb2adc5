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

    private boolean slipResultCache = false;

    public boolean isSlipEnabled(String fromStr) {
        if (FromRegistry.INSTANCE.getCopyLink().getValue().equals(fromStr)) {
            return slipResultCache;
        }
        slipResultCache = checkSlipAbTest(fromStr);
        return slipResultCache;
    }

    private boolean checkSlipAbTest(String fromStr) {
        boolean isEnabled = ABTestManager.getInstance().isEnabled("ROOM_SLIP");
        return isEnabled && (FromRegistry.INSTANCE.getFriend().getValue().equals(fromStr) || FromRegistry.INSTANCE.getFans().getValue().equals(fromStr)
                || FromRegistry.INSTANCE.getNearby().getValue().equals(fromStr) || FromRegistry.INSTANCE.getQq().getValue().equals(fromStr)
                || FromRegistry.INSTANCE.getQzone().getValue().equals(fromStr) || FromRegistry.INSTANCE.getSina().getValue().equals(fromStr)
                || FromRegistry.INSTANCE.getWechat().getValue().equals(fromStr) || FromRegistry.INSTANCE.getFacebook().getValue().equals(fromStr)
                || FromRegistry.INSTANCE.getTwitter().getValue().equals(fromStr) || FromRegistry.INSTANCE.getSms().getValue().equals(fromStr)
                || FromRegistry.INSTANCE.getWeb().getValue().equals(fromStr) || FromRegistry.INSTANCE.getSendgift().getValue().equals(fromStr)
                || FromRegistry.INSTANCE.getMoments().getValue().equals(fromStr) || FromRegistry.INSTANCE.sendgift().getValue().equals(fromStr));
    }

    public boolean shouldShowSlipAnim() {
        int count = PreferenceHelper.ofInt(getSlipCountKey(), 0).get();
        AppLogger.debug("SlipManager-isShowSlipAnim-count:" + count);
        if (count < 2) {
            return true;
        }
        return false;
    }

    public void recordSlipAnimShown() {
        int count = PreferenceHelper.ofInt(getSlipCountKey(), 0).get();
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
