/*
 * Source of MxDataModel.Data for a paging offset, returned as an Rx Observable.
 */
package com.quavatro.cyvozo.business.room.presenter.service;

import com.quavatro.cyvozo.business.room.model.entity.MxDataModel;

import rx.Observable;

/**
 * Mx 数据源服务接口
 */
public interface MxDataApi {
    Observable<MxDataModel.Data> fetchData(String offset);
}
