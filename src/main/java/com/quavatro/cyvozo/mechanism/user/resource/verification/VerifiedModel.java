/*
 * Holds one verified resource entry as Gson reads it from JSON through the SerializedName keys;
 * the store indexes entries by id.
 */
package com.quavatro.cyvozo.mechanism.user.resource.verification;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VerifiedModel implements Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("id")
    public int id;
    @SerializedName("pic")
    public String pic;

    @Override
    public String toString() {

        return "VerifiedModel{" +
                "id=" + id +
                ", pic='" + pic + '\'' +
                '}';
    }
}
