/*
 * Defines a data model that Gson fills from JSON, using the keys named in each @SerializedName,
 * and that Android can pass between components as a Parcelable. PrivilegeModel is the root and
 * holds the nested beans. Most of those beans are Parcelable as well. Each writeToParcel writes
 * its fields in the same order that its protected Parcel constructor reads them back, so the two
 * must always change together. Nested beans go through writeParcelable, lists through writeList,
 * and upstart through Java serialization. Android rebuilds each Parcelable type through its static
 * CREATOR.
 */
package com.quavatro.cyvozo.common.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson sets these fields directly through the no-arg constructor, while the protected Parcel
 * constructor sets them when an instance is restored. Some fields have getters and setters and
 * others are public, so callers may reach the same data either way.
 */
public class PrivilegeModel extends BaseModel implements Parcelable {
    @SerializedName("chat_info")
    private ChatInfoBean chat_info;
    @SerializedName("detail")
    private DetailBean detail;
    @SerializedName("count_line")
    public CountLineBean count_line;
    /**
     * The items are DialogInfoBean.HeadLineBean, which carry only an icon. They are not
     * ChatInfoBean.HeadLineBean, which shares the name but adds type and icon_res. The list under
     * chat_info uses that other class.
     */
    @SerializedName("head_line")
    private List<DialogInfoBean.HeadLineBean> head_line;
    @SerializedName("auth_privilege")
    private AuthPrivilegeBean auth_privilege;
    @SerializedName("dialog_info")
    public DialogInfoBean dialog_info;
    @SerializedName("badges")
    private List<BadgesBean> badges;
    /**
     * There is no accessor for this field, so callers use the public field. Because writeToParcel
     * passes it to writeParcelable, PrettyNumberModel must be a Parcelable type.
     */
    @SerializedName("good_number")
    public PrettyNumberModel good_number;
    /**
     * This field is Serializable rather than Parcelable, so it is written with writeSerializable
     * and cast back on read. Like good_number, it is reached only as a public field.
     */
    @SerializedName("upstart")
    public UpstartBean upstart;

    public ChatInfoBean getChat_info() {
        return chat_info;
    }

    public void setChat_info(ChatInfoBean chat_info) {
        this.chat_info = chat_info;
    }

    public DetailBean getDetail() {
        return detail;
    }

    public void setDetail(DetailBean detail) {
        this.detail = detail;
    }

    public CountLineBean getCount_line() {
        return count_line;
    }

    public void setCount_line(CountLineBean count_line) {
        this.count_line = count_line;
    }

    public List<DialogInfoBean.HeadLineBean> getHead_line() {
        return head_line;
    }

    public void setHead_line(List<DialogInfoBean.HeadLineBean> head_line) {
        this.head_line = head_line;
    }

    public AuthPrivilegeBean getAuth_privilege() {
        return auth_privilege;
    }

    public void setAuth_privilege(AuthPrivilegeBean auth_privilege) {
        this.auth_privilege = auth_privilege;
    }

    public DialogInfoBean getDialog_info() {
        return dialog_info;
    }

    public void setDialog_info(DialogInfoBean dialog_info) {
        this.dialog_info = dialog_info;
    }

    public List<BadgesBean> getBadges() {
        return badges;
    }

    public void setBadges(List<BadgesBean> badges) {
        this.badges = badges;
    }

    /**
     * Returning 0 declares that no file descriptors are among the parceled contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A Parcel stores values without names, so the Parcel constructor must read these nine values
     * in exactly this order. If two writes are swapped without swapping the matching reads, one
     * field's bytes are decoded into another field, or the read fails.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.good_number, flags);
        dest.writeParcelable(this.auth_privilege, flags);
        dest.writeParcelable(this.dialog_info, flags);
        // writeList passes each element to Parcel.writeValue, so every element must be a type
        // writeValue can encode. A null list is written as a length of -1.
        dest.writeList(this.badges);
        dest.writeList(this.head_line);
        dest.writeParcelable(this.count_line, flags);
        dest.writeParcelable(this.detail, flags);
        dest.writeParcelable(this.chat_info, flags);
        // upstart is written last. When it is null, writeSerializable writes a null marker, and
        // readSerializable later returns null.
        dest.writeSerializable(this.upstart);
    }

    /**
     * Gson and callers use this constructor. Every reference field stays null until JSON or a
     * setter fills it.
     */
    public PrivilegeModel() {
    }

