/*
 * Turns each bubble-game operation into an HTTP call. Every method fills one of the private
 * ParamEntity subclasses below, whose RequestInfo annotation names the path and URL builder. It
 * then hands that object to RxHttp, together with a ModelHttpResponse typed to the expected entity
 * and the caller's callback. The result comes back both through the returned observable and
 * through that callback, and nothing is kept between calls. Buy, beat and the switch update go
 * through RxHttp.requestPost, while the other calls go through RxHttp.request.
 */
package com.quavatro.cyvozo.business.game.bubble.model;

import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleBeat;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleBuy;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleConfig;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleEnter;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleHammer;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleReward;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleSetting;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleSwitch;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import rx.Observable;

public class GameBubbleModelImpl implements IGameBubbleModel {

    @Override
    public Observable<ModelHttpResponse<GameBubbleConfig>> getBubbleConfig(HttpCallback<ModelHttpResponse<GameBubbleConfig>> callback) {
        BubbleConfigParam param = new BubbleConfigParam();
        // The config request carries a single fixed key, so every call asks for the same config
        // entry.
        param.key = "bubble_game_config";

        return RxHttp.request(param, new ModelHttpResponse<>(GameBubbleConfig.class), callback, (byte) 0);
    }

    @Override
    public Observable<ModelHttpResponse<GameBubbleSwitch>> getBubbleSwitch(HttpCallback<ModelHttpResponse<GameBubbleSwitch>> callback) {
        BubbleSwitchParam param = new BubbleSwitchParam();
        // The business value "bubble" is the same one updateBubbleSetting sends on the same
        // user/base/switch path, so the read and the write name the same business.
        param.business = "bubble";

        return RxHttp.request(param, new ModelHttpResponse<>(GameBubbleSwitch.class), callback, (byte) 0);
    }

    @Override
    public Observable<ModelHttpResponse<GameBubbleEnter>> enterBubble(HttpCallback<ModelHttpResponse<GameBubbleEnter>> callback) {
        // Entering sends no fields; the empty parameter class only supplies the path through its
        // annotation.
        BubbleEnterParam param = new BubbleEnterParam();
        return RxHttp.request(param, new ModelHttpResponse<>(GameBubbleEnter.class), callback, (byte) 0);
    }

    @Override
    public Observable<ModelHttpResponse<GameBubbleBuy>> buyBubble(int propid, int count, int cost, String liveid, HttpCallback<ModelHttpResponse<GameBubbleBuy>> callback) {
        BubbleBuyParam param = new BubbleBuyParam();
        // The four values are forwarded unchanged with no range check, so a zero or negative count
        // or cost reaches the request as given.
        param.propid = propid;
        param.count = count;
        param.cost = cost;
        param.liveid = liveid;

        // Buying goes through requestPost, unlike the config, switch, enter, reward and hammer
        // fetches.
        return RxHttp.requestPost(param, new ModelHttpResponse<>(GameBubbleBuy.class), callback, (byte) 0);
    }

    @Override
    public Observable<ModelHttpResponse<GameBubbleBeat>> beatBubble(int propid, int count, String liveid, boolean nowait, HttpCallback<ModelHttpResponse<GameBubbleBeat>> callback) {
        BubbleBeatParam param = new BubbleBeatParam();
        param.propid = propid;
        param.count = count;
        param.liveid = liveid;
        // The flag is copied as given; the interface calls the same argument willBuy.
        param.nowait = nowait;

        return RxHttp.requestPost(param, new ModelHttpResponse<>(GameBubbleBeat.class), callback, (byte) 0);
    }

    @Override
    public Observable<ModelHttpResponse<GameBubbleReward>> getBubbleRewards(int offset, int count, HttpCallback<ModelHttpResponse<GameBubbleReward>> callback) {
        BubbleRewardParam param = new BubbleRewardParam();
        // Paging values are passed through as given; nothing here limits count or checks that
        // offset is non-negative.
        param.offset = offset;
        param.count = count;

        return RxHttp.request(param, new ModelHttpResponse<>(GameBubbleReward.class), callback, (byte) 0);
    }

