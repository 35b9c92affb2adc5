/*
 * Receives the banner items to display as a list of BannerItemModel.
 */
package com.quavatro.cyvozo.business.main.home.feed.contract;

import com.quavatro.cyvozo.business.main.home.model.entity.BannerItemModel;

import java.util.ArrayList;

public interface HomeBannerView {

    void setBannerView(ArrayList<BannerItemModel> bannerItemModels);

}
