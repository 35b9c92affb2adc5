/*
 * Gson model for the service info response: an md5, a log id, a list of switches and a list of
 * server URLs. Field initializers keep each of these non-null when its key is absent from the
 * JSON, and toString also prints BaseModel's dm_error and error_msg.
 */
package com.wellara.chorus.serviceinfo.model;

import com.google.gson.annotations.SerializedName;
import com.wellara.chorus.model.BaseModel;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.Collections;
import java.util.List;

/**
 * 服务信息实体
 */
public class ServiceInfoModel extends BaseModel implements ProguardKeep {

    @SerializedName("md5")
    public String md5 = "";
    @SerializedName("logid")
    public String logId = "";
    /**
     * The default empty lists are immutable, so code must replace the list rather than add to it.
     */
    @SerializedName("switch")
    public List<SwitchModel> switchs = Collections.emptyList();
    @SerializedName("server")
    public List<ServerUrlModel> servers = Collections.emptyList();

    @Override
    public String toString() {
        return "ServiceInfoModel{" +
                "md5='" + md5 + '\'' +
                ", dm_error=" + dm_error +
                ", switchs=" + switchs +
                ", error_msg='" + error_msg + '\'' +
                ", servers=" + servers +
                '}';
    }
}
