/*
 * Holds an RGB color, red by default, and turns it into a reused int array, a "#rrggbb" string, or
 * an Android color int parsed from that string.
 */
package com.quavatro.cyvozo.business.room.ui.bean;

import android.graphics.Color;

import com.quavatro.cyvozo.base.utils.text.StringUtils;

import java.io.Serializable;

public class HeartColor implements Serializable{
    public int R = 255;
    public int G = 0;
    public int B = 0;

    private int[] rgb;

    /**
     * Refills and returns the same cached array on each call, so an array returned earlier changes
     * when this is called again.
     */
    public int[] getRgb(){
        if(rgb == null){
            rgb = new int[3];
        }

        rgb[0] = R;
        rgb[1] = G;
        rgb[2] = B;

        return rgb;
    }

    @Override
    public String toString() {
        // Pads each channel to two hex digits, e.g. R=255, G=0, B=10 gives "#ff000a".
        String rhex = Integer.toHexString(R);
        rhex = rhex.length() == 1 ? "0"+rhex : rhex;
        String ghex = Integer.toHexString(G);
        ghex = ghex.length() == 1 ? "0"+ghex : ghex;
        String bhex = Integer.toHexString(B);
        bhex = bhex.length() == 1 ? "0"+bhex : bhex;
        return "#"+rhex+ghex+bhex;
    }

    public int getColorInt() {

        String string = toString();
        if (StringUtils.isEmpty(string)) {
            return 0;
        }
        try {
            return Color.parseColor(string);
        } catch (Exception e) {
            return 0;

        }
    }
}
