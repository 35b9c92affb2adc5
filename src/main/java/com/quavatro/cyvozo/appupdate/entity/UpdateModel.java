/*
 * Holds the reply of a version check. Gson fills the nested Upgrade from the "data" object of the
 * response, and the outer accessors read it. They turn its raw int flags into booleans, its count
 * into a value of at least one and its size into whole megabytes. When no upgrade arrived, each
 * accessor falls back to false, 1 or 0 rather than failing.
 */
package com.quavatro.cyvozo.appupdate.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.io.Serializable;

public class UpdateModel extends BaseModel implements Serializable {
    @SerializedName("data")
    public Upgrade upgrade;

    /**
     * Only the exact value 1 counts as true, so a flag of 2 or -1 reads as not pre-download; a
     * null upgrade also gives false.
     */
    public boolean isPreDown() {
        return upgrade != null && upgrade.is_predown == 1;
    }

    public boolean isForce() {
        return upgrade != null && upgrade.is_force == 1;
    }

    /**
     * Gives at least 1: a missing upgrade or a force_count of 0 or below both return 1, while 3
     * returns 3.
     */
    public int getForceCount() {
        if (upgrade != null && upgrade.force_count > 0) {
            return upgrade.force_count;
        }
        return 1;
    }

    public boolean isLastest() {
        return upgrade != null && upgrade.isLastest;
    }

    /**
     * Treats packageSize as bytes and divides twice with integer division, truncating: 15728640
     * gives 15, and anything under 1048576 gives 0.
     */
    public int getPackageSize() {
        if (upgrade == null) return 0;
        return upgrade.packageSize / 1024 / 1024;
    }

    @Override
    public String toString() {
        return "UpdateModel{" +
                "upgrade='" + upgrade + '\'' +
                '}';
    }

    /**
     * Field names in Java differ from the JSON keys; the SerializedName annotations are what Gson
     * matches, so renaming a field is safe but changing an annotation value is not.
     */
    public static class Upgrade implements Serializable {
        @SerializedName("url")
        public String url;

        @SerializedName("version")
        public String version;

        /**
         * Read through isPreDown and isForce, where only 1 means yes.
         */
        @SerializedName("isPredown")
        public int is_predown;

        @SerializedName("isForce")
        public int is_force;

        @SerializedName("forceCount")
        public int force_count;

        @SerializedName("md5")
        public String md5;

        @SerializedName("cancelDesc")
        public String cancledesc;

        @SerializedName("confirmDesc")
        public String confirmdesc;

        @SerializedName("title")
        public String title;

        @SerializedName("desc")
        public String desc;

        /**
         * Raw size that getPackageSize converts to megabytes.
         */
        @SerializedName("packageSize")
        public int packageSize;

        @SerializedName("wording")
        public String wording;

        @SerializedName("upID")
        public int upID;

        @SerializedName("isLastest")
        public boolean isLastest;

        @Override
        public String toString() {
            return "Upgrade{" +
                    "url='" + url + '\'' +
                    ", version='" + version + '\'' +
                    ", is_predown=" + is_predown +
                    ", is_force=" + is_force +
                    ", force_count=" + force_count +
                    ", md5='" + md5 + '\'' +
                    ", cancledesc='" + cancledesc + '\'' +
                    ", confirmdesc='" + confirmdesc + '\'' +
                    ", title='" + title + '\'' +
                    ", desc='" + desc + '\'' +
                    ", packageSize=" + packageSize +
                    ", wording='" + wording + '\'' +
                    ", isLastest=" + isLastest +
                    '}';
        }
    }
}
