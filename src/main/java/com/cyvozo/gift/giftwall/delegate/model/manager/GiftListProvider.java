/*
 * Gift list loader that holds the request parameters built from a user code, user id and live id,
 * and passes loading on to the shared GiftListRepository.
 */
package com.cyvozo.gift.giftwall.delegate.model.manager;

import com.cyvozo.gift.giftwall.delegate.GiftListContract;
import com.cyvozo.gift.giftwall.delegate.model.GiftListModel;

import rx.Observable;

public class GiftListProvider implements GiftListContract.GiftListLoader {
	public GiftListParam params;

	public GiftListProvider(String userCode, int userId, String liveId) {
		params = new GiftListParam(liveId, userId, userCode);
	}
	
	@Override
	public Observable<GiftListModel> load(GiftListParam params) {
		return GiftListRepository.getInstance().load(params);
	}
}
