/*
 * Drives a bubble-hitting mini game by sending each request through an IGameBubbleModel and
 * handling the reply in an anonymous HttpCallback. Results go into cached fields (config, hammer,
 * diamond, rewards, switchOn) and into the GameBubbleContainer taken from the bound view. canShow
 * starts the config fetch and asks the server whether the game may open; on success it loads
 * switches, the hammer count and the wallet. start only proceeds once config has arrived: it
 * attaches the container, registers a wallet observer and shows the game, and stop hides the game
 * and removes that observer. Buying and hitting both read config.data for the prop id and the
 * price.
 */
package com.quavatro.cyvozo.business.game.bubble.present;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.lifecycle.Observer;

import com.galleza.android.wallet.entity.PurseData;
import com.galleza.android.wallet.WalletManager;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.game.bubble.container.BubbleContainerProvider;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleBeat;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleBuy;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleConfig;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleEnter;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleHammer;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleRank;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleReward;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleSetting;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleSwitch;
import com.quavatro.cyvozo.business.game.bubble.model.GameBubbleModelImpl;
import com.quavatro.cyvozo.business.game.bubble.model.IGameBubbleModel;
import com.quavatro.cyvozo.business.game.bubble.ui.GameBubbleContainer;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.config.Pickles;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GameBubblePresenter implements GameBubbleContract {

    /**
     * Maps gift id to gift, filled from config.data.gift_infos in applyConfig; getGift reads it
     * and starts a config fetch on a miss.
     */
    private final SparseArray<GameBubbleConfig.Gift> giftMap = new SparseArray<>();

    /**
     * Taken from view.getContainer() on the first start and reused afterwards; until then
     * updateDiamond, updateHammer and updateSetting still cache their values, but updateReward
     * drops the page.
     */
    private GameBubbleContainer container;
    private IGameBubbleModel model;
    BubbleContainerProvider view;
    GameBubbleConfig config;

    /**
     * Registered in start and removed in stop, so both calls must use this same instance; each
     * purse update writes the gold amount to the view's container and then through updateDiamond
     * to the cached field and the attached container.
     */
    private Observer<PurseData> walletObserver = new Observer<PurseData>() {
        @Override
        public void onChanged(PurseData data) {
            updateWallet(data);
        }

        public void updateWallet(PurseData data) {
            if (view == null) {
                return;
            }

            // A null purse emission is skipped, so the last known diamond count stays in place.
            if (data == null) {
                return;
            }

            if (view.getContainer() != null) {
                view.getContainer().setDiamond(data.getGold());
            }

            updateDiamond(data.getGold());
        }
    };
    GameBubbleSwitch switches;
    /**
     * Sent with every buy and hit request; it stays empty until the public constructor sets it.
     */
    String bill = "";
    int diamond = 0;
    int hammer = 0;
    /**
     * Every reward loaded so far, in page order; it is cleared when a page with offset 0 or less
     * arrives.
     */
    List<GameBubbleReward.Reward> rewards = new ArrayList<>();
    SparseArray<ArrayList<GameBubbleRank.Rank>> rankMap = new SparseArray<>();
    boolean switchOn = false;

    /**
     * Creates the model; the public constructor chains here so a model exists before the view and
     * bill are set.
     */
    private GameBubblePresenter() {
        model = new GameBubbleModelImpl();

    }

    public GameBubblePresenter(BubbleContainerProvider view, String billText) {
        this();
        bindView(view);
        setBill(billText);
    }

    @Override
    public void bindView(BubbleContainerProvider view) {
        this.view = view;
    }

    public void setBill(String bill) {
        this.bill = bill;
    }


    /**
     * Caches the count even without a container, so getDiamond stays current before start.
     */
    private void updateDiamond(int diamond) {
        AppLogger.log("Bubble.delegateUpdateDiamond():diamond = " + diamond);

        this.diamond = diamond;

        if (this.container == null) {
            return;
        }

        this.container.setDiamond(diamond);
    }

    /**
     * Like updateDiamond, the count is cached first so getHammer is right even before a container
     * is attached.
     */
    private void updateHammer(int hammer) {
        AppLogger.log("Bubble.delegateUpdateHammer():hammer = " + hammer);
        this.hammer = hammer;

        if (this.container == null) {
            return;
        }

        this.container.setHammer(hammer);
    }

    /**
     * Appends one page, or starts over when reset is true, and hands the container only the new
     * page together with the flag. Example: offset 0 gives reset true, so a first page of 10
     * replaces the list; offset 10 then appends another 10 to make 20.
     */
    private void updateReward(List<GameBubbleReward.Reward> reward, boolean reset) {
        AppLogger.log("Bubble.delegateUpdateReward():reward = " + reward + ", refresh = " + reset);

        if (container == null) {
            return;
        }

        if (reset) {
            rewards.clear();
        }

        rewards.addAll(reward);

        container.setRewards(reward, reset);
    }


    /**
     * Only key 10001 changes state; any other key just pushes the current flags to the container
     * again.
     */
    private void updateSetting(int key, boolean value) {
        AppLogger.log("Bubble.delegateUpdateSetting():key = " + key + ", value = " + value);
        // 10001 is the key of the on/off switch setting
        if (key == 10001) {
            this.switchOn = value;
        }
        if (container == null) {
            return;
        }

        // All three flags are re-read together, so the container always gets the full current set
        // and not just the one that changed.
        container.updateSettings(isSwitchOn(), isLocked(), isAnimAllowed());
    }

    /**
     * Returns quietly for a null response, a null list or an empty list; otherwise each switch
     * counts as true only when its value equals InkeSwitch.ON.value.
     */
    private void updateKeys(GameBubbleSwitch switches) {
        AppLogger.log("Bubble.delegateUpdateKeys():keys = " + switches);
        if (switches == null) {
            return;
        }

        if (switches.data == null) {
            return;
        }

        if (switches.data.isEmpty()) {
            return;
        }

        for (GameBubbleSwitch.Switch sw : switches.data) {
            updateSetting(sw.id, sw.value == IGameBubbleModel.InkeSwitch.ON.value);
        }
    }

    /**
     * Passes the current animation preference along with each hit result.
     */
    @Override
    public void playRewardAnim(String bill, List<Integer> reward, int used) {
        AppLogger.log("Bubble.delegateRewardAnim():bill = " + bill + ", rewards = " + reward + ", used = " + used);
        if (container == null) {
            return;
        }

        container.playHitAnimation(bill, reward, used, isAnimAllowed());
    }

    /**
     * Starts the config fetch and the enter request together, without waiting for one before the
     * other. A successful enter marks the bubble shown and loads switches, hammers and wallet. An
     * error body or a transport failure marks it not shown, while a null body only shows a toast.
     */
    @Override
    public void canShow() {
        AppLogger.log("Bubble.canShow()");
        if (model == null) {
            return;
        }

        fetchConfig();


        HttpCallback cb = new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse httpResponse) {
                // The cast holds only when the model delivers a ModelHttpResponse; any other
                // HttpResponse would throw ClassCastException here.
                onResponse((ModelHttpResponse<GameBubbleEnter>) httpResponse);
            }

            public void onResponse(ModelHttpResponse<GameBubbleEnter> response) {
                GameBubbleEnter enter = response.getData();
                AppLogger.log("Bubble.canShow():enter = " + enter);
                if (enter == null) {
                    AppLogger.log("Bubble.canShow(): canShow = false " + "服务器错误");
                    showToast("服务器错误");
                } else if (enter.isSuccess()) {
                    AppLogger.log("Bubble.canShow(): canShow = true");
                    if (GameBubblePresenter.this.view != null) {
                        GameBubblePresenter.this.view.setBubbleShown(true);
                    }

                    fetchSwitch();

                    checkHammer();

                    refreshWallet();

                } else {
                    AppLogger.log("Bubble.canShow(): canShow = false " + "err:" + enter.error_msg);
                    showToast(enter.error_msg);
                    if (GameBubblePresenter.this.view != null) {
                        GameBubblePresenter.this.view.setBubbleShown(false);
                    }
                }
            }

            @Override
            public void onFail(int code, String message) {
                AppLogger.log("Bubble.canShow(): canShow = false");
                if (GameBubblePresenter.this.view != null) {
                    GameBubblePresenter.this.view.setBubbleShown(false);
                }

            }
        };

        // subscribe() is given no handlers, so results reach this class only through cb.
        model.enterBubble(cb).subscribe();
    }

    /**
     * A non-null config short-circuits this method, so once any config object is stored, later
     * calls from start or getGift send nothing.
     */
    private void fetchConfig() {
        AppLogger.log("Bubble.willConfig()");
        if (config != null) {
            return;
        }

        if (model == null) {
            return;
        }

        HttpCallback cb = new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse httpResponse) {
                onResponse((ModelHttpResponse<GameBubbleConfig>) httpResponse);
            }

            public void onResponse(ModelHttpResponse<GameBubbleConfig> response) {
                GameBubblePresenter.this.config = response.getData();
                AppLogger.log("Bubble.willConfig():config = " + GameBubblePresenter.this.config);
                // Runs before the success check: a null config clears giftMap, and an error body
                // that still carries data fills it.
                applyConfig();

                // The config is kept even when the response reports an error, which also ends
                // further fetches.
                if (GameBubblePresenter.this.config == null) {
                    showToast("服务器错误");
                } else if (!GameBubblePresenter.this.config.isSuccess()) {
                    AppLogger.log("Bubble.willConfig() err = " + GameBubblePresenter.this.config.error_msg);
                    showToast(GameBubblePresenter.this.config.error_msg);
                    if (GameBubblePresenter.this.view != null) {
                        GameBubblePresenter.this.view.setBubbleShown(false);
                    }
                }
            }

            @Override
            public void onFail(int code, String message) {
                AppLogger.log("Bubble.willConfig() onFail code:" + code + " msg:" + message);
                if (GameBubblePresenter.this.view != null) {
                    GameBubblePresenter.this.view.setBubbleShown(false);
                }
            }
        };

        model.getBubbleConfig(cb).subscribe();
    }

    /**
     * The switch list is applied through updateKeys only when the response succeeds; on any
     * failure only a toast appears and switchOn keeps its previous value.
     */
    private void fetchSwitch() {
        AppLogger.log("Bubble.willSwitch()");
        if (model == null) {
            return;
        }

        HttpCallback cb = new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse httpResponse) {
                onResponse((ModelHttpResponse<GameBubbleSwitch>) httpResponse);
            }

            public void onResponse(ModelHttpResponse<GameBubbleSwitch> response) {
                GameBubblePresenter.this.switches = response.getData();
                AppLogger.log("Bubble.willSwitch():keys = " + GameBubblePresenter.this.switches);
                if (GameBubblePresenter.this.switches == null) {
                    AppLogger.log("Bubble.willSwitch():OFF " + "服务器错误");
                    showToast("服务器错误");
                } else if (GameBubblePresenter.this.switches.isSuccess()) {
                    AppLogger.log("Bubble.willSwitch():ON");
                    updateKeys(GameBubblePresenter.this.switches);
                } else {
                    AppLogger.log("Bubble.willSwitch():OFF " + "err:" + GameBubblePresenter.this.switches.error_msg);
                    showToast(GameBubblePresenter.this.switches.error_msg);
                }

            }

            @Override
            public void onFail(int code, String message) {
                AppLogger.log("Bubble.willSwitch():onFail " + "code:" + code + " msg:" + message);
                showToast(message);
            }
        };

        model.getBubbleSwitch(cb).subscribe();
    }

    /**
     * A null body resets the hammer count to 0, while an error body or a transport failure keeps
     * the previous count.
     */
    @Override
    public void checkHammer() {
        AppLogger.log("Bubble.canBeat()");
        if (model == null) {
            return;
        }

        HttpCallback cb = new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse httpResponse) {
                onResponse((ModelHttpResponse<GameBubbleHammer>) httpResponse);
            }

            public void onResponse(ModelHttpResponse<GameBubbleHammer> response) {
                GameBubbleHammer hammer = response.getData();
                AppLogger.log("Bubble.canBeat():hammer = " + hammer);
                if (hammer == null) {
                    showToast("服务器错误");
                    updateHammer(0);
                } else if (hammer.isSuccess()) {
                    AppLogger.log("Bubble.canBeat():hammer = " + hammer.hammers);
                    updateHammer(hammer.hammers);
                } else {
                    AppLogger.log("Bubble.canBeat():err = " + hammer.error_msg);
                    showToast(hammer.error_msg);
                }
            }

            @Override
            public void onFail(int code, String message) {
                AppLogger.log("Bubble.canBeat() onFail code:" + code + " msg:" + message);
                showToast(message);
            }
        };

        model.getBubbleHammer(cb).subscribe();
    }

    /**
     * Only asks WalletManager to refresh; the new balance arrives through walletObserver while it
     * is registered.
     */
    @Override
    public void refreshWallet() {
        WalletManager.getInstance().refresh();

    }

    /**
     * Needs a loaded config: without one it starts a fetch, shows a toast and returns, so start
     * has to be called again once the config has arrived.
     */
    @Override
    public void start() {
        if (config == null) {
            fetchConfig();
            showToast("还未拉取到打泡泡配置");
            return;
        }

        if (view == null) {
            return;
        }

        // The container is attached once, and later starts reuse that first one.
        if (container == null) {
            container = view.getContainer();
            container.setPresent(this);
        }


        // Registered without a lifecycle owner, so it keeps receiving updates until stop removes
        // it.
        WalletManager.getInstance().getPurseLiveData().observeForever(walletObserver);

        UserModel me = UserManager.getInstance().getCurrentUser();

        // The combo cap is set only when the user's level reaches levelValve. For example, with
        // levelValve 10 and maxCount 5, a level-12 user gets setMaxComboCount(5), and for a
        // level-9 user the call is skipped.
        GameBubbleConfig.BeatCountRule rule = config.data != null ? config.data.beatRule : null;
        if (me != null && rule != null && me.level >= rule.levelValve) {
            container.setMaxComboCount(rule.maxCount);
        }


        fetchSwitch();
        checkHammer();
        refreshWallet();

        // The entry bubble is hidden while the game container is shown; stop reverses both steps.
        container.show();

        if (view != null) {
            view.setBubbleHidden(true);
        }

    }

    /**
     * Does nothing before the first start, because container is still null then, and the observer
     * is removed only in that case.
     */
    @Override
    public void stop() {
        if (container == null) {
            return;
        }

        container.hide();

        if (view != null) {
            view.setBubbleHidden(false);
        }

        WalletManager.getInstance().getPurseLiveData().removeObserver(walletObserver);
    }

    /**
     * Returns quietly without a model or config. The price is count times config.data.hammer_price
     * and is sent with the request; for example, 3 hammers at 20 each sends 60, and the success
     * toast reports 60.
     */
    @Override
    public void buyHammers(final int count, final PurchaseCallback callback) {
        AppLogger.log("Bubble.willBuy():count = " + count);
        if (model == null) {
            return;
        }

        if (config == null || config.data == null) {
            return;
        }

        int prop_id = config.data.prop_id;
        final int price = count * config.data.hammer_price;


        HttpCallback cb = new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse httpResponse) {
                onResponse((ModelHttpResponse<GameBubbleBuy>) httpResponse);
            }

            public void onResponse(ModelHttpResponse<GameBubbleBuy> response) {
                GameBubbleBuy buy = response.getData();
                AppLogger.log("Bubble.willBuy():buy = " + buy);
                if (buy == null) {
                    showToast("服务器错误");
                } else if (buy.isSuccess()) {
                    AppLogger.log("Bubble.willBuy():hammers = " + buy.hammers);
                    // The server's hammer total replaces the local count, and the wallet refresh
                    // then brings in the reduced diamond balance.
                    updateHammer(buy.hammers);
                    refreshWallet();
                    showToast(String.format(Locale.getDefault(), "购买成功，共花费%d钻石", price));
                    if (callback != null) {
                        // The callback runs only on success; errors and failures show a toast and
                        // never call it.
                        callback.onResult(Bundle.EMPTY);
                    }

                } else {
                    AppLogger.log("Bubble.willBuy():error: " + buy.error_msg);
                    showToast(buy.error_msg);
                }

            }

            @Override
            public void onFail(int code, String message) {
                AppLogger.log("Bubble.willBuy() onFail code: " + code + " msg:" + message);
                showToast(message);
            }
        };

        model.buyBubble(prop_id, count, price, bill, cb).subscribe();

    }

    /**
     * On success the server's remaining hammer count replaces the local one before the reward
     * animation plays with bill_id, reward_gifts and used.
     */
    @Override
    public void beatHammer(final int count) {
        AppLogger.log("Bubble.willBeat():count = " + count);
        if (model == null) {
            return;
        }

        if (config == null || config.data == null) {
            return;
        }

        HttpCallback cb = new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse httpResponse) {
                onResponse((ModelHttpResponse<GameBubbleBeat>) httpResponse);
            }

            public void onResponse(ModelHttpResponse<GameBubbleBeat> response) {
                GameBubbleBeat beat = response.getData();
                AppLogger.log("Bubble.willBeat():beat = " + beat);
                if (beat == null) {
                    showToast("服务器错误");
                } else if (beat.isSuccess()) {
                    AppLogger.log("Bubble.willBeat():hammers = " + beat.hammers);
                    updateHammer(beat.hammers);
                    playRewardAnim(beat.bill_id, beat.reward_gifts, beat.used);

                } else {
                    AppLogger.log("Bubble.willBeat() err:" + beat.error_msg);
                    showToast(beat.error_msg);
                }

            }

            @Override
            public void onFail(int code, String message) {
                AppLogger.log("Bubble.willBeat() onFail code:" + code + " msg:" + message);
                showToast(message);
            }
        };

        // The prop id comes from config.data, which was checked above, so the request always names
        // the configured prop.
        int prop_id = config.data.prop_id;
        model.beatBubble(prop_id, count, bill, isAnimAllowed(), cb).subscribe();

    }

    /**
     * Each outcome, including a null body, an error body and a transport failure, still calls
     * updateReward, with an empty page where no data came back, so the container gets an answer
     * for every page request.
     */
    @Override
    public void requestRewards(final int offset, int count) {
        AppLogger.log("Bubble.willReward():offset = " + offset + ", count = " + count);
        if (model == null) {
            return;
        }

        HttpCallback cb = new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse httpResponse) {
                onResponse((ModelHttpResponse<GameBubbleReward>) httpResponse);
            }

            public void onResponse(ModelHttpResponse<GameBubbleReward> response) {
                List<GameBubbleReward.Reward> rewardList = new ArrayList<>();
                GameBubbleReward reward = response.getData();
                AppLogger.log("Bubble.willReward():reward = " + reward);
                if (reward == null) {
                    showToast("服务器错误");
                } else if (reward.isSuccess()) {
                    if (reward.reward_list != null) {
                        rewardList.addAll(reward.reward_list);
                    } else {
                        AppLogger.log("Bubble.willReward(), 请求成功，但数据为空");
                    }
                } else {
                    AppLogger.log("Bubble.willReward():err:" + reward.error_msg);
                    showToast(reward.error_msg);
                }

                // offset is final and captured here, so the reset decision matches the page that
                // was requested.
                boolean reset = offset <= 0;
                updateReward(rewardList, reset);
            }

            @Override
            public void onFail(int code, String message) {
                AppLogger.log("Bubble.willReward() onFail code:" + code + " msg:" + message);
                showToast(message);

                ArrayList<GameBubbleReward.Reward> empty = new ArrayList<>();
                boolean reset = offset <= 0;
                updateReward(empty, reset);
            }
        };

        model.getBubbleRewards(offset, count, cb).subscribe();
    }

    /**
     * Sends the new value first and changes local state only after the server confirms, so
     * switchOn and the container stay unchanged on an error or failure.
     */
    public void updateRemoteSetting(final int key, final boolean value) {
        AppLogger.log("Bubble.willSetting():key = " + key + ", value = " + value);
        if (model == null) {
            return;
        }

        HttpCallback cb = new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse httpResponse) {
                onResponse((ModelHttpResponse<GameBubbleSetting>) httpResponse);
            }

            public void onResponse(ModelHttpResponse<GameBubbleSetting> response) {
                GameBubbleSetting setting = response.getData();
                AppLogger.log("Bubble.willSetting():setting = " + setting);
                if (setting == null) {
                    showToast("服务器错误");
                } else if (setting.isSuccess()) {
                    AppLogger.log("Bubble.willSetting():key = " + key + ", value = " + value);
                    updateSetting(key, value);
                    showToast("打泡泡设置成功");
                } else {
                    AppLogger.log("Bubble.willSetting() err = " + setting.error_msg);
                    showToast(setting.error_msg);
                }

            }

            @Override
            public void onFail(int code, String message) {
                AppLogger.log("Bubble.willSetting() onFail code:" + code + " msg:" + message);
                showToast(message);
            }
        };

        // The boolean is mapped to InkeSwitch.ON or InkeSwitch.OFF for the request.
        model.updateBubbleSetting(key, value ? IGameBubbleModel.InkeSwitch.ON : IGameBubbleModel.InkeSwitch.OFF, cb).subscribe();
    }

    @Override
    public int getHammer() {
        return hammer;
    }

    @Override
    public int getDiamond() {
        return diamond;
    }

    /**
     * Goes through the server rather than setting switchOn directly; isSwitchOn changes only after
     * a successful response.
     */
    @Override
    public void setSwitchOn(boolean on) {
        updateRemoteSetting(10001, on);
    }

    /**
     * Fixed at false, so updateSettings always receives an unlocked state.
     */
    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public boolean isSwitchOn() {
        return this.switchOn;
    }

    /**
     * Reads the local preference written by saveSettings; it defaults to true when none was saved.
     */
    @Override
    public boolean isAnimAllowed() {
        boolean allow = Pickles.getDefaultPickle().getBoolean("BUBBLE_ALLOW_ANIM", true);
        return allow;
    }

    /**
     * Falls back to a fixed text until a config with data has arrived.
     */
    @Override
    public String getRuleDesc() {
        if (config == null || config.data == null) {
            return "暂未设置规则";
        }

        return config.data.rule_desc;
    }

    /**
     * Returns 0 until a config with data has arrived, so callers see a price of 0 before then.
     */
    @Override
    public int getHammerPrice() {
        if (config == null || config.data == null) {
            return 0;
        }

        return config.data.hammer_price;
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(msg);
    }

    /**
     * Writes both flags locally only; no request is sent and the container is not refreshed.
     */
    @Override
    public void saveSettings(boolean use, boolean effect) {
        Pickles.getDefaultPickle().put("BUBBLE_ALLOW_USE_DIAMOND", use);
        Pickles.getDefaultPickle().put("BUBBLE_ALLOW_ANIM", effect);
    }

    /**
     * Adds gifts or overwrites them by id. A config with an empty gift list leaves existing
     * entries in place, while a null config or null data clears the map.
     */
    public void applyConfig() {
        if (config == null || config.data == null) {
            giftMap.clear();
            return;
        }

        if (CollectionUtils.isEmpty(config.data.gift_infos)) {
            return;
        }

        for (GameBubbleConfig.Gift gift : config.data.gift_infos) {
            giftMap.put(gift.id, gift);
        }
    }

    /**
     * A miss returns null at once; the fetch it triggers only sends a request while config is
     * null, so callers must ask again after the config arrives.
     */
    @Override
    public GameBubbleConfig.Gift getGift(int id) {
        if (giftMap.size() == 0) {
            fetchConfig();
        }

        GameBubbleConfig.Gift gift = giftMap.get(id);
        if (gift == null) {
            fetchConfig();
        }

        return gift;
    }

    /**
     * -1 means no container is attached yet; otherwise the container's own value is returned.
     */
    @Override
    public int getVisibility() {
        if (container == null) {
            return -1;
        }

        return container.getVisibility();
    }
}
