/*
 * Turns a JSON object into a LiveMessageEntity. Each ms entry is parsed through
 * PublicMessageParser with the entity's liveid, and the non-null messages are kept unless a
 * blacklist check drops them.
 */
package com.quavatro.cyvozo.business.room.parser;

import com.quavatro.cyvozo.business.room.entity.LiveMessageEntity;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveMessageEntityParser implements Serializable {
	
	/**
	 * Never returns null; a null json yields an empty entity, and missing fields take the
	 * optInt/optString defaults.
	 */
	public static LiveMessageEntity parser(JSONObject json) {
		LiveMessageEntity result = new LiveMessageEntity();
		if (json != null) {
			result.userid = json.optInt("userid");
			result.dest = json.optInt("dest");
			result.p = json.optString("p");
			result.liveid = json.optString("liveid");
			JSONArray jsonArray = json.optJSONArray("ms");
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); ++i) {
					PublicMessage message = PublicMessageParser.parse(result.liveid, jsonArray.optJSONObject(i));
					if (message != null) {
						// A message is dropped only when all three hold: dest is 5, type is 69 or
						// 72, and the message's own liveId is listed in blk. For example, dest 5,
						// type 72, liveId "a" and blk ["b","a"] is skipped.
						if (result.dest == 5 && (69 == message.type ||
								72 == message.type) && isInBlackList(message.blk, message.liveId)) {
							continue; // 在黑名单中时屏蔽
						}
						result.publicMessages.add(message);
					}
				}
			}
		}
		return result;
	}



	/**
	 * A null or empty blk, or a null entry in it, never matches; the match is exact string
	 * equality.
	 */
	private static boolean isInBlackList(final String[] blk, final String liveId) {
		if (blk != null && blk.length > 0) {
			for (String temp : blk) {
				if (temp != null && temp.equals(liveId)) {
					return true; // 隐藏
				}
			}
		}

		return false; // 不隐藏
	}
}