    @Override
    public Observable<ModelHttpResponse<GameBubbleSetting>> updateBubbleSetting(int id, InkeSwitch inkeSwitch, HttpCallback<ModelHttpResponse<GameBubbleSetting>> callback) {
        BubbleSettingParam param = new BubbleSettingParam();
        param.business = "bubble";
        param.id = id;
        // Only the enum's int reaches the request, so ON is sent as 2 and OFF as 1; a null
        // inkeSwitch throws NullPointerException here before any request is built.
        param.value = inkeSwitch.value;

        return RxHttp.requestPost(param, new ModelHttpResponse<>(GameBubbleSetting.class), callback, (byte) 0);
    }

    @Override
    public Observable<ModelHttpResponse<GameBubbleHammer>> getBubbleHammer(HttpCallback<ModelHttpResponse<GameBubbleHammer>> callback) {
        BubbleHammerParam param = new BubbleHammerParam();
        // The hammer info request sends no fields besides what the builder adds from the path
        // annotation.
        return RxHttp.request(param, new ModelHttpResponse<>(GameBubbleHammer.class), callback, (byte) 0);
    }

    /**
     * 获取泡泡锤子
     */
    @UrlBuilder.RequestInfo(path = "App_HOST/api/bubble/info", builder = InkeDefaultURLBuilder.class)
    private static class BubbleHammerParam extends ParamEntity {
    }

    /**
     * 设置开关
     */
    @UrlBuilder.RequestInfo(path = "App_HOST/user/base/switch", builder = InkeDefaultURLBuilder.class)
    private static class BubbleSettingParam extends ParamEntity {
        /**
         * Filled by updateBubbleSetting with "bubble", the caller's id and the InkeSwitch value.
         */
        String business;
        int id;
        int value;
    }

    /**
     * 拉取排行榜
     */
    @UrlBuilder.RequestInfo(path = "App_HOST/api/bubble/rank_list", builder = InkeDefaultURLBuilder.class)
    private static class BubbleRankParam extends ParamEntity {
        int count;
        int day;
        int offset;
    }

    /**
     * 拉取获得记录
     */
    @UrlBuilder.RequestInfo(path = "App_HOST/api/bubble/reward_list", builder = InkeDefaultURLBuilder.class)
    private static class BubbleRewardParam extends ParamEntity {
        /**
         * Set by getBubbleRewards from its offset and count arguments.
         */
        int count;
        int offset;
    }

    /**
     * 戳泡泡
     */
    @UrlBuilder.RequestInfo(path = "App_HOST/api/bubble/beat", builder = InkeDefaultURLBuilder.class)
    private static class BubbleBeatParam extends ParamEntity {
        /**
         * These fields are filled by name in beatBubble, so their order here does not need to
         * match the method's argument order.
         */
        int count;
        String liveid;
        boolean nowait;
        int propid;
    }

    /**
     * 购买锤子
     */
    @UrlBuilder.RequestInfo(path = "App_HOST/api/bubble/buy", builder = InkeDefaultURLBuilder.class)
    private static class BubbleBuyParam extends ParamEntity {
        /**
         * Filled by name in buyBubble from propid, count, cost and liveid.
         */
        int cost;
        int count;
        String liveid;
        int propid;
    }

    /**
     * 进入泡泡
     */
    @UrlBuilder.RequestInfo(path = "App_HOST/api/bubble/enter", builder = InkeDefaultURLBuilder.class)
    private static class BubbleEnterParam extends ParamEntity {
    }

    /**
     * 获取开关
     */
    @UrlBuilder.RequestInfo(path = "App_HOST/user/base/switch", builder = InkeDefaultURLBuilder.class)
    private static class BubbleSwitchParam extends ParamEntity {
        /**
         * Always "bubble" when set by getBubbleSwitch.
         */
        String business;
    }

    /**
     * 获取配置
     */
    @UrlBuilder.RequestInfo(path = "Serviceik_HOST/api/appconfig/get_raw", builder = InkeDefaultURLBuilder.class)
    private static class BubbleConfigParam extends ParamEntity {
        /**
         * Always "bubble_game_config" when set by getBubbleConfig.
         */
        String key;
    }
}
