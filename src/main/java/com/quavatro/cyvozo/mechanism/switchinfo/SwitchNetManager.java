/*
 * Static helpers that fetch server feature switches as RxJava 1 Observables. Each request is
 * described by a private ParamEntity subclass whose RequestInfo annotation supplies the path and
 * URL builder. The request goes through RxHttp with a response bound to a model class, and a map
 * step reduces the reply to a Boolean, an Integer or a model. Any failure in the reply maps to
 * false, -1 or null. The point switch and gift-exchange switch are requested only after the
 * bubble/enter call reports success. Hall-center and red-packet flags are both read from the
 * shared appconfig/switch reply.
 */
package com.quavatro.cyvozo.mechanism.switchinfo;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.mechanism.http.ModelResponseHandler;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefineUrlBuilder;
import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder;
import com.quavatro.cyvozo.mechanism.switchinfo.entity.RoomAllSwitchModel;
import com.quavatro.cyvozo.mechanism.switchinfo.entity.SwitchGiftExchangeModel;
import com.quavatro.cyvozo.mechanism.switchinfo.entity.SwitchPointModel;
import com.quavatro.cyvozo.mechanism.switchinfo.entity.SwitchRoomUnionModel;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import rx.Observable;

public class SwitchNetManager {

    /**
     * Single request whose reply is reduced by parsePointSwitch.
     */
    private static Observable<Boolean> fetchPointSwitch() {
        return RxHttp.requestWrapped(new ReqPointSwitchParam(), new ModelHttpResponse<>(SwitchPointModel.class)
                , null, (byte) 0).map(response -> {
            return parsePointSwitch(response);
        });
    }

    /**
     * Returns true only when the response, its model, the model's data and data.states are all
     * present and true. isSuccess is not consulted here, unlike in parseGiftExchangeSwitch.
     */
    private static Boolean parsePointSwitch(ModelHttpResponse response) {
        if (response != null && response.getModel() != null && ((SwitchPointModel) response.getModel()).data != null && ((SwitchPointModel) response.getModel()).data.states) {
            return true;
        }
        return false;
    }

    /**
     * flatMap chains two requests. For example, if bubble/enter fails, the enabled flag is false
     * and the stream emits false without sending the point request.
     */
    public static Observable<Boolean> fetchPointSwitchIfBubbleEnabled() {
        return fetchBubbleEnabled().flatMap(enabled -> {
            return fetchPointSwitchIfEnabled(enabled);
        });
    }

    /**
     * Unboxes enabled, so it relies on parseBubbleEnabled, which returns only true or false and
     * never null.
     */
    private static Observable fetchPointSwitchIfEnabled(Boolean enabled) {
        return enabled ? fetchPointSwitch() : Observable.just(false);
    }

    public static Observable<Boolean> fetchBubbleEnabled() {
        return RxHttp.requestWrapped(new BubbleEnterParam(), new ModelHttpResponse<>(GameBubbleEnter.class)
                , null, (byte) 0).map(response -> {
            return parseBubbleEnabled(response);
        });
    }

    /**
     * Any successful response with a model counts as enabled. GameBubbleEnter declares no fields,
     * so nothing in the body beyond success is read.
     */
    private static Boolean parseBubbleEnabled(ModelHttpResponse response) {
        if (response != null && response.getModel() != null && response.isSuccess()) {
            return true;
        }
        return false;
    }

    /**
     * Same two-step chain as the point switch, but the second request is the gift-exchange switch.
     */
    public static Observable<Boolean> fetchGiftExchangeIfBubbleEnabled() {
        return fetchBubbleEnabled().flatMap(enabled -> {
            return fetchGiftExchangeIfEnabled(enabled);
        });
    }

    private static Observable fetchGiftExchangeIfEnabled(Boolean enabled) {
        return enabled ? fetchGiftExchangeSwitch() : Observable.just(false);
    }

    private static Observable<Boolean> fetchGiftExchangeSwitch() {
        return RxHttp.requestWrapped(new GiftExchangeSwitchParam(), new ModelHttpResponse<>(SwitchGiftExchangeModel.class)
                , null, (byte) 0).map(response -> {
            return parseGiftExchangeSwitch(response);
        });
    }

    /**
     * Requires isSuccess as well as data.states to be true. A successful reply without a data
     * block yields false.
     */
    private static Boolean parseGiftExchangeSwitch(ModelHttpResponse response) {
        if (response != null && response.isSuccess() && response.getModel() != null && ((SwitchGiftExchangeModel) response.getModel()).data != null && ((SwitchGiftExchangeModel) response.getModel()).data.states) {
            return true;
        }
        return false;
    }

