/*
 * Response model holding a list of feed entries, each a FeedModel.
 */
package com.quavatro.cyvozo.user.account.contribution.list;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class FeedDataModel extends BaseModel {

	private static final long serialVersionUID = 1L;
	public List<FeedModel> data;
}
