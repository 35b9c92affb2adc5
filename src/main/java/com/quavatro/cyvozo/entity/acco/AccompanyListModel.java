/*
 * Holds AccoModel entries in results, plus an integer total.
 */
package com.quavatro.cyvozo.entity.acco;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

/**
 * 伴奏列表
 */
public class AccompanyListModel extends BaseModel {
	private static final long serialVersionUID = 1L;

	public ArrayList<AccoModel> results;
	public int total;
}
