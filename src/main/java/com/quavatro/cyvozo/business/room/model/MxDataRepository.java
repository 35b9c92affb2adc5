/*
 * Adapts MxNetManager.fetchData to the MxDataApi interface by emitting only the inner Data of each
 * MxDataModel, or null when the model or its data is missing.
 */
package com.quavatro.cyvozo.business.room.model;

import com.quavatro.cyvozo.business.room.model.entity.MxDataModel;
import com.quavatro.cyvozo.business.room.presenter.service.MxDataApi;

import rx.Observable;
import rx.functions.Func1;

public class MxDataRepository implements MxDataApi {
    @Override
    public Observable<MxDataModel.Data> fetchData(String offset) {
        return MxNetManager.fetchData(offset).map(new Func1<Object, MxDataModel.Data>() {
            @Override
            public MxDataModel.Data call(Object obj) {
                return toData((MxDataModel) obj);
            }

            // MxNetManager already maps incomplete responses to null, and this check passes that
            // on as null.
            public MxDataModel.Data toData(MxDataModel model) {
                if (model == null || model.data == null) {
                    return null;
                }
                return model.data;
            }
        });
    }
}
