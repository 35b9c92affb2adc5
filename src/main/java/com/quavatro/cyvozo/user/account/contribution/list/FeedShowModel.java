/*
 * Display data for a feed entry: url and cover strings plus two integers, w and h.
 */
package com.quavatro.cyvozo.user.account.contribution.list;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class FeedShowModel extends BaseModel {

	private static final long serialVersionUID = 1L;
	public String url;
	public String cover;
	public int w;
	public int h;
}
