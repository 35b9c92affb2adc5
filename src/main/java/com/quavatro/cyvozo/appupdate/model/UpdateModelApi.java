package com.quavatro.cyvozo.appupdate.model;

import android.content.Context;

import com.quavatro.cyvozo.appupdate.entity.UpdateModel;
import com.quavatro.cyvozo.network.http.response.HttpResponse2;

import rx.Observable;

/**
 * Asks the server whether a newer app version exists; updateSource names the screen that asks.
 */
public interface UpdateModelApi {
    Observable<HttpResponse2<UpdateModel>> checkUpdate(Context context, String updateSource);
}
