package com.galleza.android.network;

import io.reactivex.q;
import io.reactivex.t;
import io.reactivex.u;

public class SchedulerTransformers {

    /**
     * Picked by ResultTransformer when observeOnMain is true, which is the default.
     */
    public static <T>u<T, T> ioToMainTransformer() {
        return new u<T, T>() {

            @Override
            public t<T> a(q<T> upstream) {
                return upstream.b(io.reactivex.f.a_2.b()).a(io.reactivex.a.b.a_2.a());
            }
        };
    }

    /**
     * Picked by ResultTransformer when observeOnMain is false.
     */
    public static <T>u<T, T> ioTransformer() {
        return new u<T, T>() {

            @Override
            public t<T> a(q<T> upstream) {
                return upstream.b(io.reactivex.f.a_2.b());
            }
        };
    }
}
