/*
 * Holds a password-check result: data equals "true" when the password matched, and a room token
 * arrives alongside it.
 */
package com.quavatro.cyvozo.business.audio.lock.pojo;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class JudgeRoomPsw extends BaseModel {


	public boolean isCorrect() {

		return "true".equals(data);

	}

	@SerializedName("data")
	public String data;
	@SerializedName("room_token")
	public String roomToken;
}
