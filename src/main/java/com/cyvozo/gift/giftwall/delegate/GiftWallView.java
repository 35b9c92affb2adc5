/*
 * The gift wall screen as presenters see it. They push gifts, packers and score data into it, and
 * init takes a builder and returns the view, so calls can be chained.
 */
package com.cyvozo.gift.giftwall.delegate;

import android.view.View;

import com.cyvozo.gift.giftwall.delegate.model.GiftListModel;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.delegate.model.PackersListModel;

import java.util.List;

public interface GiftWallView {

    void setLoading(boolean isLoading);

    void setData(List<GiftModel> newGiftsModelList);

    void playShowAnimation();

    void show();

    void dismiss();

    void hide();

    boolean isShowing();

    void scrollToTop();

    void reset();

    void setSelectedGift(int id);

    GiftWallView init(GiftWallDelegate.Builder builder);

    void setBottomView(View bottomView);

    /**
     * The presenters pass null here for both a null result and a failed request.
     */
    void setPackersData(PackersListModel packersListModel);

    void setScoreData(GiftListModel scoreDataModel);

    void selectGift(GiftModel model);

    void setBottomViewChargeText(String chargeText);

    void notifyChanged();
}
