/*
 * Fetches a page of the acco list over HTTP through AccoManager and adapts the Rx stream to the
 * ResultCallback contract. onStart is called synchronously before the request is issued, and the
 * result is delivered on the Android main thread.
 */
package com.quavatro.cyvozo.business.room.acco.model;

import com.quavatro.cyvozo.business.room.acco.model.manager.AccoManager;
import com.quavatro.cyvozo.entity.acco.AccoListModel;
import com.quavatro.cyvozo.mechanism.http.ResultCallback;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.tencent.bugly.crashreport.CrashReport;

import rx.Subscriber;

public class AccoNetworkDataSource implements AccoDataSource {

    @Override
    public void fetchAccoList(int type, String pgKey, int limit, final ResultCallback<AccoListModel> callback) {
        callback.onStart();
        AccoManager.getInstance().getAccoList(type, pgKey, limit).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failure is reported as null data with code -1, and the exception is also
                // posted to the crash reporter.
                callback.onResult(null, -1);
                CrashReport.postCatchedException(e);
            }

            @Override
            public void onNext(Object o) {
                // The raw Subscriber receives an untyped Object, so this cast assumes every
                // emitted item is a ModelHttpResponse.
                onResponse((ModelHttpResponse) o);
            }

            public void onResponse(ModelHttpResponse<AccoListModel> response) {
                callback.onResult(response.getData(), response.getErrorCode());
            }
        });
    }
}
