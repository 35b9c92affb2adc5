/*
 * Gson-mapped resource list whose snake_case JSON keys map to camelCase fields through
 * @SerializedName.
 */
package com.cyvozo.gift.enterroom.manager;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class EnterRoomResListModel extends BaseModel {

  @SerializedName("common_resource")
  public ArrayList<EnterRoomResItem> common_resource;

  /**
   * Inner non-static class. EnterRoomModelStore reads resId, bzType, resType and pic from these
   * items to decide what to download and from where.
   */
  public class EnterRoomResItem {
    /**
     * 资源id
     */
    @SerializedName("res_id")
    public int resId;
    /**
     * 业务类型
     */
    @SerializedName("bz_type")
    public int bzType;
    /**
     * 资源类型
     */
    @SerializedName("res_type")
    public int resType;
    /**
     * 资源地址
     */
    @SerializedName("pic")
    public String pic;

    @Override
    public String toString() {
      return "EnterRoomResModel{" +
          "res_id=" + resId +
          ", bz_type=" + bzType +
          ", res_type=" + resType +
          ", pic='" + pic + '\'' +
          '}';
    }
  }
}
