/*
 * Public-field holder for a star entry: a recommended user, a uid, a show_type flag, a background
 * image string and a list of search records.
 */
package com.quavatro.cyvozo.business.user.entity;

import com.quavatro.cyvozo.business.user.search.entity.SearchRecordModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class StarModel extends BaseModel {

	public static final int SHOWIMG = 1;
	public static final int RELATIVE_RECORD = 2;

	public RecommendUserModel user_info;
	public int show_type;// 取值见 SHOWIMG、RELATIVE_RECORD
	public String background_image;
	public int uid;
	public ArrayList<SearchRecordModel> records;

}
