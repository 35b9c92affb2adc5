/*
 * Holds one call's network timings and request and response details as strings, public so the
 * listener can set them directly. Gson serialization uses the field names or the numbered
 * SerializedName keys. toString writes the same keys by hand into a JSON object for logging.
 */
package com.quavatro.cyvozo.network.quality.track;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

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

    /**
     * cost, total and ucost hold milliseconds as plain double text; the phase fields hold
     * three-decimal millisecond text.
     */
    public String cost;

    public String ip;

    public String exid;

    /**
     * The numbered keys appear in both Gson output and toString, so the two formats share them.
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
     * Defaults to "1" and becomes "0" when the listener sees a new connection opened.
     */
    public String conReused = "1";

    /**
     * fetchStart and reqStart hold raw nanosecond clock readings, not durations.
     */
    public String fetchStart;

    public String reqStart;

    public String ucost;

    @Override
    public String toString() {

        // Android's JSONObject.put removes the key when the value is null, so unset fields are
        // absent from the output. Any exception is printed, and the fields added so far are still
        // returned.
        JSONObject json = new JSONObject();
        try {
            json.put("reqTime", reqTime);
            json.put("reqScheme", reqScheme);
            json.put("reqHost", reqHost);
            json.put("reqPath", reqPath);
            json.put("reqMethod", reqMethod);
            json.put("reqBody", reqBody);
            json.put("respTime", respTime);
            json.put("respSize", respSize);
            json.put("respCode", respCode);
            json.put("cost", cost);
            json.put("ip", ip);
            json.put("exid", exid);
            json.put("0_total", total);
            json.put("1_task", task);
            json.put("2_dns", dns);
            json.put("3_connect", connect);
            json.put("4_block", block);

            json.put("5_req", req);

            json.put("secureConnect", secureConnect);
            json.put("totalBytesSent", totalBytesSent);
            json.put("totalBytesReceived", totalBytesReceived);
            json.put("conReused", conReused);
            json.put("fetchStart", fetchStart);
            json.put("reqStart", reqStart);
            json.put("reqCost", reqCost);
            json.put("resCost", resCost);

            json.put("ucost", ucost);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json.toString();
    }
}
