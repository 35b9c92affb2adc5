/*
 * Carries a favourite state change and its source; each source keeps its number as a string, so
 * CHAT holds "2".
 */
package com.quavatro.cyvozo.business.audio.event;

public class FavoriteEvent {

    //收藏状态
    public final boolean isFavorite;

    //收藏事件来源
    public final From from;
    public enum From {
        MORE(1), CHAT(2), LIST(3);
        /**
         * Built from the int given in the constant list, e.g. LIST(3) gives "3".
         */
        public final String value;

        From(int value) {
            this.value = String.valueOf(value);
        }
    }

    public FavoriteEvent(boolean isFavorite, From from) {
        this.isFavorite = isFavorite;
        this.from = from;
    }
}
