/*
 * Serializable holder for one cover element: icons, background color or image, text and gradient
 * colors.
 */
package com.quavatro.cyvozo.business.main.recommend.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CoverElement implements Serializable {
    public ArrayList<String> icon;
    public String bg_color;
    public String bg_image;
    public String text;
    public ArrayList<String> gradient_color;
}
