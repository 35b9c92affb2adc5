package com.galleza.android.network;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

/**
 * Runs the call on the io scheduler and delivers on the main thread. A failed call arrives as
 * ApiException (ApiException.handleException); unlike ResultTransformer, a result whose success()
 * is false is still delivered, so callers read its code and message themselves.
 */
public class HttpTransformer<RESULT> implements ObservableTransformer<RESULT, RESULT> {

    @Override
    public ObservableSource<RESULT> apply(Observable<RESULT> upstream) {
        return upstream
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends RESULT>>() {
                    @Override
                    public ObservableSource<? extends RESULT> apply(Throwable throwable) {
                        return Observable.error(ApiException.handleException(throwable));
                    }
                })
                .compose(SchedulerTransformers.<RESULT>ioToMainTransformer());
    }
}
