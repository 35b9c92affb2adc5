/*
 * Response model with one integer inout value, shaped like the day variant.
 */
package com.quavatro.cyvozo.user.account.contribution.list;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class UserWeekAccountInOutModel extends BaseModel{

	private static final long serialVersionUID = 1L;
	public int inout;
}
