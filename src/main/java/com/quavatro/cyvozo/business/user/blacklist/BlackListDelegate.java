/*
 * Routes the two HttpServiceApi entry points to the blacklist dialogs. request shows the removal
 * prompt for a user id, and requestWithParams shows the add prompt with a live id and source.
 */
package com.quavatro.cyvozo.business.user.blacklist;

import android.content.Context;

import com.quavatro.cyvozo.mechanism.servicecenter.http.HttpServiceApi;
import com.quavatro.cyvozo.network.http.HttpCallback;

public class BlackListDelegate implements HttpServiceApi {
    @Override
    public void request(Context context, int uid, HttpCallback callback) {
        BlackListDialog.showRemoveDialog(context, uid, callback);
    }

    @Override
    public void requestWithParams(Context context, int uid, String liveid, HttpCallback httpCallback, String source) {
        BlackListDialog.showAddDialog(context, uid, liveid, httpCallback, source);

    }
}
