/*
 * Declares what the bubble game's view calls on its presenter: opening checks, start and stop,
 * buying and using hammers, paging rewards, settings, and read-only queries for counts, price,
 * rules and gifts. GameBubblePresenter implements it.
 */
package com.quavatro.cyvozo.business.game.bubble.present;

import com.quavatro.cyvozo.business.game.bubble.container.BubbleContainerProvider;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleConfig;

import java.util.List;

public interface GameBubbleContract {
    void bindView(BubbleContainerProvider container);

    void canShow();

    void start();

    void stop();

    /**
     * offset is where the page starts; in GameBubblePresenter an offset of 0 or less starts the
     * reward list over.
     */
    void requestRewards(int offset, int count);

    void beatHammer(int count);

    void checkHammer();

    void refreshWallet();

    void setSwitchOn(boolean value);

    boolean isSwitchOn();

    void saveSettings(boolean use, boolean effect);

    int getHammer();

    int getDiamond();

    boolean isLocked();

    void buyHammers(int count, PurchaseCallback callback);

    void showToast(String text);

    boolean isAnimAllowed();

    String getRuleDesc();

    int getHammerPrice();

    void playRewardAnim(String bill, List<Integer> rewards, int used);

    GameBubbleConfig.Gift getGift(int id);

    int getVisibility();
}