    /**
     * This constructor mirrors writeToParcel step by step, from good_number first to upstart last.
     * Each readParcelable is given the class loader of the expected type so that the nested class
     * can be resolved. A null that was written comes back as null.
     */
    protected PrivilegeModel(Parcel in) {
        this.good_number = in.readParcelable(PrettyNumberModel.class.getClassLoader());
        this.auth_privilege = in.readParcelable(AuthPrivilegeBean.class.getClassLoader());
        this.dialog_info = in.readParcelable(DialogInfoBean.class.getClassLoader());
        // Each list is created fresh before readList fills it, so after a round trip badges and
        // head_line are never null. For example, if badges was null, writeList stored -1, readList
        // adds nothing, and the field comes back as an empty ArrayList of size 0.
        this.badges = new ArrayList<BadgesBean>();
        in.readList(this.badges, BadgesBean.class.getClassLoader());
        this.head_line = new ArrayList<DialogInfoBean.HeadLineBean>();
        in.readList(this.head_line, DialogInfoBean.HeadLineBean.class.getClassLoader());
        this.count_line = in.readParcelable(CountLineBean.class.getClassLoader());
        this.detail = in.readParcelable(DetailBean.class.getClassLoader());
        this.chat_info = in.readParcelable(ChatInfoBean.class.getClassLoader());
        // The cast holds because writeToParcel writes only this field's value at this position. A
        // null read casts to null without error.
        this.upstart = (UpstartBean) in.readSerializable();
    }

    /**
     * Android finds the creator by the exact name CREATOR whenever a PrivilegeModel is read from a
     * Parcel, for example through readParcelable. Renaming or removing it breaks unparceling.
     */
    public static final Parcelable.Creator<PrivilegeModel> CREATOR = new Parcelable.Creator<PrivilegeModel>() {
        @Override
        public PrivilegeModel createFromParcel(Parcel source) {
            return new PrivilegeModel(source);
        }

        @Override
        public PrivilegeModel[] newArray(int size) {
            // The array starts with every slot null. Parcel uses it as the target when it reads a
            // typed array of this model.
            return new PrivilegeModel[size];
        }
    };

    /**
     * BadgesBean does not implement Parcelable here, and it reaches a Parcel only as a list
     * element through writeList. Its two int fields stay 0 when the JSON omits icon or pos.
     */
    public static class BadgesBean extends BaseModel {
        @SerializedName("icon")
        private int icon;
        @SerializedName("pos")
        private int pos;

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public int getPos() {
            return pos;
        }

        public void setPos(int pos) {
            this.pos = pos;
        }
    }

    /**
     * This bean is parceled as level_cover and then head_line. The same order is kept in its
     * writeToParcel and in its Parcel constructor.
     */
    public static class ChatInfoBean extends BaseModel implements Parcelable {
        @SerializedName("level_cover")
        private LevelCoverBean level_cover;
        @SerializedName("head_line")
        private List<HeadLineBean> head_line;

        public LevelCoverBean getLevel_cover() {
            return level_cover;
        }

        public void setLevel_cover(LevelCoverBean level_cover) {
            this.level_cover = level_cover;
        }

        public List<HeadLineBean> getHead_line() {
            return head_line;
        }

        public void setHead_line(List<HeadLineBean> head_line) {
            this.head_line = head_line;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.level_cover, flags);
            // A null head_line is written as length -1.
            dest.writeList(this.head_line);
        }

        public ChatInfoBean() {
        }

        protected ChatInfoBean(Parcel in) {
            this.level_cover = in.readParcelable(LevelCoverBean.class.getClassLoader());
            // As in the root model, the list is created before it is read, so a null head_line
            // comes back as an empty list.
            this.head_line = new ArrayList<HeadLineBean>();
            in.readList(this.head_line, HeadLineBean.class.getClassLoader());
        }

        public static final Parcelable.Creator<ChatInfoBean> CREATOR = new Parcelable.Creator<ChatInfoBean>() {
            @Override
            public ChatInfoBean createFromParcel(Parcel source) {
                return new ChatInfoBean(source);
            }

            @Override
            public ChatInfoBean[] newArray(int size) {
                return new ChatInfoBean[size];
            }
        };

        /**
         * This class is separate from DialogInfoBean.HeadLineBean, even though both map the JSON
         * key icon. This one also carries type and icon_res, all as ints that default to 0 when
         * absent.
         */
        public static class HeadLineBean extends BaseModel {
            @SerializedName("icon")
            private int icon;
            @SerializedName("type")
            private int type;
            @SerializedName("icon_res")
            private int icon_res;

            public int getIcon() {
                return icon;
            }

            public void setIcon(int icon) {
                this.icon = icon;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }


            public int getIcon_res() {
                return icon_res;
            }

            public void setIcon_res(int icon_res) {
                this.icon_res = icon_res;
            }
        }

