package com.wellara.chorus.ktv.login.model;

/**
 * A country or region of the phone sign-in: its name, dialling code (without "+") and the key the
 * list is sorted and indexed by (its pinyin or English name).
 */
public class CountryItem {
    public String name;
    public String areaCode;
    public String sortKey;

    public CountryItem(String name, String areaCode, String sortKey) {
        this.name = name;
        this.areaCode = areaCode;
        this.sortKey = sortKey;
    }

    @Override
    public String toString() {
        return name + " +" + areaCode;
    }
}
