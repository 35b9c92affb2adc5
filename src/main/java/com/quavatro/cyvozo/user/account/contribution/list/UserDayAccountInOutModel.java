/*
 * Response model carrying a single integer total in its inout field.
 */
package com.quavatro.cyvozo.user.account.contribution.list;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class UserDayAccountInOutModel extends BaseModel {


	private static final long serialVersionUID = 1L;
	public int inout; // 累计总收益
}