        /**
         * The bean holds one int. A round trip copies it exactly, and an unset value travels as 0.
         */
        public static class LevelCoverBean extends BaseModel implements Parcelable {
            @SerializedName("icon_left")
            private int icon_left;

            public int getIcon_left() {
                return icon_left;
            }

            public void setIcon_left(int icon_left) {
                this.icon_left = icon_left;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The single writeInt pairs with the single readInt in the Parcel constructor.
                dest.writeInt(this.icon_left);
            }

            public LevelCoverBean() {
            }

            protected LevelCoverBean(Parcel in) {
                this.icon_left = in.readInt();
            }

            public static final Parcelable.Creator<LevelCoverBean> CREATOR = new Parcelable.Creator<LevelCoverBean>() {
                @Override
                public LevelCoverBean createFromParcel(Parcel source) {
                    return new LevelCoverBean(source);
                }

                @Override
                public LevelCoverBean[] newArray(int size) {
                    return new LevelCoverBean[size];
                }
            };
        }
    }

    /**
     * title is public and also has accessors, so either path reaches the same field. head_line
     * holds this class's own icon-only HeadLineBean.
     */
    public static class DialogInfoBean extends BaseModel implements Parcelable {
        @SerializedName("title")
        public TitleBean title;
        @SerializedName("head_line")
        private List<HeadLineBean> head_line;

        public TitleBean getTitle() {
            return title;
        }

        public void setTitle(TitleBean title) {
            this.title = title;
        }

        public List<HeadLineBean> getHead_line() {
            return head_line;
        }

        public void setHead_line(List<HeadLineBean> head_line) {
            this.head_line = head_line;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order is title and then head_line, matching the Parcel constructor. A null title
            // survives as null, and a null list returns as an empty list.
            dest.writeParcelable(this.title, flags);
            dest.writeList(this.head_line);
        }

        public DialogInfoBean() {
        }

        protected DialogInfoBean(Parcel in) {
            // Passing TitleBean's class loader lets readParcelable rebuild the nested class.
            this.title = in.readParcelable(TitleBean.class.getClassLoader());
            this.head_line = new ArrayList<HeadLineBean>();
            in.readList(this.head_line, HeadLineBean.class.getClassLoader());
        }

        public static final Parcelable.Creator<DialogInfoBean> CREATOR = new Parcelable.Creator<DialogInfoBean>() {
            @Override
            public DialogInfoBean createFromParcel(Parcel source) {
                return new DialogInfoBean(source);
            }

            @Override
            public DialogInfoBean[] newArray(int size) {
                return new DialogInfoBean[size];
            }
        };

        /**
         * The accessors are named getIcon and setIcon, but they read and write title_icon, which
         * Gson fills from the JSON key title_icon. Code that searches for an icon field will find
         * title_icon.
         */
        public static class TitleBean extends BaseModel implements Parcelable {
            @SerializedName("title_icon")
            private int title_icon;
            @SerializedName("user_card_res")
            private int user_card_res;

            public int getIcon() {
                return title_icon;
            }

            public void setIcon(int title_icon) {
                this.title_icon = title_icon;
            }


            public int getUser_card_res() {
                return user_card_res;
            }

            public void setUser_card_res(int user_card_res) {
                this.user_card_res = user_card_res;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The order is title_icon and then user_card_res. The Parcel constructor reads the
                // two ints in the same order, so swapping either pair mixes the values up.
                dest.writeInt(this.title_icon);
                dest.writeInt(this.user_card_res);
            }

            public TitleBean() {
            }

            protected TitleBean(Parcel in) {
                this.title_icon = in.readInt();
                this.user_card_res = in.readInt();
            }

            public static final Parcelable.Creator<TitleBean> CREATOR = new Parcelable.Creator<TitleBean>() {
                @Override
                public TitleBean createFromParcel(Parcel source) {
                    return new TitleBean(source);
                }

                @Override
                public TitleBean[] newArray(int size) {
                    return new TitleBean[size];
                }
            };
        }

        /**
         * The class holds a single int, icon, which stays 0 when the key is missing. It is
         * parceled only as a list element, through writeList.
         */
        public static class HeadLineBean extends BaseModel {
            @SerializedName("icon")
            private int icon;

            public int getIcon() {
                return icon;
            }

            public void setIcon(int icon) {
                this.icon = icon;
            }

        }
    }

    /**
     * The two ints are parceled as chat_auth and then lku_auth. Both default to 0 when missing
     * from the JSON or never set.
     */
    public static class AuthPrivilegeBean extends BaseModel implements Parcelable {
        @SerializedName("chat_auth")
        private int chat_auth;
        @SerializedName("lku_auth")
        private int lku_auth;

        public int getChat_auth() {
            return chat_auth;
        }

        public void setChat_auth(int chat_auth) {
            this.chat_auth = chat_auth;
        }

        public int getLku_auth() {
            return lku_auth;
        }

        public void setLku_auth(int lku_auth) {
            this.lku_auth = lku_auth;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // These writes must stay aligned with the two readInt calls in the Parcel constructor.
            dest.writeInt(this.chat_auth);
            dest.writeInt(this.lku_auth);
        }

        public AuthPrivilegeBean() {
        }

        protected AuthPrivilegeBean(Parcel in) {
            this.chat_auth = in.readInt();
            this.lku_auth = in.readInt();
        }

        public static final Parcelable.Creator<AuthPrivilegeBean> CREATOR = new Parcelable.Creator<AuthPrivilegeBean>() {
            @Override
            public AuthPrivilegeBean createFromParcel(Parcel source) {
                return new AuthPrivilegeBean(source);
            }

            @Override
            public AuthPrivilegeBean[] newArray(int size) {
                return new AuthPrivilegeBean[size];
            }
        };
    }

    /**
     * The fields are declared as href, msg, count, type, but they are parceled as count, href,
     * msg, type. Only the writeToParcel order and the constructor order have to agree; the
     * declaration order does not matter.
     */
    public static class CountLineBean extends BaseModel implements Parcelable {
        @SerializedName("href")
        private String href;
        @SerializedName("msg")
        private String msg;
        @SerializedName("count")
        private int count;
        @SerializedName("type")
        private int type;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getHref() {
            return href;
        }

        public void setHref(String href) {
            this.href = href;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order is int, String, String, int. For example, count 3, href null, msg "x", and
            // type 1 come back as 3, null, "x", 1.
            dest.writeInt(this.count);
            dest.writeString(this.href);
            dest.writeString(this.msg);
            dest.writeInt(this.type);
        }

        public CountLineBean() {
        }

        protected CountLineBean(Parcel in) {
            this.count = in.readInt();
            // readString returns null wherever writeString stored null, so a missing href or msg
            // stays null after a round trip.
            this.href = in.readString();
            this.msg = in.readString();
            this.type = in.readInt();
        }

        public static final Parcelable.Creator<CountLineBean> CREATOR = new Parcelable.Creator<CountLineBean>() {
            @Override
            public CountLineBean createFromParcel(Parcel source) {
                return new CountLineBean(source);
            }

            @Override
            public CountLineBean[] newArray(int size) {
                return new CountLineBean[size];
            }
        };
    }

    /**
     * The bean wraps one VipBean. A null vip is written with a null marker and read back as null.
     */
    public static class DetailBean extends BaseModel implements Parcelable {
        @SerializedName("vip")
        private VipBean vip;

        public VipBean getVip() {
            return vip;
        }

        public void setVip(VipBean vip) {
            this.vip = vip;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.vip, flags);
        }

        public DetailBean() {
        }

        protected DetailBean(Parcel in) {
            this.vip = in.readParcelable(VipBean.class.getClassLoader());
        }

        public static final Parcelable.Creator<DetailBean> CREATOR = new Parcelable.Creator<DetailBean>() {
            @Override
            public DetailBean createFromParcel(Parcel source) {
                return new DetailBean(source);
            }

            @Override
            public DetailBean[] newArray(int size) {
                return new DetailBean[size];
            }
        };

        /**
         * The order is level (int) and then name (String). A null name is preserved through
         * writeString and readString.
         */
        public static class VipBean extends BaseModel implements Parcelable {
            @SerializedName("level")
            private int level;
            @SerializedName("name")
            private String name;

            public int getLevel() {
                return level;
            }

            public void setLevel(int level) {
                this.level = level;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(this.level);
                dest.writeString(this.name);
            }

            public VipBean() {
            }

            protected VipBean(Parcel in) {
                this.level = in.readInt();
                this.name = in.readString();
            }

            public static final Parcelable.Creator<VipBean> CREATOR = new Parcelable.Creator<VipBean>() {
                @Override
                public VipBean createFromParcel(Parcel source) {
                    return new VipBean(source);
                }

                @Override
                public VipBean[] newArray(int size) {
                    return new VipBean[size];
                }
            };
        }
    }

    /**
     * The class is plain Serializable, with one public int that Gson fills from the JSON key icon.
     * The root model parcels it through writeSerializable.
     */
    public static class UpstartBean implements Serializable{
        @SerializedName("icon")
        public int icon;
    }
}
