package com.quavatro.cyvozo.business.room.presenter.service;

import com.quavatro.cyvozo.business.room.model.entity.MxDataModel;

import rx.d_2;

/**
 * Mx 数据源服务接口
 */
public interface MxDataApi {
    /**
     * offset is the paging value kept in MxDataPresenter.offset.
     */
    d_2<MxDataModel.Data> fetchData(String offset);
}
