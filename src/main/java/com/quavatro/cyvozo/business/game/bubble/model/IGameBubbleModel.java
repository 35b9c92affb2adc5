/*
 * Declares the bubble game's network operations as one contract, which GameBubbleModelImpl
 * implements. Each method returns an RxJava observable of a ModelHttpResponse around one entity
 * type, and also takes a callback for that same response type. InkeSwitch holds the int codes that
 * the switch update sends.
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
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.network.http.HttpCallback;

import rx.Observable;

/**
 * Every call takes a callback for the same ModelHttpResponse type that its returned observable
 * carries.
 */
public interface IGameBubbleModel {

    /**
     * 获取泡泡游戏配置
     */
    Observable<ModelHttpResponse<GameBubbleConfig>> getBubbleConfig(HttpCallback<ModelHttpResponse<GameBubbleConfig>> callback);

    /**
     * 获取泡泡游戏开关
     */
    Observable<ModelHttpResponse<GameBubbleSwitch>> getBubbleSwitch(HttpCallback<ModelHttpResponse<GameBubbleSwitch>> callback);

    /**
     * 进入游戏
     */
    Observable<ModelHttpResponse<GameBubbleEnter>> enterBubble(HttpCallback<ModelHttpResponse<GameBubbleEnter>> callback);

    /**
     * 购买道具
     *
     * @param propid 道具id
     * @param count  数量
     * @param cost   消耗
     */
    Observable<ModelHttpResponse<GameBubbleBuy>> buyBubble(int propid, int count, int cost, String liveid, HttpCallback<ModelHttpResponse<GameBubbleBuy>> callback);

    /**
     * 打泡泡
     *
     * @param propid         道具id
     * @param count          数量
     */
    Observable<ModelHttpResponse<GameBubbleBeat>> beatBubble(int propid, int count, String liveid, boolean willBuy, HttpCallback<ModelHttpResponse<GameBubbleBeat>> callback);

    /**
     * 获取获得列表
     */
    Observable<ModelHttpResponse<GameBubbleReward>> getBubbleRewards(int offset, int count, HttpCallback<ModelHttpResponse<GameBubbleReward>> callback);

    /**
     * 更新泡泡开关
     *
     * @param inkeSwitch     开关值
     */
    Observable<ModelHttpResponse<GameBubbleSetting>> updateBubbleSetting(int id, InkeSwitch inkeSwitch, HttpCallback<ModelHttpResponse<GameBubbleSetting>> callback);

    /**
     * Takes only the callback, because the implementation builds a request with no fields set.
     */
    Observable<ModelHttpResponse<GameBubbleHammer>> getBubbleHammer(HttpCallback<ModelHttpResponse<GameBubbleHammer>> callback);

    /**
     * 自定义开关
     */
    enum InkeSwitch {
        /**
         * ON maps to 2 and OFF to 1, not to 1 and 0; these ints are what updateBubbleSetting puts
         * in the request's value field.
         */
        ON(2),
        OFF(1);

        /**
         * Read by updateBubbleSetting; it is public and final, so each constant's code is fixed.
         */
        public final int value;

        InkeSwitch(int value) {
            this.value = value;
        }
    }
}
