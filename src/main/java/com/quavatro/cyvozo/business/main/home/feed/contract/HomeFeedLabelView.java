/*
 * Receives the feed labels to display as a list of HomeFeedLabelModel.
 */
package com.quavatro.cyvozo.business.main.home.feed.contract;

import com.quavatro.cyvozo.business.main.home.model.entity.HomeFeedLabelModel;

import java.util.ArrayList;

public interface HomeFeedLabelView {

    void showLabels(ArrayList<HomeFeedLabelModel> labels);

}
