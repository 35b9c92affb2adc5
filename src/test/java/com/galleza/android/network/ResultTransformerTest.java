/*
 * Runs three RxJava 2 sources through ResultTransformer(false). A result parsed with dm_error 0
 * must come out as the same object. A result with dm_error 513 must end as an ApiException
 * carrying that code and its error_msg. A SocketTimeoutException must become an ApiException with
 * ERR_NETWORK. errorOf holds the compose, wait and unwrap steps shared by the two failure cases.
 */
package com.galleza.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

import java.net.SocketTimeoutException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A server result is passed on only when its dm_error is 0; otherwise its code and message become
 * an ApiException, and transport errors are mapped to the local codes.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultTransformerTest {

    @Test
    public void passesSuccessAndTurnsFailuresIntoApiException() {
        Gson gson = new Gson();
        // Parsed into the raw ApiDataResult class, so data keeps whatever form Gson gives an
        // untyped field.
        ApiDataResult<?> ok = gson.fromJson("{\"dm_error\":0,\"data\":{\"a\":1}}", ApiDataResult.class);
        TestObserver<ApiDataResult<?>> okObserver = Observable.<ApiDataResult<?>>just(ok)
                .compose(new ResultTransformer<ApiDataResult<?>>(false)).test();
        okObserver.awaitTerminalEvent(5, java.util.concurrent.TimeUnit.SECONDS);
        // assertSame requires the transformer to forward the very instance it received.
        assertSame(ok, okObserver.values().get(0));

        ApiBaseResult failed = gson.fromJson("{\"dm_error\":513,\"error_msg\":\"too often\"}", ApiBaseResult.class);
        ApiException serverError = errorOf(Observable.just(failed));
        assertEquals(513, serverError.getError());
        assertEquals("too often", serverError.getMessage());

        ApiException timeout = errorOf(Observable.<ApiBaseResult>error(new SocketTimeoutException("timeout")));
        assertEquals(ApiException.ERR_NETWORK, timeout.getError());
        // formatMessage joins the code, 1002 for ERR_NETWORK, with the cause's message, "timeout".
        assertEquals("ERR: 1002, CASE: timeout", timeout.formatMessage());
    }

    /**
     * Waits up to 5 seconds for a terminal event, then casts the first error. A completion without
     * error makes get(0) throw, and an error of another type throws ClassCastException; either way
     * the test fails.
     */
    private static ApiException errorOf(Observable<ApiBaseResult> source) {
        TestObserver<ApiBaseResult> observer = source.compose(new ResultTransformer<ApiBaseResult>(false)).test();
        observer.awaitTerminalEvent(5, java.util.concurrent.TimeUnit.SECONDS);
        return (ApiException) observer.errors().get(0);
    }
}
