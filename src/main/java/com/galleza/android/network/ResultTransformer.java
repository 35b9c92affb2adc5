/*
 * RxJava transformer for API responses. It turns transport errors into ApiException, and turns a
 * result whose success() is false into an ApiException with the server's code and message. It then
 * subscribes on the IO scheduler and, by default, observes on the Android main thread.
 */
package com.galleza.android.network;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

public class ResultTransformer<RESULT extends ApiBaseResult> implements ObservableTransformer<RESULT, RESULT> {

    private boolean observeOnMain;

    /**
     * The no-argument form observes on the main thread.
     */
    public ResultTransformer() {
        this(true);
    }

    public ResultTransformer(boolean observeOnMain) {
        this.observeOnMain = observeOnMain;
    }

    @Override
    public ObservableSource<RESULT> apply(Observable<RESULT> upstream) {
        return upstream
                .onErrorResumeNext(new io.reactivex.functions.Function<Throwable, ObservableSource<? extends RESULT>>() {
                    @Override
                    public ObservableSource<? extends RESULT> apply(Throwable throwable) throws Exception {
                        return Observable.error(handleException(throwable));
                    }

                    private ApiException handleException(Throwable throwable) {
                        return ApiException.handleException(throwable);
                    }
                })
                .map(new io.reactivex.functions.Function<RESULT, RESULT>() {
                    @Override
                    public RESULT apply(RESULT result) throws Exception {
                        return checkSuccess(result);
                    }

                    private RESULT checkSuccess(RESULT result) throws Exception {
                        // The result's own success() decides this. For example, a result with code
                        // 401 and message "expired" becomes an ApiException whose getError is 401.
                        if (!result.success()) {
                            throw new ApiException(result.getCode(), result.getMessage());
                        }
                        return result;
                    }
                })
                .compose(observeOnMain
                        ? SchedulerTransformers.ioToMainTransformer()
                        : SchedulerTransformers.ioTransformer());
    }
}
