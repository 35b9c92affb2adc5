/*
 * Gson maps the JSON pg_key field to pgKey; tracks holds the listed AccoTrackModel entries.
 */
package com.quavatro.cyvozo.entity.acco;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class AccoListModel extends BaseModel {
	@SerializedName(value = "pg_key")
	public String pgKey;
	public List<AccoTrackModel> tracks;
}
