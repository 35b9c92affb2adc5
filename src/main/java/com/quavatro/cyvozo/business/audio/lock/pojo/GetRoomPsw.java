/*
 * Wraps a response whose data field holds a JSON string. That string is parsed lazily, on first
 * use, into a nested object that says whether the room is locked and whether a password is
 * required.
 */
package com.quavatro.cyvozo.business.audio.lock.pojo;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.io.Serializable;

public class GetRoomPsw extends BaseModel {


	@SerializedName("data")
	public String data;

	/**
	 * Cache for the parsed data; once set, it is reused even if data is later replaced.
	 */
	private GetRoomPswData obj = null;

	private GetRoomPswData fromObj() {
		if (obj == null) {
			Gson g = new Gson();
			obj = g.fromJson(data, GetRoomPswData.class);
		}
		return obj;
	}

	public boolean hasPsw()

	{
		return data != null && fromObj().isLock();

	}

	public boolean needPsw() {

		// Both flags must hold, so an unlocked room never reports needing a password, whatever
		// need_pwd says.
		return data != null && fromObj().isLock() && fromObj().needPsw();

	}

	public static class GetRoomPswData implements Serializable {

		public boolean isLock() {
			return "lock".equals(lock);
		}

		public boolean needPsw() {
			return "true".equals(need_pwd);
		}

		@SerializedName("lock")
		public String lock;
		@SerializedName("need_pwd")
		public String need_pwd;
	}
}
