/*
 * Fetches the user's account balances over HTTP and broadcasts them as a UserAccountEvent on the
 * default EventBus. refreshBalance builds the request with buildAccountRequest and subscribes
 * accountCallback, which checks the response and either posts the event or logs an error.
 * buildAccountRequest is public, so callers can take the Observable without the event. One
 * instance is exposed through getInstance, backed by a holder class.
 */
package com.quavatro.cyvozo.user.account;

import com.quavatro.cyvozo.base.utils.AppUtils;
import com.quavatro.cyvozo.logger.Logger;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.HttpClient;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.ralmevia.chatdata.util.JsonUtils;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.functions.Action1;

public class BalanceManager {

    /**
     * Raw Action1, so call() casts its argument and anything other than a ModelHttpResponse throws
     * ClassCastException.
     */
    private Action1<ModelHttpResponse<UserAccountResultModel>> accountCallback = new Action1() {
        @Override
        public void call(Object o) {
            onResult((ModelHttpResponse<UserAccountResultModel>) o);
        }

        public void onResult(ModelHttpResponse<UserAccountResultModel> result) {
            if (result.success) {
                UserAccountResultModel model = result.getData();
                Logger.info("call: model = " + JsonUtils.toJson(model));
                // A successful response can still hold a null model, a null account or a nonzero
                // dm_error; each is logged and dropped, so no event is posted.
                if (model == null || model.account == null || model.dm_error != 0) {
                    Logger.error("请求账户信息失败");
                    return;
                }
                // gold and silver are turned into strings, while point, black_diamond and
                // gift_point pass through unchanged.
                UserAccountEvent accountEvent = new UserAccountEvent(String.valueOf(model.account.gold), String
                        .valueOf(model.account.silver), model.account.point, model.account.black_diamond, model.account
                        .gift_point);
                // This is the only place balances leave this class, and every failure path skips
                // it, so listeners get nothing when a request fails.
                EventBus.getDefault().post(accountEvent);
            } else {
                onFailure(result);
            }
        }

        private void onFailure(ModelHttpResponse<UserAccountResultModel> result) {
            Logger.error("onFailure() called with: " + "errorCode = [" + result.getErrorCode() + "], " + "errorMsg = [" + result
                    .errorMessage + "]");
        }
    };

    private static class BalanceManagerHolder {
        private static final BalanceManager INSTANCE = new BalanceManager();
    }

    private static BalanceManager instance;

    private BalanceManager() {
    }

    /**
     * The holder class is initialized on first access, so INSTANCE is created once; this field
     * only caches it, and every call returns that same object.
     */
    public static BalanceManager getInstance() {
        if (instance == null) {
            instance = BalanceManagerHolder.INSTANCE;
        }
        return instance;
    }

    public void refreshBalance() {
        Observable<ModelHttpResponse<UserAccountResultModel>> udt = buildAccountRequest();
        udt.subscribe(accountCallback);
    }

    /**
     * Each call creates new parameter and response objects, with the response typed to
     * UserAccountResultModel, so repeated calls share no request state.
     */
    public Observable<ModelHttpResponse<UserAccountResultModel>> buildAccountRequest() {
        UserStatusInfoRequestParams params = new UserStatusInfoRequestParams();
        ModelHttpResponse result = new ModelHttpResponse(UserAccountResultModel.class);
        return HttpClient.getInstance(AppUtils.getContext()).send(params, result, null, (byte) 0);
    }

    /**
     * Declares no fields of its own; the annotation alone sets the path and URL builder.
     */
    @UrlBuilder.RequestInfo(path = "App_HOST/api/statistic/info", builder = InkeDefaultURLBuilder.class)
    private class UserStatusInfoRequestParams extends ParamEntity {

    }
}
