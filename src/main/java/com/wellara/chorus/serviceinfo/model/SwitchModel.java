/*
 * Gson model for one switch: a name plus two int flags, default_ and switch_, which
 * ServiceInfoManager reads as on when nonzero. Equality and hashing cover all three fields.
 */
package com.wellara.chorus.serviceinfo.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * 开关配置
 */
public class SwitchModel implements ProguardKeep {
    /**
     * 名称
     */
    @SerializedName("name")
    public String name = "";
    /**
     * The trailing underscores avoid the Java keywords default and switch; the annotations map the
     * fields back to those JSON keys.
     */
    @SerializedName("default")
    public int default_ = 0;
    @SerializedName("switch")
    public int switch_ = 0;

    /**
     * Gson can build instances through this no-arg constructor, which keeps the field defaults for
     * keys missing from the JSON.
     */
    public SwitchModel() {
    }

    @SuppressWarnings("unused")
    public SwitchModel(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means an instance of a subclass never equals a plain SwitchModel.
        if (o == null || getClass() != o.getClass()) return false;

        SwitchModel that = (SwitchModel) o;

        if (default_ != that.default_) return false;
        if (switch_ != that.switch_) return false;
        // Null-safe name check: two models with null names and equal flags are equal.
        return name != null ? name.equals(that.name) : that.name == null;

    }

    @Override
    public int hashCode() {
        // Combines the fields with the 31 multiplier, consistent with equals; e.g. name null,
        // default_ 1, switch_ 0 gives 31 * (31 * 0 + 1) + 0 = 31.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + default_;
        result = 31 * result + switch_;
        return result;
    }

    @Override
    public String toString() {
        return "SwitchModel{" +
                "name='" + name + '\'' +
                ", default_=" + default_ +
                ", switch_=" + switch_ +
                '}';
    }
}