    /**
     * Copies liveid onto the request entity before sending.
     */
    public static Observable<Integer> fetchGuildId(String liveid) {
        UnionSwitchParam param = new UnionSwitchParam();
        param.liveid = liveid;
        return RxHttp.requestWrapped(param, new ModelHttpResponse<>(SwitchRoomUnionModel.class)
                , null, (byte) 0).map(response -> {
            return parseGuildId(response);
        });
    }

    /**
     * Returns -1 when the response failed or has no data. A data block without guild_id
     * deserializes to the int default 0, so 0 and -1 have different causes.
     */
    private static Integer parseGuildId(ModelHttpResponse response) {
        if (response != null && response.isSuccess() && response.getModel() != null && ((SwitchRoomUnionModel) response.getModel()).data != null) {
            return ((SwitchRoomUnionModel) response.getModel()).data.guild_id;
        }
        return -1;
    }

    /**
     * Uses RxHttp.request with a ModelResponseHandler rather than requestWrapped. Success is then
     * judged by the model's own isSuccess.
     */
    public static Observable<RoomAllSwitchModel> fetchRoomAllSwitch() {
        return RxHttp.request(new RoomAllSwitchParam(), new ModelResponseHandler(RoomAllSwitchModel.class), null, (byte) 0).map(
                response -> {
                    return parseRoomAllSwitch(response);
                }
        );
    }

    /**
     * Emits null on any failure. Both flag readers below treat a null model as false.
     */
    private static RoomAllSwitchModel parseRoomAllSwitch(ModelResponseHandler response) {
        if (response != null && response.getModel() != null && ((RoomAllSwitchModel) response.getModel()).isSuccess()) {
            return ((RoomAllSwitchModel) response.getModel());
        }
        return null;
    }

    /**
     * Each call starts its own appconfig/switch request and maps the reply to the hall-center
     * flag.
     */
    public static Observable<Boolean> fetchHallCenterEnable() {
        return fetchRoomAllSwitch().map(model -> {
            return isHallCenterEnabled(model);
        });
    }

    private static Boolean isHallCenterEnabled(RoomAllSwitchModel model) {
        if (model != null && model.getData() != null && model.getData().getHallCenterEnable()) {
            return true;
        }
        return false;
    }

    /**
     * Reuses the same appconfig/switch request as the hall-center flag and reads the red-packet
     * flag from that reply instead.
     */
    public static Observable<Boolean> fetchRedPacketEnable() {
        return fetchRoomAllSwitch().map(model -> {
            return isRedPacketEnabled(model);
        });
    }

    private static Boolean isRedPacketEnabled(RoomAllSwitchModel model) {
        if (model != null && model.getData() != null && model.getData().getRedPacketEnable()) {
            return true;
        }
        return false;
    }

    /**
     * Declares its address through host rather than path, unlike the other request entities.
     */
    @UrlBuilder.RequestInfo(reTry = true, host = "App_HOST/api/guild/hall_revenue", builder = InkeDefineUrlBuilder.class)
    private static class HallCenterParam extends ParamEntity {
    }

    /**
     * This entity and the point-switch entity set reTry = true. The has_guild, gift-exchange and
     * bubble entities do not.
     */
    @UrlBuilder.RequestInfo(reTry = true, path = "App_HOST/appconfig/switch", builder = InkeDefineUrlBuilder.class)
    private static class RoomAllSwitchParam extends ParamEntity {
    }

    @UrlBuilder.RequestInfo(path = "App_HOST/api/guild/has_guild", builder = InkeDefineUrlBuilder.class)
    private static class UnionSwitchParam extends ParamEntity {
        public String liveid;
    }

    @UrlBuilder.RequestInfo(path = "App_HOST/api/gift_exchange/switch", builder = InkeDefineUrlBuilder.class)
    private static class GiftExchangeSwitchParam extends ParamEntity {
    }

    /**
     * Empty model, so only the base-class success state of the bubble/enter reply is inspected.
     */
    public static class GameBubbleEnter extends BaseModel {
    }

    /**
     * Uses InkeURLBuilder, while every other request entity here uses InkeDefineUrlBuilder.
     */
    @UrlBuilder.RequestInfo(path = "App_HOST/api/bubble/enter", builder = InkeURLBuilder.class)
    private static class BubbleEnterParam extends ParamEntity {
    }

    @UrlBuilder.RequestInfo(reTry = true, path = "App_HOST/api/point/switch", builder = InkeDefineUrlBuilder.class)
    private static class ReqPointSwitchParam extends ParamEntity {
    }
}
