/*
 * Fetches one page of the acco list and delivers the outcome through the callback, not a return
 * value.
 */
package com.quavatro.cyvozo.business.room.acco.model;

import com.quavatro.cyvozo.entity.acco.AccoListModel;
import com.quavatro.cyvozo.mechanism.http.ResultCallback;

public interface AccoDataSource {

    void fetchAccoList(int type, String pgKey, int limit, final ResultCallback<AccoListModel> callback);
}
