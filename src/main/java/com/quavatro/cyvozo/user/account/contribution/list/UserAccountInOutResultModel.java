/*
 * Response model wrapping one UserAccountInOutModel, the gold and point totals, under the inout
 * field.
 */
package com.quavatro.cyvozo.user.account.contribution.list;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class UserAccountInOutResultModel extends BaseModel{
	private static final long serialVersionUID = 1L;
	public UserAccountInOutModel inout; // 累计收益
}
