/*
 * Groups three tag slots, posa, posb and posc, each a small bean holding one text string. TagsBean
 * parcels itself by writing each slot with Java serialization rather than with the slot's own
 * Parcelable code, so every slot class must be Serializable. The Parcel constructor reads the
 * slots back in the same order and casts each one to its slot type.
 */
package com.quavatro.cyvozo.common.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.io.Serializable;

public class TagsBean extends BaseModel implements Parcelable {

    private PosaBean posa;
    private PosbBean posb;
    private PoscBean posc;

    public PosaBean getPosa() {
        return posa;
    }

    public void setPosa(PosaBean posa) {
        this.posa = posa;
    }

    public PosbBean getPosb() {
        return posb;
    }

    public void setPosb(PosbBean posb) {
        this.posb = posb;
    }

    public PoscBean getPosc() {
        return posc;
    }

    public void setPosc(PoscBean posc) {
        this.posc = posc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the fixed order posa, posb, posc. The Parcel constructor depends on this
        // order because it casts each readSerializable result to a specific bean class, so a
        // mismatch fails with a ClassCastException.
        dest.writeSerializable(this.posa);
        dest.writeSerializable(this.posb);
        dest.writeSerializable(this.posc);
    }

    public TagsBean() {
    }

    protected TagsBean(Parcel in) {
        this.posa = (PosaBean) in.readSerializable();
        this.posb = (PosbBean) in.readSerializable();
        this.posc = (PoscBean) in.readSerializable();
    }

    public static final Parcelable.Creator<TagsBean> CREATOR = new Parcelable.Creator<TagsBean>() {
        @Override
        public TagsBean createFromParcel(Parcel source) {
            return new TagsBean(source);
        }

        @Override
        public TagsBean[] newArray(int size) {
            return new TagsBean[size];
        }
    };

    /**
     * Implements Parcelable as well as Serializable, but inside a TagsBean it is written through
     * the Serializable path. Its own writeToParcel only applies when a PosaBean is parcelled
     * directly.
     */
    public static class PosaBean implements Parcelable, ProguardKeep, Serializable {

        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.text);
        }

        public PosaBean() {
        }

        protected PosaBean(Parcel in) {
            this.text = in.readString();
        }

        public static final Parcelable.Creator<PosaBean> CREATOR = new Parcelable.Creator<PosaBean>() {
            @Override
            public PosaBean createFromParcel(Parcel source) {
                return new PosaBean(source);
            }

            @Override
            public PosaBean[] newArray(int size) {
                return new PosaBean[size];
            }
        };
    }

    /**
     * Has no Parcelable support, so Java serialization is the only way TagsBean can put it into a
     * parcel; the same holds for PoscBean.
     */
    public static class PosbBean implements ProguardKeep, Serializable {

        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    public static class PoscBean implements ProguardKeep, Serializable {

        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
