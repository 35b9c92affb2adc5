/*
 * Serializable chat item model whose fields Gson fills, with the "sub_res" object mapped to
 * subResModel.
 */
package com.quavatro.cyvozo.mechanism.servicecenter.chat;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FavorChatModel implements Serializable {
	public String c;
	public boolean cl;
	public int id;
	public String name;
	public int num;
	public int repeat;
	public int res_id;
	@SerializedName("sub_res")
	public SubResModel subResModel = new SubResModel();

	@Override
	public String toString() {
		return "FavorChatModel:" + "c=" + c + ", cl=" + cl + ", id=" + id + ", name=" + name + ", num=" + num
				+ ", repeat=" + repeat + ", res_id=" + res_id + ", " + subResModel.toString();
	}
}
