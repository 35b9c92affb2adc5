/*
 * Reusable RxJava transformers that move subscription work onto the IO scheduler, with or without
 * switching delivery of results to the Android main thread.
 */
package com.galleza.android.network;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

public class SchedulerTransformers {

    public static <T>ObservableTransformer<T, T> ioToMainTransformer() {
        return new ObservableTransformer<T, T>() {

            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // subscribeOn picks where the upstream starts. observeOn then delivers each item,
                // error and completion on the main thread so subscribers can touch views.
                return upstream.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
            }
        };
    }

    public static <T>ObservableTransformer<T, T> ioTransformer() {
        return new ObservableTransformer<T, T>() {

            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // Without observeOn, results arrive on whichever IO thread ran the upstream.
                return upstream.subscribeOn(io.reactivex.schedulers.Schedulers.io());
            }
        };
    }
}
