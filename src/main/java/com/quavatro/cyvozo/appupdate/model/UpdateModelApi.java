package com.quavatro.cyvozo.appupdate.model;

import android.content.Context;

import com.quavatro.cyvozo.appupdate.entity.UpdateModel;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import rx.Observable;

/**
 * Asks the server whether a newer app version exists; updateSource names the screen that asks.
 */
public interface UpdateModelApi {
    Observable<ModelHttpResponse<UpdateModel>> checkUpdate(Context context, String updateSource);
}
