/*
 * Holds one tracking event as public mutable fields whose Gson names carry an md_ prefix, except
 * seq. recycle nulls the fields so an instance can be refilled, and toString prints every field
 * for logging.
 */
package com.quavatro.inke.base.track;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TrackData implements Serializable {

  @SerializedName("md_chk") public String chk;

  @SerializedName("md_userid") public String userId; // 用户ID

  @SerializedName("md_path") public String path;

  @SerializedName("md_logid") public String logId;

  @SerializedName("seq") public String seq;

  @SerializedName("md_session") public String session;

  @SerializedName("md_mod") public String mod;

  @SerializedName("md_eid") public String eventId;

  @SerializedName("md_etime") public String when;    // json event time

  @SerializedName("md_etype") public String type;

  /**
   * Typed Object, so Gson writes it according to the runtime type of whatever value is stored.
   */
  @SerializedName("md_einfo") public Object info;

  /**
   * Clears every field except seq, which keeps its value across a recycle.
   */
  public void recycle() {
        this.chk = null;
        this.userId = null;
        this.path = null;
        this.session = null;
        this.eventId = null;
        this.when = null;
        this.type = null;
        this.info = null;

        this.mod = null;
        this.logId = null;
  }

    @Override
    public String toString() {
        return "TrackData{" +
                "chk='" + chk + '\'' +
                ", userId='" + userId + '\'' +
                ", path='" + path + '\'' +
                ", logId='" + logId + '\'' +
                ", seq='" + seq + '\'' +
                ", session='" + session + '\'' +
                ", mod='" + mod + '\'' +
                ", eventId='" + eventId + '\'' +
                ", when='" + when + '\'' +
                ", type='" + type + '\'' +
                ", info=" + info +
                '}';
    }
}
