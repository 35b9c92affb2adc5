package com.quavatro.cyvozo.business.main.presenter;

import static org.junit.Assert.assertEquals;

import com.quavatro.cyvozo.business.main.launch.SessionChecker;
import com.quavatro.cyvozo.business.user.entity.UserCheckSessionResultModel;

import org.junit.Test;

import java.lang.reflect.Field;

/**
 * The main screen logs the user out when the session check says so: error 604 or the expire flag,
 * and an error callback with 604. Other failures leave the user signed in.
 */
public class MainSessionPresenterTest {

    private int expired;

    @Test
    public void expiresOnCode604OrExpireFlagOnly() throws Exception {
        check(result(604, false), null);
        check(result(0, true), null);
        assertEquals(2, expired);

        check(result(500, false), null);
        check(null, null);
        assertEquals(2, expired);

        check(null, 604);
        check(null, 500);
        assertEquals(3, expired);
    }

    private void check(UserCheckSessionResultModel answer, Integer errorCode) throws Exception {
        MainSessionPresenter presenter = new MainSessionPresenter(() -> expired++);
        SessionChecker server = callback -> {
            if (errorCode != null) {
                callback.onError(errorCode, "fail", new Throwable());
            } else {
                callback.onResult(answer);
            }
        };
        Field checker = MainSessionPresenter.class.getDeclaredField("checker");
        checker.setAccessible(true);
        checker.set(presenter, server);
        presenter.checkSession();
    }

    private static UserCheckSessionResultModel result(int code, boolean expire) {
        UserCheckSessionResultModel model = new UserCheckSessionResultModel();
        model.dm_error = code;
        model.is_expire = expire;
        return model;
    }
}
