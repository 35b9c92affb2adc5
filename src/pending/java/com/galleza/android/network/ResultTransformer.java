package com.galleza.android.network;

import io.reactivex.q;
import io.reactivex.t;
import io.reactivex.u;

/**
 * Turns every failure into ApiException. Errors are mapped by ApiException.handleException, and a
 * result whose success() is false throws with the server's own code and message.
 */
public class ResultTransformer<RESULT extends ApiBaseResult> implements u<RESULT, RESULT> {

    private boolean observeOnMain;

    /**
     * By default results are delivered through ioToMainTransformer.
     */
    public ResultTransformer() {
        this(true);
    }

    public ResultTransformer(boolean observeOnMain) {
        this.observeOnMain = observeOnMain;
    }

    @Override
    public t<RESULT> a(q<RESULT> upstream) {
        return upstream
                .c(new io.reactivex.c.h<Throwable, t<? extends RESULT>>() {
                    @Override
                    public t<? extends RESULT> apply(Throwable throwable) throws Exception {
                        return q.a(handleException(throwable));
                    }

                    private ApiException handleException(Throwable throwable) {
                        return ApiException.handleException(throwable);
                    }
                })
                .b(new io.reactivex.c.h<RESULT, RESULT>() {
                    @Override
                    public RESULT apply(RESULT result) throws Exception {
                        return checkSuccess(result);
                    }

                    private RESULT checkSuccess(RESULT result) throws Exception {
                        if (!result.success()) {
                            // The server code shares the code space with the local 1000 to 1003
                            // codes.
                            throw new ApiException(result.getCode(), result.getMessage());
                        }
                        return result;
                    }
                })
                .a(observeOnMain
                        ? SchedulerTransformers.ioToMainTransformer()
                        : SchedulerTransformers.ioTransformer());
    }
}
