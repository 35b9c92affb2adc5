/*
 * Describes one beauty option that Gson can fill; defaultValue stays 65 when the JSON omits it.
 */
package torviNor.beauty.model;

import com.google.gson.annotations.SerializedName;

public class BeautyItem {
    @SerializedName("name")
    public String name;

    @SerializedName("icon")
    public String icon;

    @SerializedName("defaultValue")
    public int defaultValue = 65;

    public int iconResId = 0;
    public int value = 0;
}
