package com.quavatro.cyvozo.business.main.presenter;

import com.quavatro.cyvozo.business.imchat.manager.QuietlyGreetManager;
import com.quavatro.cyvozo.business.main.launch.AccountSessionChecker;
import com.quavatro.cyvozo.business.main.launch.SessionChecker;
import com.quavatro.cyvozo.business.main.ui.listener.SessionExpireListener;
import com.quavatro.cyvozo.business.user.entity.UserCheckSessionResultModel;
import com.quavatro.cyvozo.mechanism.switchinfo.SwitchNetManager;
import com.quavatro.cyvozo.mechanism.switchinfo.entity.RoomAllSwitchModel;

import rx.Observable;

/**
 * Turns session-check results into an expiry notice and, for a live session, the quick-phrase switch
 * check and an optional account checkout.
 */
public class MainSessionPresenter {
    private SessionExpireListener listener;
    private SessionChecker checker;

    public MainSessionPresenter(SessionExpireListener listener) {
        this.listener = listener;
        this.checker = new AccountSessionChecker();
    }

    public void checkSession() {
        checker.check(new AccountSessionChecker.SessionCallback() {
            @Override
            public void onResult(UserCheckSessionResultModel result) {
                if (result == null) {
                    return;
                }
                // Error code 604 or the expire flag both count as an expired session.
                if ((result.dm_error == 604 || result.is_expire) && listener != null) {
                    listener.onSessionExpired();
                }
                // A live session asks whether the chat's quick phrases show. Checkout runs only for a
                // successful, unexpired result, and only when the greet manager asks for it.
                if (result.isSuccess() && !result.is_expire) {
                    QuietlyGreetManager.checkFastChatSwitch();
                }
                if (result.isSuccess() && !result.is_expire && QuietlyGreetManager.INSTANCE.getNeedsCheckout()) {
                    QuietlyGreetManager.INSTANCE.checkoutAccount();
                }
            }

            @Override
            public void onError(int errCode, String errMsg, Throwable throwable) {
                // Failures notify only for code 604. Every other error is dropped.
                if (errCode == 604 && listener != null) {
                    listener.onSessionExpired();
                }
            }
        });
    }

    /**
     * Emits true only when the response succeeded, has data and the home discover switch is on.
     * Any missing piece gives false.
     */
    public Observable<Boolean> observeDiscoverSwitch() {
        return SwitchNetManager.fetchRoomAllSwitch()
                .map(model -> {
                    RoomAllSwitchModel allSwitch = model;
                    return allSwitch != null && allSwitch.isSuccess() && allSwitch.getData() != null && allSwitch.getData().getHomeDiscoverSwitch();
                });
    }
}
