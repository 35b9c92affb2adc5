/*
 * Gson-bound description of a spine animation header: string settings such as action, timeout and
 * version, plus a list of param entries, each naming a spine, its animation, texture heads, a mask
 * and resource paths. isNeedHeaderIcon scans those entries to decide whether any head texture is
 * declared. The nested bean classes follow the nesting of the JSON, and every numeric-looking
 * value, frame size included, is kept as a string.
 */
package com.cyvozo.gift.spine.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class SpineHeadModel extends BaseModel {

    @SerializedName("action")
    public String action;

    @SerializedName("timeout")
    public String timeout;

    @SerializedName("version")
    public String version;

    @SerializedName("haveoccasion")
    public String haveoccasion;

    @SerializedName("param")
    public List<SpineTextHeadModel> param;


    /**
     * Returns true at the first param entry whose texHead list is non-empty. A null param, an
     * empty list, or entries whose texHead is null or empty all give false. E.g. an entry with
     * texHead null followed by an entry with one bean returns true at the second entry.
     */
    public boolean isNeedHeaderIcon() {
        if (param == null) {
            return false;
        }
        for (SpineTextHeadModel model : param) {
            if (model.texHead != null && !model.texHead.isEmpty()) {
                return true;
            }
        }
        return false;
    }


    @Override
    public String toString() {
        return "SpineHeadModel{" +
                "action='" + action + '\'' +
                ", timeout='" + timeout + '\'' +
                ", version='" + version + '\'' +
                ", haveoccasion='" + haveoccasion + '\'' +
                ", param=" + param +
                '}';
    }

    public static class SpineTextHeadModel extends BaseModel {

        @SerializedName("id")
        public String id;

        @SerializedName("subType")
        public String subType;

        @SerializedName("type")
        public String type;

        @SerializedName("loop")
        public String loop;

        @SerializedName("spine")
        public SpineBean spine;


        @SerializedName("name")
        public String name;

        @SerializedName("texHead")
        public List<TexHeadBean> texHead;

        @SerializedName("texMask")
        public String texMask;

        public String texMaskSrcPath;
        public String resourcePath;
        public String resourceType;
        public List<TriggeredByBean> triggeredBy;

    }

    public static class TriggeredByBean extends BaseModel {
        public String category;
    }

    public static class TexHeadBean extends BaseModel {

        @SerializedName("id")
        public String id;

        @SerializedName("frame")
        public FrameBean frame;

        public String frameName;

        public String boneName;

        public String spineName;

        public String mask;


        /**
         * Frame width and height arrive as strings, so callers must parse them before doing
         * arithmetic.
         */
        public static class FrameBean extends BaseModel {

            @SerializedName("w")
            public String w;

            @SerializedName("h")
            public String h;

        }
    }

    public static class SpineBean extends BaseModel {

        @SerializedName("spine_name")
        public String spine_name;

        @SerializedName("animation")
        public String animation;

    }
}
