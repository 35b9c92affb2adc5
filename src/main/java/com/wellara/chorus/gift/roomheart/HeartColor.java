/*
 * Holds an RGB colour that starts as pure red, and formats it in toString as "#rrggbb" with
 * lowercase hex digits.
 */
package com.wellara.chorus.gift.roomheart;

import java.io.Serializable;

public class HeartColor implements Serializable {
    public int R = 255;
    public int G = 0;
    public int B = 0;

    public String toString() {
        String R16 = Integer.toHexString(R);
        // One-digit hex is padded to two, so R=255, G=0, B=10 gives "ff", "00" and "0a", and the
        // result is "#ff000a".
        if (R16.length() == 1) {
            R16 = '0' + R16;
        }
        String G16 = Integer.toHexString(G);
        if (G16.length() == 1) {
            G16 = '0' + G16;
        }
        String B16 = Integer.toHexString(B);
        if (B16.length() == 1) {
            B16 = '0' + B16;
        }
        return '#' + R16 + G16 + B16;
    }
}
