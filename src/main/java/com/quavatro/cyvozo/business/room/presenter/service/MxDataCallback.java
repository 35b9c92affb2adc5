/*
 * Receives loaded data; MxDataPresenter passes null after an error.
 */
package com.quavatro.cyvozo.business.room.presenter.service;

import com.quavatro.cyvozo.business.room.model.entity.MxDataModel;

/**
 * 数据回调接口
 */
public interface MxDataCallback {
    void onData(MxDataModel.Data data);
}
