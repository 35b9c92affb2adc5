/*
 * Serializable cover description; HomeRecCard compares cards specially only when style is 1 or 2.
 */
package com.quavatro.cyvozo.business.main.recommend.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CoverModel implements Serializable {
    public int style; // 封面样式
    public String image;

    public ArrayList<CoverElement> elements;

    public CoverTag tags;
}
