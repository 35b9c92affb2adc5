package com.wellara.chorus.serviceinfo.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * One server address of the service info: the url key requests name (e.g. "MF_HALL_LIST") and
 * its url.
 */
public class ServerUrlModel implements ProguardKeep {
    @SerializedName("name")
    public String name = "";
    @SerializedName("url")
    public String url = "";

    @Override
    public String toString() {
        return "ServerUrlModel{name='" + name + "', url='" + url + "'}";
    }
}
