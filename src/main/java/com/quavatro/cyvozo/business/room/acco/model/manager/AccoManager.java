/*
 * Eagerly created singleton that forwards acco list and upload requests to AccoNetManager. It
 * returns the Rx Observables unchanged, for callers to subscribe to.
 */
package com.quavatro.cyvozo.business.room.acco.model.manager;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.entity.acco.AccoListModel;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import rx.Observable;

public class AccoManager {
    private static AccoManager instance = new AccoManager();

    private AccoManager() {
    }

    public static AccoManager getInstance() {
        return instance;
    }

    public Observable<ModelHttpResponse<AccoListModel>> getAccoList(int type, String pgKey, int limit) {
        return AccoNetManager.getAccoList(type, pgKey, limit);
    }

    public Observable<ModelHttpResponse<BaseModel>> uploadAccos(int optype, int[] arr) {
        return AccoNetManager.uploadAccos(optype, arr);
    }

    /**
     * Reports one track by wrapping its id in a one-element array with op type 1.
     */
    public Observable<ModelHttpResponse<BaseModel>> sendAccoOperation(int trackId) {
        return uploadAccos(1, new int[]{trackId});
    }

}
