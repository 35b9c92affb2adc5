package com.quavatro.cyvozo.network.quality.track;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Per-call network log entry; every value is kept as a string.
 */
public class NetworkLogModel implements Serializable {


    public String reqScheme;

    public String reqMethod;

    public String reqHost;

    public String reqBody;

    public String reqTime;


    public String reqPath;

    public String respSize;

    public String respCode;

    public String respTime;

    public String cost;

    public String ip;

    public String exid;

    /**
     * The numeric prefixes order the phase keys in serialized output; toString writes the same
     * keys, so a change to a name must be made in both places.
     */
    @SerializedName("0_total")
    public String total;

    @SerializedName("1_task")
    public String task;

    @SerializedName("2_dns")
    public String dns;

    @SerializedName("3_connect")
    public String connect;

    public String secureConnect;

    @SerializedName("4_block")
    public String block;

    @SerializedName("5_req")
    public String req;

    public String resCost;

    public String reqCost;

    public String totalBytesSent;

    public String totalBytesReceived;

    /**
     * Stays "1" unless connectStart fires, which sets "0".
     */
    public String conReused = "1";

    public String fetchStart;

    public String reqStart;

    public String ucost;

    @Override
    public String toString() {

        // JSONObject.put with a null value adds no key, so unset fields are missing from the
        // output rather than written as null.
        JSONObject obj = new JSONObject();
        try {
            obj.put("reqTime", reqTime);
            obj.put("reqScheme", reqScheme);
            obj.put("reqHost", reqHost);
            obj.put("reqPath", reqPath);
            obj.put("reqMethod", reqMethod);
            obj.put("reqBody", reqBody);
            obj.put("respTime", respTime);
            obj.put("respSize", respSize);
            obj.put("respCode", respCode);
            obj.put("cost", cost);
            obj.put("ip", ip);
            obj.put("exid", exid);
            obj.put("0_total", total);
            obj.put("1_task", task);
            obj.put("2_dns", dns);
            obj.put("3_connect", connect);
            obj.put("4_block", block);

            obj.put("5_req", req);

            obj.put("secureConnect", secureConnect);
            obj.put("totalBytesSent", totalBytesSent);
            obj.put("totalBytesReceived", totalBytesReceived);
            obj.put("conReused", conReused);
            obj.put("fetchStart", fetchStart);
            obj.put("reqStart", reqStart);
            obj.put("reqCost", reqCost);
            obj.put("resCost", resCost);

            obj.put("ucost", ucost);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj.toString();
    }
}
