/*
 * Gson-mapped gift list response holding the gifts, the dft_select value and the user's VIP level;
 * GiftListApi requests it and GiftListCache keeps it per track code.
 */
package com.cyvozo.gift.giftwall.delegate.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class GiftListModel extends BaseModel {
	private static final long serialVersionUID = 1L;
	@SerializedName("gifts")
	public ArrayList<GiftModel> gifts;
	@SerializedName("dft_select")
	public int dft_select;
	@SerializedName("user_vip_level")
	public int userVipLevel;
	
	/**
	 * The text shows only gifts and dft_select, and the list is printed through each GiftModel's
	 * own toString.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("GiftListModel{");
		builder.append("gifts=").append(gifts);
		builder.append(", dft_select=").append(dft_select);
		builder.append('}');
		return builder.toString();
	}

}
