/*
 * One feed entry: an integer type plus a FeedShowModel carrying its display data.
 */
package com.quavatro.cyvozo.user.account.contribution.list;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class FeedModel extends BaseModel {

	private static final long serialVersionUID = 1L;
	public int type;
	public FeedShowModel data;
}
